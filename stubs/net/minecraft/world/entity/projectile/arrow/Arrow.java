// Stand-in for the game's Arrow: an arrow entity, placed with a motion.
package net.minecraft.world.entity.projectile.arrow;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Arrow extends Entity {
    public Arrow(EntityType<?> type, Level level) {
        super(type, level);
    }
}
