// Stand-in for the game's MobEffectInstance: an effect given to an entity for a time.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

public record MobEffectInstance(Holder<MobEffect> getEffect, int getDuration, int getAmplifier,
                                boolean isAmbient, boolean isVisible, boolean showIcon) {
}
