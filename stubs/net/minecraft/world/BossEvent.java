// Stand-in for the game's BossEvent: the boss bar's colours and styles.
package net.minecraft.world;

public abstract class BossEvent {
    public enum BossBarColor { GREEN }

    public enum BossBarOverlay { PROGRESS }
}
