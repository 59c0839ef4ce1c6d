// Stand-in for the game's ArmorStand: a living entity that holds equipment.
package net.minecraft.world.entity.decoration;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class ArmorStand extends LivingEntity {
    public ArmorStand(Level level, double x, double y, double z) {
        super(null, level);
        setPos(x, y, z);
    }
}
