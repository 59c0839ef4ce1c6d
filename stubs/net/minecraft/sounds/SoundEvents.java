// Stand-in for the game's SoundEvents: the sounds the mod plays.
package net.minecraft.sounds;

public class SoundEvents {
    public static final SoundEvent GENERIC_SPLASH = new SoundEvent();
    public static final SoundEvent GENERIC_EXPLODE = new SoundEvent();
    public static final SoundEvent BUCKET_FILL = new SoundEvent();
}
