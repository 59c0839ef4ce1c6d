// Stand-in for the game's Blocks: the blocks the mod names, and leaves for the world to hold.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public class Blocks {
    public static final Block AIR = register("air", new Block());
    public static final Block WATER = register("water", new Block());
    public static final Block LAVA = register("lava", new Block());
    public static final Block MAGMA_BLOCK = register("magma_block", new Block());
    public static final Block ANVIL = register("anvil", new Block());
    public static final Block BEDROCK = register("bedrock", new Block());
    public static final Block COBWEB = register("cobweb", new Block());
    public static final Block BIRCH_LOG = register("birch_log", new Block());
    public static final Block BRICKS = register("bricks", new Block());
    public static final Block COBBLESTONE = register("cobblestone", new Block());
    public static final Block DEEPSLATE = register("deepslate", new Block());
    public static final Block DIRT = register("dirt", new Block());
    public static final Block GOLD_BLOCK = register("gold_block", new Block());
    public static final Block GRASS_BLOCK = register("grass_block", new Block());
    public static final Block OAK_LOG = register("oak_log", new Block());
    public static final Block OAK_PLANKS = register("oak_planks", new Block());
    public static final Block SAND = register("sand", new Block());
    public static final Block SPRUCE_LOG = register("spruce_log", new Block());
    public static final Block STONE = register("stone", new Block());
    public static final Block OAK_LEAVES = register("oak_leaves", new LeavesBlock());

    /**
     * Every block here is a plain Block with one state, except OAK_LEAVES. In the game, water and
     * lava are liquid blocks, and the anvil and the logs have classes and states of their own.
     */
    private static Block register(String name, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, Identifier.fromNamespaceAndPath("minecraft", name), block);
    }
}
