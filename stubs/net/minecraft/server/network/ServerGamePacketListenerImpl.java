// Stand-in for the game's ServerGamePacketListenerImpl: a player's connection; what is sent is kept as the client received it.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    private final MinecraftServer server;
    private final ServerPlayer player;
    private final List<Packet> received = new ArrayList<>();

    public ServerGamePacketListenerImpl(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.player = player;
    }

    public ServerPlayer getPlayer() {
        return player;
    }

    public void send(Packet packet) {
        received.add(packet);
        server.onPacketSent(player, packet);
    }

    public List<Packet> getReceived() {
        return received;
    }
}
