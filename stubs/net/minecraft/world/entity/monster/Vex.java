// Stand-in for the game's Vex: a monster, spawned and placed only.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class Vex extends Mob {
    public Vex(EntityType<?> type, Level level) {
        super(type, level);
    }
}
