// Stand-in for the game's dedicated server: an overworld and a nether, the player list, the commands and the tick loop.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;

public class MinecraftServer {
    static {
        // the game's bootstrap: the built-in registries are filled before any mod runs
        for (String content : List.of("net.minecraft.world.level.block.Blocks", "net.minecraft.world.item.Items",
                "net.minecraft.world.effect.MobEffects", "net.minecraft.world.entity.EntityTypes")) {
            try {
                Class.forName(content);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private final Path worldPath;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final RegistryAccess registryAccess = new RegistryAccess();
    private final List<Component> consoleMessages = new ArrayList<>();
    private final Commands commands;
    private Consumer<Component> consoleListener = message -> {};
    private BiConsumer<ServerPlayer, Packet> packetListener = (player, packet) -> {};

    /** Starts a server on the world folder: the mods start first (once per process), then SERVER_STARTED fires. */
    public MinecraftServer(Path worldPath) {
        FabricLoader.getInstance().startServer();
        this.worldPath = worldPath;
        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD));
        // Only an overworld and a nether exist in this stub; the game also has the end.
        levels.put(Level.NETHER, new ServerLevel(this, Level.NETHER));
        commands = new Commands(Commands.CommandSelection.DEDICATED, new net.minecraft.commands.CommandBuildContext() {});
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(this);
    }

    public Path getWorldPath() {
        return worldPath;
    }

    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public Collection<ServerLevel> getAllLevels() {
        return levels.values();
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public Commands getCommands() {
        return commands;
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, null, false, 4);
    }

    /** What the console is sent. */
    public void sendSystemMessage(Component message) {
        consoleMessages.add(message);
        consoleListener.accept(message);
    }

    public List<Component> getConsoleMessages() {
        return consoleMessages;
    }

    public void setConsoleListener(Consumer<Component> listener) {
        this.consoleListener = listener;
    }

    public void setPacketListener(BiConsumer<ServerPlayer, Packet> listener) {
        this.packetListener = listener;
    }

    public void onPacketSent(ServerPlayer player, Packet packet) {
        packetListener.accept(player, packet);
    }

    /** One game tick: the levels advance, END_SERVER_TICK fires, then dead players respawn. */
    public void tickServer() {
        for (ServerLevel level : levels.values()) {
            level.tick();
        }
        // No START_SERVER_TICK fires before the levels tick in this stub, unlike Fabric API on the
        // game's server.
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
        for (ServerPlayer player : playerList.getPlayers()) {
            // A dead player is healed at once where it stands, with no move to a spawn point; in
            // the game a player waits on the death screen until its client asks to respawn.
            if (player.isDeadOrDying()) player.respawn();
        }
    }

    /** The players leave, each level's saved data is written to the world folder, then SERVER_STOPPED fires. */
    public void stopServer() {
        // SERVER_STOPPING never fires in this stub; the game fires it before the players leave.
        for (ServerPlayer player : new ArrayList<>(playerList.getPlayers())) {
            playerList.remove(player);
        }
        for (ServerLevel level : levels.values()) {
            level.getDataStorage().save();
        }
        ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(this);
    }
}
