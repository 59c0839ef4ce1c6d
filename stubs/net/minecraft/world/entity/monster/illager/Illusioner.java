// Stand-in for the game's Illusioner: a monster, spawned and placed only.
package net.minecraft.world.entity.monster.illager;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class Illusioner extends Mob {
    public Illusioner(EntityType<?> type, Level level) {
        super(type, level);
    }
}
