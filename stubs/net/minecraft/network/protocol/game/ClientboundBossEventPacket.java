// Stand-in for the game's ClientboundBossEventPacket: the boss bar update sent to a player.
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;

public record ClientboundBossEventPacket(Component name, float progress, boolean visible) implements Packet {
}
