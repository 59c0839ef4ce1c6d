// Stand-in for the game's DamageSources: the kinds of damage the host deals.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

public class DamageSources {
    public DamageSource drown() {
        return new DamageSource("drown", null);
    }

    public DamageSource fall() {
        return new DamageSource("fall", null);
    }

    public DamageSource inFire() {
        return new DamageSource("in_fire", null);
    }

    public DamageSource explosion(Entity attacker) {
        return new DamageSource("explosion", attacker);
    }

    /** A hit by an entity: a mob, a player or a falling block. */
    public DamageSource entityHit(Entity attacker) {
        return new DamageSource("entity_hit", attacker);
    }
}
