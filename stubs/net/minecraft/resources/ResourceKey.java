// Stand-in for the game's ResourceKey: a typed id, such as a dimension or a registry.
package net.minecraft.resources;

public record ResourceKey<T>(Identifier location) {
}
