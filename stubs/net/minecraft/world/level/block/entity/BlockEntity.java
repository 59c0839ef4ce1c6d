// Stand-in for the game's BlockEntity; the flat world holds none.
package net.minecraft.world.level.block.entity;

public class BlockEntity {
}
