// Stand-in for the game's WindCharge: a wind charge entity, placed with a motion.
package net.minecraft.world.entity.projectile.hurtingprojectile.windcharge;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class WindCharge extends Entity {
    public WindCharge(EntityType<?> type, Level level) {
        super(type, level);
    }
}
