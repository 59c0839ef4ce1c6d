// Stand-in for the game's TagKey: a named group of damage types.
package net.minecraft.tags;

import java.util.Set;

public record TagKey(Set<String> members) {
}
