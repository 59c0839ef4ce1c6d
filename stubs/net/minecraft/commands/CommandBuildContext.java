// Stand-in for the game's CommandBuildContext, handed to command registration; the mod does not use it.
package net.minecraft.commands;

public interface CommandBuildContext {
}
