// Stand-in for the game's Packet: what the server sends to a player's client.
package net.minecraft.network.protocol;

public interface Packet {
}
