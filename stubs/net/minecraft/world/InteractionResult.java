// Stand-in for the game's InteractionResult.
package net.minecraft.world;

public enum InteractionResult {
    SUCCESS, PASS, FAIL
}
