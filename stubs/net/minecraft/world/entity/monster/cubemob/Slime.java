// Stand-in for the game's Slime: a monster with a size.
package net.minecraft.world.entity.monster.cubemob;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class Slime extends Mob {
    private int size = 1;

    public Slime(EntityType<?> type, Level level) {
        super(type, level);
    }

    public void setSize(int size, boolean resetHealth) {
        this.size = size;
    }

    public int getSize() {
        return size;
    }
}
