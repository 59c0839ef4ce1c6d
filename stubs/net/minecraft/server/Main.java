// Stand-in for the game's dedicated server launcher: the example host. It starts a server with the mods, lets the
// players named on the command line join, ticks 20 times a second and runs console lines:
// "Name: /command" as that player, "/command" as the console, "stop" to stop. It prints what each player and the console are sent.
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBossEventPacket;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.server.level.ServerPlayer;

public class Main {
    public static void main(String[] args) throws Exception {
        MinecraftServer server = new MinecraftServer(Path.of(System.getProperty("world", "world")));
        Map<ServerPlayer, String> bossBars = new HashMap<>();
        server.setConsoleListener(message -> System.out.println("[console] " + message.getString()));
        server.setPacketListener((player, packet) -> {
            String line = describe(packet);
            // the bar's progress moves every tick: a line is printed when its name or visibility changes
            if (packet instanceof ClientboundBossEventPacket bar
                    && (bar.name().getString() + bar.visible()).equals(bossBars.put(player, bar.name().getString() + bar.visible()))) return;
            if (line != null) System.out.println("[" + player.getName().getString() + "] " + line);
        });
        for (String name : args) {
            server.getPlayerList().placeNewPlayer(name);
        }

        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) lines.add(line.trim());
            } catch (Exception e) {
                // the console is gone: stop as if it had typed stop
            }
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();

        while (true) {
            long next = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(50);
            for (String line = lines.poll(); line != null; line = lines.poll()) {
                if (line.equals("stop")) {
                    server.stopServer();
                    return;
                }
                int colon = line.indexOf(": /");
                if (colon > 0) {
                    ServerPlayer player = server.getPlayerList().getPlayerByName(line.substring(0, colon));
                    if (player == null) System.out.println("No player named " + line.substring(0, colon));
                    else server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), line.substring(colon + 2));
                } else if (line.startsWith("/")) {
                    server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), line);
                }
            }
            server.tickServer();
            TimeUnit.NANOSECONDS.sleep(Math.max(0, next - System.nanoTime()));
        }
    }

    private static String describe(Packet packet) {
        if (packet instanceof ClientboundSystemChatPacket chat) return chat.content().getString();
        if (packet instanceof ClientboundSetTitleTextPacket title) return "title: " + title.text().getString();
        if (packet instanceof ClientboundSetSubtitleTextPacket subtitle) return "subtitle: " + subtitle.text().getString();
        if (packet instanceof ClientboundBossEventPacket bar) {
            return bar.visible() ? "boss bar: " + bar.name().getString() + String.format(" (%.0f%%)", bar.progress() * 100) : "boss bar hidden";
        }
        return null;
    }
}
