// Stand-in for the game's FallingBlockEntity: a block turned into an entity; it does not fall here.
package net.minecraft.world.entity.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class FallingBlockEntity extends Entity {
    private final BlockState blockState;
    private float fallDamagePerDistance;
    private int fallDamageMax;

    private FallingBlockEntity(Level level, BlockState blockState) {
        super(null, level);
        this.blockState = blockState;
    }

    /** Makes the block at pos a falling block, as the game does: the entity joins the level at once. */
    public static FallingBlockEntity fall(Level level, BlockPos pos, BlockState state) {
        FallingBlockEntity entity = new FallingBlockEntity(level, state);
        entity.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
        level.addFreshEntity(entity);
        return entity;
    }

    public BlockState getBlockState() {
        return blockState;
    }

    public void setHurtsEntities(float damagePerDistance, int maxDamage) {
        this.fallDamagePerDistance = damagePerDistance;
        this.fallDamageMax = maxDamage;
    }

    public float getFallDamagePerDistance() {
        return fallDamagePerDistance;
    }

    public int getFallDamageMax() {
        return fallDamageMax;
    }
}
