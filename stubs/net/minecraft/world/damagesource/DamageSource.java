// Stand-in for the game's DamageSource: the damage type, the entity to blame and where the damage came from.
package net.minecraft.world.damagesource;

import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class DamageSource {
    private final String type;
    private final Entity entity;

    public DamageSource(String type, Entity entity) {
        this.type = type;
        this.entity = entity;
    }

    public boolean is(TagKey tag) {
        return tag.members().contains(type);
    }

    public Entity getEntity() {
        return entity;
    }

    public Vec3 getSourcePosition() {
        return entity != null ? entity.position() : null;
    }
}
