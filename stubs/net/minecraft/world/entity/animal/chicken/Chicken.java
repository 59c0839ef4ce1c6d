// Stand-in for the game's Chicken: an animal, spawned and ridden only.
package net.minecraft.world.entity.animal.chicken;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class Chicken extends Mob {
    public Chicken(EntityType<?> type, Level level) {
        super(type, level);
    }
}
