// Stand-in for the game's EntityHitResult, handed to UseEntityCallback; the mod does not read it.
package net.minecraft.world.phys;

public class EntityHitResult {
}
