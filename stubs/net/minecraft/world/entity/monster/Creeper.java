// Stand-in for the game's Creeper: a monster, spawned and placed only.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class Creeper extends Mob {
    public Creeper(EntityType<?> type, Level level) {
        super(type, level);
    }
}
