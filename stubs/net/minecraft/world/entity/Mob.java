// Stand-in for the game's Mob: a living entity with a navigation target, persistence and baby state.
package net.minecraft.world.entity;

import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.Level;

public class Mob extends LivingEntity {
    private final PathNavigation navigation = new PathNavigation();
    private boolean persistenceRequired;
    private boolean baby;

    public Mob(EntityType<?> type, Level level) {
        super(type, level);
    }

    public PathNavigation getNavigation() {
        return navigation;
    }

    public void setPersistenceRequired() {
        persistenceRequired = true;
    }

    public boolean isPersistenceRequired() {
        return persistenceRequired;
    }

    public boolean isBaby() {
        return baby;
    }

    /**
     * Stores the flag for every mob, while the game's base mob ignores it and only some kinds have
     * babies.
     */
    public void setBaby(boolean baby) {
        this.baby = baby;
    }
}
