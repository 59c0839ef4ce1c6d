// Stand-in for the game's RegistryAccess: the server's data-driven registries (here the enchantments).
package net.minecraft.core;

import java.util.Map;
import java.util.Optional;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.enchantment.Enchantment;

public class RegistryAccess {
    /**
     * Only enchantments are held, so any other key gives empty, unlike the game.
     */
    private final Map<ResourceKey<?>, Registry<?>> registries = Map.of(Registries.ENCHANTMENT, Enchantment.createRegistry());

    @SuppressWarnings("unchecked")
    public <T> Optional<Registry<T>> lookup(ResourceKey<? extends Registry<? extends T>> key) {
        return Optional.ofNullable((Registry<T>) registries.get(key));
    }
}
