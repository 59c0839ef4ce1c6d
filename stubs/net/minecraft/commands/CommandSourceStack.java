// Stand-in for the game's CommandSourceStack: the console or a player running a command, with its permission level
// (the console 4, an operator 4, any other player 0).
package net.minecraft.commands;

import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final ServerPlayer player;
    private final boolean silent;
    private final int permissionLevel;

    /** player is null for the console. */
    public CommandSourceStack(MinecraftServer server, ServerPlayer player, boolean silent, int permissionLevel) {
        this.server = server;
        this.player = player;
        this.silent = silent;
        this.permissionLevel = permissionLevel;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public Entity getEntity() {
        return player;
    }

    public ServerLevel getLevel() {
        return player != null ? player.level() : server.overworld();
    }

    public CommandSourceStack withSuppressedOutput() {
        return new CommandSourceStack(server, player, true, permissionLevel);
    }

    public CommandSourceStack withPermission(int level) {
        return new CommandSourceStack(server, player, silent, level);
    }

    public boolean hasPermission(int level) {
        return permissionLevel >= level;
    }

    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        // Ignores broadcastToAdmins; the game also echoes the message to other operators when it
        // is true.
        if (!silent) deliver(message.get());
    }

    public void sendFailure(Component message) {
        // Flattens the message to plain text; the game keeps its parts and styles and only adds
        // red.
        if (!silent) deliver(Component.literal(message.getString()).withStyle(ChatFormatting.RED));
    }

    private void deliver(Component message) {
        if (player != null) {
            player.sendSystemMessage(message);
        } else {
            server.sendSystemMessage(message);
        }
    }
}
