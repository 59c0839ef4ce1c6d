// Stand-in for the game's Enchantment: its highest level and the items it fits; the server's few enchantments.
package net.minecraft.world.item.enchantment;

import java.util.function.Predicate;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

public class Enchantment {
    private final int maxLevel;
    private final Predicate<String> fitsItemId;

    public Enchantment(int maxLevel, Predicate<String> fitsItemId) {
        this.maxLevel = maxLevel;
        this.fitsItemId = fitsItemId;
    }

    public int getMaxLevel() {
        return maxLevel;
    }

    public boolean canEnchant(ItemStack stack) {
        return stack.isEnchantable() && fitsItemId.test(BuiltInRegistries.ITEM.getKey(stack.getItem()).path());
    }

    /**
     * The five enchantments are built here in code, each with a predicate on the item id. The game
     * loads enchantments from data packs, where each one names the items it fits through tags.
     */
    public static Registry<Enchantment> createRegistry() {
        Registry<Enchantment> registry = new Registry<>();
        register(registry, "sharpness", new Enchantment(5, id -> id.endsWith("_sword") || id.endsWith("_axe")));
        register(registry, "protection", new Enchantment(4, id -> id.matches(".*_(helmet|chestplate|leggings|boots)")));
        register(registry, "power", new Enchantment(5, id -> id.equals("bow")));
        register(registry, "efficiency", new Enchantment(5, id -> id.matches(".*_(axe|pickaxe|shovel|hoe)")));
        register(registry, "unbreaking", new Enchantment(3, id -> true));
        return registry;
    }

    private static void register(Registry<Enchantment> registry, String name, Enchantment enchantment) {
        Registry.register(registry, Identifier.fromNamespaceAndPath("minecraft", name), enchantment);
    }
}
