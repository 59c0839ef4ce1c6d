// Stand-in for the game's SoundEvent; sounds reach nobody here.
package net.minecraft.sounds;

public class SoundEvent {
}
