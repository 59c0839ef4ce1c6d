// Stand-in for the game's LightningBolt: a lightning bolt entity, placed only.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class LightningBolt extends Entity {
    public LightningBolt(EntityType<?> type, Level level) {
        super(type, level);
    }
}
