// Stand-in for the game's ParticleTypes: the particles the mod sends.
package net.minecraft.core.particles;

public class ParticleTypes {
    public static final SimpleParticleType SPLASH = new SimpleParticleType();
    public static final SimpleParticleType EXPLOSION = new SimpleParticleType();
}
