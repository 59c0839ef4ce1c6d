// Stand-in for the game's CopperGolem: a golem mob.
package net.minecraft.world.entity.animal.golem;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class CopperGolem extends Mob {
    public CopperGolem(EntityType<?> type, Level level) {
        super(type, level);
    }
}
