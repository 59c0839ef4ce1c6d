// Stand-in for the game's Registries: keys of the data-driven registries.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.enchantment.Enchantment;

public class Registries {
    public static final ResourceKey<Registry<Enchantment>> ENCHANTMENT =
            new ResourceKey<>(Identifier.fromNamespaceAndPath("minecraft", "enchantment"));
}
