package random.event;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * A stand-in server on a world folder, started as the host starts it (the loader starts the mod with the
 * first server of the test JVM), with commands typed as a player or the console would type them.
 */
public class TestHost {
    static {
        try {
            // every test class starts from the default config
            Files.deleteIfExists(Path.of("config/random-event-config.json5"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public final MinecraftServer server;

    public TestHost(Path world) {
        server = new MinecraftServer(world);
    }

    public ServerPlayer join(String name) {
        return server.getPlayerList().placeNewPlayer(name);
    }

    /** A player whom the console then makes an operator, as a server's owner does with /op. */
    public ServerPlayer joinOp(String name) {
        ServerPlayer player = join(name);
        console("/op " + name);
        return player;
    }

    public int run(ServerPlayer player, String command) {
        return server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), command);
    }

    public int console(String command) {
        return server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), command);
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.tickServer();
        }
    }

    public static List<String> chat(ServerPlayer player) {
        return player.connection.getReceived().stream().filter(p -> p instanceof ClientboundSystemChatPacket)
                .map(p -> ((ClientboundSystemChatPacket) p).content().getString()).toList();
    }

    public static List<String> titles(ServerPlayer player) {
        return player.connection.getReceived().stream().filter(p -> p instanceof ClientboundSetTitleTextPacket)
                .map(p -> ((ClientboundSetTitleTextPacket) p).text().getString()).toList();
    }

    public static List<String> subtitles(ServerPlayer player) {
        return player.connection.getReceived().stream().filter(p -> p instanceof ClientboundSetSubtitleTextPacket)
                .map(p -> ((ClientboundSetSubtitleTextPacket) p).text().getString()).toList();
    }
}
