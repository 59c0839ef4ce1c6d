/*
 * Exercises the /randomevent command tree end to end on a TestHost server. It covers the effect
 * subcommand, switching the random system on and off, the cycle time, status, joining and leaving,
 * the per-round turns, and writing the config when the server stops. Every test builds its host
 * through start(), which keeps it in a field so the after-each hook can stop that server. Results
 * are read back from RandomEventSavedData, the RandomEventSystem singleton, console messages and
 * the packets recorded on each player's connection. The tests expect 1 when a command acts and 0
 * when it refuses, and count time in ticks at 20 per second.
 */
package random.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBossEventPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;

import random.event.config.ModConfig;

class RandomEventCommandTest {
    /**
     * JUnit gives each test a new folder, so saved world data from one test never reaches the
     * next.
     */
    @TempDir
    Path world;

    /**
     * Set by start() and set back to null by a test that stops the server itself, so stopHost does
     * not stop the same server twice.
     */
    private TestHost host;

    @AfterEach
    void stopHost() {
        // players leave, so the next test starts with nobody active in the shared system
        if (host != null) host.server.stopServer();
    }

    private TestHost start() {
        host = new TestHost(world);
        return host;
    }

    /**
     * Saved state of the running host; start() must have been called first, or host is null.
     */
    private RandomEventSavedData saved() {
        return RandomEventSavedData.get(host.server);
    }

    /**
     * Text of the newest console message; an empty console makes get(-1) throw an index error.
     */
    private String lastConsole() {
        List<Component> messages = host.server.getConsoleMessages();
        return messages.get(messages.size() - 1).getString();
    }

    /**
     * Walks the received packets in order and keeps overwriting the name, so the result is the bar
     * text as last shown, or null when no boss bar packet arrived.
     */
    private static String lastBossBarName(ServerPlayer player) {
        String name = null;
        for (Object packet : player.connection.getReceived()) {
            if (packet instanceof ClientboundBossEventPacket boss) name = boss.name().getString();
        }
        return name;
    }

    /**
     * Looks up a key in the bundled English language file so assertions follow its wording; a
     * missing key makes get return null and the call throw.
     */
    private static String english(String key) throws Exception {
        try (InputStreamReader in = new InputStreamReader(
                RandomEventCommandTest.class.getResourceAsStream("/assets/random-event/lang/en_us.json"),
                StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in).getAsJsonObject().get(key).getAsString();
        }
    }

    @Test
    void modStartRegistersLifeStealAndEffectCommandGivesSuggestedEffects() {
        start();
        ServerPlayer steve = host.join("Steve");
        assertTrue(BuiltInRegistries.MOB_EFFECT.get(Identifier.fromNamespaceAndPath("random-event", "life_steal")).isPresent());

        // Asks the dispatcher for completions after the typed prefix s, as a client's tab key
        // would; join waits for the suggestion future to finish.
        List<String> suggested = host.server.getCommands().getDispatcher()
                .getCompletionSuggestions("randomevent effect Steve s", host.server.createCommandSourceStack())
                .join().getList();
        assertTrue(suggested.containsAll(List.of("strength5", "speed2", "slow_falling", "slowness3")), suggested.toString());

        assertEquals(0, host.run(steve, "/randomevent effect Steve poison"), "only an operator may give it");
        assertFalse(steve.hasEffect(MobEffects.POISON));
        // speed2 names level 2, stored as amplifier 1, and lasts 1200 ticks (60 seconds);
        // strength5 likewise becomes amplifier 4.
        assertEquals(1, host.console("/randomevent effect Steve speed2"));
        MobEffectInstance speed = steve.getEffect(MobEffects.SPEED);
        assertNotNull(speed);
        assertEquals(1200, speed.getDuration());
        assertEquals(1, speed.getAmplifier());
        assertEquals(1, host.console("/randomevent effect Steve strength5"));
        assertEquals(4, steve.getEffect(MobEffects.STRENGTH).getAmplifier());

        // A name outside the effect list is refused, and the console explains why.
        assertEquals(0, host.console("/randomevent effect Steve flying"));
        assertTrue(lastConsole().startsWith("未知的效果类型"), lastConsole());
    }

