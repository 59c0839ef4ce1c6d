// Stand-in for the game's ServerPlayer: an online player, with a connection, a respawn point and block breaking.
package net.minecraft.server.level;

import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.LevelData;

public class ServerPlayer extends Player {
    public final ServerGamePacketListenerImpl connection;
    private final MinecraftServer server;
    private RespawnConfig respawnConfig;

    /** Joins at the level's spawn point; the UUID follows from the name, as on an offline server. */
    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(level, name);
        this.server = server;
        this.connection = new ServerGamePacketListenerImpl(server, this);
        setUUID(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
        BlockPos spawn = level.getRespawnData().pos();
        setPos(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5);
    }

    @Override
    public ServerLevel level() {
        return (ServerLevel) super.level();
    }

    public void sendSystemMessage(Component message) {
        connection.send(new ClientboundSystemChatPacket(message, false));
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(server, this, false, server.getPlayerList().isOp(this) ? 4 : 0);
    }

    public RespawnConfig getRespawnConfig() {
        return respawnConfig;
    }

    public void setRespawnPosition(RespawnConfig respawnConfig, boolean sendMessage) {
        this.respawnConfig = respawnConfig;
    }

    /** Moves the player to a place in any level. */
    public boolean teleportTo(ServerLevel level, double x, double y, double z, Set<?> relatives, float yRot, float xRot, boolean setCamera) {
        if (level != level()) {
            level().removeEntity(this);
            level.addFreshEntity(this);
        }
        teleportTo(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
        return true;
    }

    /** A dead player comes back with full health. */
    public void respawn() {
        setHealth(getMaxHealth());
    }

    /** The player breaks a block: PlayerBlockBreakEvents.BEFORE decides whether it breaks. */
    public boolean destroyBlock(BlockPos pos) {
        BlockState state = level().getBlockState(pos);
        if (!PlayerBlockBreakEvents.BEFORE.invoker().beforeBlockBreak(level(), this, pos, state, null)) return false;
        return level().removeBlock(pos, false);
    }

    public record RespawnConfig(LevelData.RespawnData respawnData, boolean forced) {
    }
}
