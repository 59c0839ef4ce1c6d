/*
 * A beneficial mob effect that adds no behaviour beyond its category and colour.
 */
package random.event.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public class LifeStealEffect extends MobEffect {
	public LifeStealEffect() {
		// 0xFF0000 is pure red in RGB, the effect's display colour.
		super(MobEffectCategory.BENEFICIAL, 0xFF0000);
	}
}