    @Test
    void startAndStopSwitchTheSystemOnceEach() {
        start();
        ServerPlayer alex = host.join("Alex");
        // Stopping while already off is refused.
        assertEquals(0, host.console("/randomevent random stop"));

        // A plain player, not an operator, may start; starting adds that player to the active set,
        // fills the countdown to its total and sends a boss bar.
        assertEquals(1, host.run(alex, "/randomevent random start"));
        assertTrue(saved().isEnabled());
        assertEquals(saved().getTotalTimeTicks(), saved().getRemainingTicks());
        assertTrue(RandomEventSystem.getInstance().isPlayerActive(alex));
        assertNotNull(lastBossBarName(alex));
        // A second start while on is refused, as is a second stop further down.
        assertEquals(0, host.run(alex, "/randomevent random start"));

        assertEquals(1, host.console("/randomevent random stop"));
        assertFalse(saved().isEnabled());
        assertEquals(0, host.console("/randomevent random stop"));
    }

    @Test
    void timeIsShownSetAndExtendedUpToTenCycles() {
        start();
        // All three time commands are refused while the system is off.
        assertEquals(0, host.console("/randomevent random time"));
        assertEquals(0, host.console("/randomevent random time set 30"));
        assertEquals(0, host.console("/randomevent random time add 30"));
        assertEquals(1, host.console("/randomevent random start"));

        // Both 0 and 3601 seconds are out of range, so the total stays at its default of 1200
        // ticks (60 seconds).
        assertEquals(0, host.console("/randomevent random time set 0"));
        assertEquals(0, host.console("/randomevent random time set 3601"));
        assertEquals(1200, saved().getTotalTimeTicks());

        // 30 seconds gives 600 ticks, and the countdown restarts at that total.
        assertEquals(1, host.console("/randomevent random time set 30"));
        assertEquals(600, saved().getTotalTimeTicks());
        assertEquals(600, saved().getRemainingTicks());

        // Adding 100 seconds: 600 + 2000 = 2600 ticks.
        assertEquals(1, host.console("/randomevent random time add 100"));
        assertEquals(2600, saved().getRemainingTicks());
        // Adding 3600 seconds would reach 2600 + 72000 = 74600 ticks, but the remaining time is
        // capped at ten cycles: 10 × 600 = 6000.
        assertEquals(1, host.console("/randomevent random time add 3600"));
        assertEquals(6000, saved().getRemainingTicks());

        // The report shows the 300 seconds left (6000 / 20) and the 30-second cycle.
        assertEquals(1, host.console("/randomevent random time"));
        assertTrue(lastConsole().contains("300秒") && lastConsole().contains("30秒"), lastConsole());
    }

    @Test
    void statusShowsTimeAndPlayersOnlyWhileOn() {
        start();
        ServerPlayer eve = host.join("Eve");
        // Status is refused while off; once on, it reports the cycle length and the number of
        // active players, here Eve alone.
        assertEquals(0, host.console("/randomevent random status"));
        assertEquals(1, host.run(eve, "/randomevent random start"));
        assertEquals(1, host.console("/randomevent random time set 45"));

        assertEquals(1, host.console("/randomevent random status"));
        assertTrue(lastConsole().contains("45秒") && lastConsole().contains("1人"), lastConsole());
    }

    @Test
    void joinAndLeaveAreRefusedForConsoleTwiceAndWhenNotJoined() {
        start();
        ServerPlayer bob = host.join("Bob");
        // Joining is refused while the system is off.
        assertEquals(0, host.run(bob, "/randomevent random join"));
        assertEquals(1, host.console("/randomevent random start"));
        // A console start has no player to add, so Bob stays out until he joins himself.
        assertFalse(RandomEventSystem.getInstance().isPlayerActive(bob));

        // The console is not a player, so it can neither join nor leave.
        assertEquals(0, host.console("/randomevent random join"));
        assertEquals(0, host.console("/randomevent random leave"));
        assertEquals(0, host.run(bob, "/randomevent random leave"));

        assertEquals(1, host.run(bob, "/randomevent random join"));
        assertTrue(RandomEventSystem.getInstance().isPlayerActive(bob));
        assertEquals(0, host.run(bob, "/randomevent random join"));

        assertEquals(1, host.run(bob, "/randomevent random leave"));
        assertFalse(RandomEventSystem.getInstance().isPlayerActive(bob));
    }

