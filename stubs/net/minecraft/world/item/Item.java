// Stand-in for the game's Item: a kind of item, with its stack size and whether it takes enchantments.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;

public class Item {
    private final int maxStackSize;
    private final boolean enchantable;

    public Item(int maxStackSize, boolean enchantable) {
        this.maxStackSize = maxStackSize;
        this.enchantable = enchantable;
    }

    public int getMaxStackSize() {
        return maxStackSize;
    }

    public boolean isEnchantable() {
        return enchantable;
    }

    public Component getName() {
        return Component.literal(displayName(BuiltInRegistries.ITEM.getKey(this).path()));
    }

    /** "gold_ingot" reads as "Gold Ingot". */
    public static String displayName(String path) {
        StringBuilder name = new StringBuilder();
        for (String word : path.split("_")) {
            if (name.length() > 0) name.append(' ');
            name.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return name.toString();
    }
}
