// Stand-in for the game's DamageTypeTags: the groups of damage types the mod tests for.
package net.minecraft.tags;

import java.util.Set;

public class DamageTypeTags {
    public static final TagKey IS_FALL = new TagKey(Set.of("fall"));
    public static final TagKey IS_EXPLOSION = new TagKey(Set.of("explosion"));
    public static final TagKey IS_FIRE = new TagKey(Set.of("in_fire", "on_fire", "lava"));
}
