// Stand-in for the game's ZombieHorse: a mount, spawned and ridden only.
package net.minecraft.world.entity.animal.equine;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class ZombieHorse extends Mob {
    public ZombieHorse(EntityType<?> type, Level level) {
        super(type, level);
    }
}