    @Test
    void countdownRunsRoundsAndShowsSecondsOnTheBossBar() throws Exception {
        start();
        ServerPlayer dave = host.join("Dave");
        assertEquals(1, host.run(dave, "/randomevent random start"));
        // Format string with a single number, the whole seconds left.
        String bossBar = english("random_event.bossbar_with_time");
        assertEquals(String.format(bossBar, 60), lastBossBarName(dave));

        // Twenty ticks take 1200 down to 1180, and the bar now shows 59.
        host.tick(20);
        assertEquals(1180, saved().getRemainingTicks());
        assertEquals(String.format(bossBar, 59), lastBossBarName(dave));

        // A 1-second cycle makes each round 20 ticks long: after 19 ticks nothing has fired, and
        // the 20th runs the round.
        assertEquals(1, host.run(dave, "/randomevent random time set 1"));
        host.tick(19);
        assertTrue(TestHost.titles(dave).isEmpty());
        host.tick(1);
        // first turn of "0, 2, 2, 2, 0, 1": an effect from the random pool
        List<Holder<MobEffect>> pool = List.of(MobEffects.STRENGTH, MobEffects.SPEED, MobEffects.HEALTH_BOOST,
                MobEffects.RESISTANCE, MobEffects.LEVITATION, MobEffects.SLOW_FALLING, MobEffects.ABSORPTION,
                MobEffects.POISON, MobEffects.DARKNESS, MobEffects.JUMP_BOOST, MobEffects.SLOWNESS,
                MobEffects.NAUSEA, RandomEvent.LIFE_STEAL);
        // The pool lists every effect this turn may give, so the player must now carry at least
        // one of them.
        assertTrue(pool.stream().anyMatch(dave::hasEffect));
        assertEquals(1, TestHost.titles(dave).size());
        assertEquals(1, TestHost.subtitles(dave).size());
        // After the round, the countdown refills to the 20-tick total.
        assertEquals(20, saved().getRemainingTicks());

        // second turn: an emergency event
        host.tick(20);
        assertEquals(2, TestHost.titles(dave).size());
        String emergency = english("random_event.title.emergency");
        String shown = TestHost.titles(dave).get(1);
        // Only the part of the lang string before its %s placeholder is fixed, so the title must
        // begin with that part.
        assertTrue(shown.startsWith(emergency.substring(0, emergency.indexOf("%s"))), shown);
    }

    @Test
    void playersJoiningWhileOnAreAddedAndLeavingRemovesThem() {
        start();
        // Starting from the console first and joining afterwards shows that a player who logs in
        // while the system is on gets added.
        assertEquals(1, host.console("/randomevent random start"));
        ServerPlayer carol = host.join("Carol");
        assertTrue(RandomEventSystem.getInstance().isPlayerActive(carol));
        assertEquals(1, RandomEventSystem.getInstance().getActivePlayers().size());

        // Taking Carol off the player list also takes her out of the active set.
        host.server.getPlayerList().remove(carol);
        assertFalse(RandomEventSystem.getInstance().isPlayerActive(carol));
        assertTrue(RandomEventSystem.getInstance().getActivePlayers().isEmpty());
    }

    @Test
    void configFileIsWrittenWithDefaultsAtServerStop() throws Exception {
        start();
        assertEquals(5, ModConfig.HANDLER.instance().cooldownTicks);
        // A relative path, so the file sits under the working directory rather than the world
        // folder; deleting it first proves the stop writes it again.
        Path file = Path.of("config/random-event-config.json5");
        Files.deleteIfExists(file);

        host.server.stopServer();
        host = null;
        assertTrue(Files.isRegularFile(file));
        JsonObject json = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
        // The written defaults include the type sequence that drives the round turns.
        assertEquals("0, 2, 2, 2, 0, 1", json.get("typeSequence").getAsString());
        assertEquals(5, json.get("cooldownTicks").getAsInt());
    }
}
