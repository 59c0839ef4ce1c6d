// Stand-in for the game's PathNavigation: records where the mob is heading; nothing walks.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;

public class PathNavigation {
    private BlockPos targetPos;

    public boolean moveTo(Entity target, double speed) {
        targetPos = target.blockPosition();
        return true;
    }

    public BlockPos getTargetPos() {
        return targetPos;
    }
}
