// Stand-in for the game's IronGolem: a golem mob.
package net.minecraft.world.entity.animal.golem;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class IronGolem extends Mob {
    public IronGolem(EntityType<?> type, Level level) {
        super(type, level);
    }
}
