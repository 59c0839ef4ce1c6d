// Stand-in for the game's SimpleParticleType; particles reach nobody here.
package net.minecraft.core.particles;

public class SimpleParticleType {
}
