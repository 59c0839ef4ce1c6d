// Stand-in for the game's ServerBossEvent: a boss bar whose name, progress and visibility reach its players.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBossEventPacket;
import net.minecraft.world.BossEvent;

public class ServerBossEvent extends BossEvent {
    private final Set<ServerPlayer> players = new LinkedHashSet<>();
    private Component name;
    private float progress = 1.0F;
    private boolean visible = true;

    /**
     * The id, colour and overlay are dropped here; only the name is kept.
     */
    public ServerBossEvent(UUID id, Component name, BossBarColor color, BossBarOverlay overlay) {
        this.name = name;
    }

    public Component getName() {
        return name;
    }

    public void setName(Component name) {
        this.name = name;
        broadcast();
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        if (progress == this.progress) return;
        this.progress = progress;
        broadcast();
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        if (visible == this.visible) return;
        this.visible = visible;
        broadcast();
    }

    public void addPlayer(ServerPlayer player) {
        if (players.add(player)) player.connection.send(packet(visible));
    }

    public void removePlayer(ServerPlayer player) {
        if (players.remove(player)) player.connection.send(packet(false));
    }

    public void removeAllPlayers() {
        for (ServerPlayer player : new ArrayList<>(players)) {
            removePlayer(player);
        }
    }

    public Collection<ServerPlayer> getPlayers() {
        return Collections.unmodifiableSet(players);
    }

    private void broadcast() {
        // Updates reach the players even while the bar is hidden, as hidden packets, where the
        // game sends nothing until the bar is shown.
        for (ServerPlayer player : players) {
            player.connection.send(packet(visible));
        }
    }

    private ClientboundBossEventPacket packet(boolean shown) {
        return new ClientboundBossEventPacket(name, progress, shown);
    }
}
