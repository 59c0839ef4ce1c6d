// Stand-in for the game's Items: the items the mod names.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public class Items {
    public static final Item AIR = register("air", 64, false);
    public static final Item AMETHYST_SHARD = register("amethyst_shard", 64, false);
    public static final Item APPLE = register("apple", 64, false);
    public static final Item ARROW = register("arrow", 64, false);
    public static final Item BAKED_POTATO = register("baked_potato", 64, false);
    public static final Item BLUE_ICE = register("blue_ice", 64, false);
    public static final Item BONE = register("bone", 64, false);
    public static final Item BOW = register("bow", 1, true);
    public static final Item BREAD = register("bread", 64, false);
    public static final Item BUCKET = register("bucket", 16, false);
    public static final Item CAKE = register("cake", 1, false);
    public static final Item CARROT = register("carrot", 64, false);
    public static final Item COAL = register("coal", 64, false);
    public static final Item COOKED_BEEF = register("cooked_beef", 64, false);
    public static final Item COOKED_CHICKEN = register("cooked_chicken", 64, false);
    public static final Item COOKED_MUTTON = register("cooked_mutton", 64, false);
    public static final Item COOKED_PORKCHOP = register("cooked_porkchop", 64, false);
    public static final Item COOKED_RABBIT = register("cooked_rabbit", 64, false);
    public static final Item COOKIE = register("cookie", 64, false);
    public static final Item COPPER_INGOT = register("copper_ingot", 64, false);
    public static final Item CROSSBOW = register("crossbow", 1, true);
    public static final Item DIAMOND = register("diamond", 64, false);
    public static final Item DIAMOND_AXE = register("diamond_axe", 1, true);
    public static final Item DIAMOND_BLOCK = register("diamond_block", 64, false);
    public static final Item DIAMOND_SWORD = register("diamond_sword", 1, true);
    public static final Item EMERALD = register("emerald", 64, false);
    public static final Item ENCHANTED_GOLDEN_APPLE = register("enchanted_golden_apple", 64, false);
    public static final Item ENDER_PEARL = register("ender_pearl", 16, false);
    public static final Item END_STONE = register("end_stone", 64, false);
    public static final Item GOLDEN_APPLE = register("golden_apple", 64, false);
    public static final Item GOLDEN_AXE = register("golden_axe", 1, true);
    public static final Item GOLDEN_CARROT = register("golden_carrot", 64, false);
    public static final Item GOLDEN_SWORD = register("golden_sword", 1, true);
    public static final Item GOLD_INGOT = register("gold_ingot", 64, false);
    public static final Item IRON_AXE = register("iron_axe", 1, true);
    public static final Item IRON_BLOCK = register("iron_block", 64, false);
    public static final Item IRON_BOOTS = register("iron_boots", 1, true);
    public static final Item IRON_CHESTPLATE = register("iron_chestplate", 1, true);
    public static final Item IRON_HELMET = register("iron_helmet", 1, true);
    public static final Item IRON_HOE = register("iron_hoe", 1, true);
    public static final Item IRON_INGOT = register("iron_ingot", 64, false);
    public static final Item IRON_LEGGINGS = register("iron_leggings", 1, true);
    public static final Item IRON_NUGGET = register("iron_nugget", 64, false);
    public static final Item IRON_ORE = register("iron_ore", 64, false);
    public static final Item IRON_PICKAXE = register("iron_pickaxe", 1, true);
    public static final Item IRON_SHOVEL = register("iron_shovel", 1, true);
    public static final Item IRON_SPEAR = register("iron_spear", 1, true);
    public static final Item IRON_SWORD = register("iron_sword", 1, true);
    public static final Item LAPIS_LAZULI = register("lapis_lazuli", 64, false);
    public static final Item MACE = register("mace", 1, true);
    public static final Item MILK_BUCKET = register("milk_bucket", 1, false);
    public static final Item NETHERITE_AXE = register("netherite_axe", 1, true);
    public static final Item NETHERITE_BLOCK = register("netherite_block", 64, false);
    public static final Item NETHERITE_INGOT = register("netherite_ingot", 64, false);
    public static final Item NETHERITE_SWORD = register("netherite_sword", 1, true);
    public static final Item OAK_PLANKS = register("oak_planks", 64, false);
    public static final Item OBSIDIAN = register("obsidian", 64, false);
    public static final Item PUMPKIN_PIE = register("pumpkin_pie", 64, false);
    public static final Item QUARTZ = register("quartz", 64, false);
    public static final Item RAW_COPPER = register("raw_copper", 64, false);
    public static final Item RAW_GOLD = register("raw_gold", 64, false);
    public static final Item RAW_IRON = register("raw_iron", 64, false);
    public static final Item REDSTONE = register("redstone", 64, false);
    public static final Item SHIELD = register("shield", 1, true);
    public static final Item SOUL_SAND = register("soul_sand", 64, false);
    public static final Item STICK = register("stick", 64, false);
    public static final Item STONE = register("stone", 64, false);
    public static final Item STONE_AXE = register("stone_axe", 1, true);
    public static final Item STONE_SWORD = register("stone_sword", 1, true);
    public static final Item TNT = register("tnt", 64, false);
    public static final Item TRIDENT = register("trident", 1, true);
    public static final Item WOODEN_AXE = register("wooden_axe", 1, true);
    public static final Item WOODEN_SWORD = register("wooden_sword", 1, true);

    /**
     * Each item is registered with only a stack size and an enchantable flag; the game's items
     * carry many more properties, and the game registers far more items than these.
     */
    private static Item register(String name, int maxStackSize, boolean enchantable) {
        return Registry.register(BuiltInRegistries.ITEM, Identifier.fromNamespaceAndPath("minecraft", name), new Item(maxStackSize, enchantable));
    }
}
