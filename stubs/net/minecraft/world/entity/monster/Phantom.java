// Stand-in for the game's Phantom: a monster, spawned and placed only.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class Phantom extends Mob {
    public Phantom(EntityType<?> type, Level level) {
        super(type, level);
    }
}
