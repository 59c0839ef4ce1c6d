// Stand-in for the game's LeavesBlock: every kind of leaves.
package net.minecraft.world.level.block;

public class LeavesBlock extends Block {
}
