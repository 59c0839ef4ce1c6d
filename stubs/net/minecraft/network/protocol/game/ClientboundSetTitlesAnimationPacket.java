// Stand-in for the game's ClientboundSetTitlesAnimationPacket: the title timings sent to a player.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public record ClientboundSetTitlesAnimationPacket(int fadeIn, int stay, int fadeOut) implements Packet {
}
