// Stand-in for the game's HappyGhast: a mob, spawned and placed only.
package net.minecraft.world.entity.animal.happyghast;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class HappyGhast extends Mob {
    public HappyGhast(EntityType<?> type, Level level) {
        super(type, level);
    }
}
