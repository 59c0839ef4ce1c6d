/*
 * Checks the configuration screen the mod offers to Mod Menu and how its values reach the saved
 * file and the next round. A started client opens the screen through the single "modmenu"
 * entrypoint, and options are found by their displayed names, taken from the English lang file for
 * the general ones. After save, the test reads config/random-event-config.json5 back and plays
 * rounds on a TestHost to see the settings take effect. Round titles, subtitles and boss-bar names
 * sent to a player are also matched against lang templates. The lang map is loaded once before all
 * tests, after TestHost's class has been initialised.
 */
package random.event.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.terraformersmc.modmenu.api.ModMenuApi;

import dev.isxander.yacl3.api.ConfigCategory;
import dev.isxander.yacl3.api.Option;
import dev.isxander.yacl3.api.controller.TickBoxControllerBuilder;
import dev.isxander.yacl3.gui.YACLScreen;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBossEventPacket;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import random.event.TestHost;

class ConfigScreenTest {
    /**
     * Keys of the general options in the order the screen must list them; each is shown under the
     * lang entry "random-event.config." plus the key.
     */
    static final List<String> GENERAL = List.of("typeSequence", "weightPenalty", "cooldownTicks",
            "luckyTriggerChance", "triggerMode", "monitorCooldownRounds", "monitorWeightPenalty");
    /**
     * English lang entries from en_us.json, filled by readLang before any test runs.
     */
    static Map<String, String> lang;

    @BeforeAll
    static void readLang() throws IOException, ClassNotFoundException {
        // TestHost's static block deletes the config file left by earlier runs; it must run before
        // the client start below loads that file
        Class.forName(TestHost.class.getName());
        try (var in = new InputStreamReader(
                ConfigScreenTest.class.getResourceAsStream("/assets/random-event/lang/en_us.json"), StandardCharsets.UTF_8)) {
            // The anonymous TypeToken subclass carries the Map<String, String> type for Gson to
            // read into.
            lang = new Gson().fromJson(in, new TypeToken<Map<String, String>>() {}.getType());
        }
    }

    /** Opens the screen as Mod Menu does on a started client. */
    static YACLScreen open(Screen parent) {
        // Asserts there is exactly one modmenu entrypoint and that its factory returns a
        // YACLScreen for the given parent.
        FabricLoader.getInstance().startClient();
        List<ModMenuApi> apis = FabricLoader.getInstance().getEntrypoints("modmenu", ModMenuApi.class);
        assertEquals(1, apis.size());
        return assertInstanceOf(YACLScreen.class, apis.get(0).getModConfigScreenFactory().create(parent));
    }

    @SuppressWarnings("unchecked")
    static <T> Option<T> option(YACLScreen screen, int category, String name) {
        ConfigCategory c = screen.config().categories().get(category);
        return (Option<T>) c.options().stream().filter(o -> o.name().getString().equals(name)).findFirst().orElseThrow();
    }

    /**
     * General options are matched through the lang name, while switch options are matched by their
     * bare event id such as "swap".
     */
    static <T> Option<T> general(YACLScreen screen, String key) {
        return option(screen, 0, lang.get("random-event.config." + key));
    }

    static List<String> names(ConfigCategory category) {
        return category.options().stream().map(o -> o.name().getString()).toList();
    }

    @Test
    void modMenuOpensScreenWithGeneralAndSwitchCategories() {
        Screen parent = new Screen(Component.literal("Mods"));
        YACLScreen screen = open(parent);
        assertSame(parent, screen.parent());
        assertEquals(lang.get("random-event.config.title"), screen.getTitle().getString());
        List<ConfigCategory> categories = screen.config().categories();
        // Five categories: general first, then four switch categories of 13, 12, 35 and 3 options.
        assertEquals(5, categories.size());
        assertEquals(GENERAL.stream().map(k -> lang.get("random-event.config." + k)).toList(), names(categories.get(0)));
        assertEquals(List.of(13, 12, 35, 3), categories.subList(1, 5).stream().map(c -> c.options().size()).toList());
        for (ConfigCategory c : categories.subList(1, 5)) {
            // Names inside a switch category must be unique, or option() could pick the wrong one.
            assertEquals(c.options().size(), Set.copyOf(names(c)).size());
            for (Option<?> o : c.options()) {
                // Every switch option is a tick box holding a Boolean.
                assertInstanceOf(TickBoxControllerBuilder.class, o.controller());
                assertInstanceOf(Boolean.class, o.value());
            }
        }
        // The last category lists the three lucky events in this order; categories 2 and 3 hold
        // normal and emergency ids.
        assertEquals(List.of("milk_bucket", "auto_water", "explosion_flowers"), names(categories.get(4)));
        assertTrue(names(categories.get(2)).containsAll(List.of("leaf_to_creeper", "gravity_reverse", "shield_guard")));
        assertTrue(names(categories.get(3)).containsAll(List.of("swap", "killer_rabbit", "clear_effects")));
    }

    @Test
    @SuppressWarnings("unchecked")
    void savedScreenValuesReachFileAndNextRound(@TempDir Path world) throws IOException {
        YACLScreen screen = open(new Screen(Component.literal("Mods")));
        TestHost host = new TestHost(world);
        general(screen, "cooldownTicks").requestSet(50);
        general(screen, "triggerMode").requestSet(TriggerMode.MONITOR);
        // Category 3 is the emergency switches: the file stores swap under enabled.emergency as
        // false and leaves tnt on.
        option(screen, 3, "swap").requestSet(false);
        screen.save();
        JsonObject file = JsonParser.parseString(Files.readString(Path.of("config/random-event-config.json5"))).getAsJsonObject();
        assertEquals(20, file.get("cooldownTicks").getAsInt());
        assertEquals("MONITOR", file.get("triggerMode").getAsString());
        JsonObject emergency = file.getAsJsonObject("enabled").getAsJsonObject("emergency");
        assertFalse(emergency.get("swap").getAsBoolean());
        assertTrue(emergency.get("tnt").getAsBoolean());

        general(screen, "typeSequence").requestSet("2");
        general(screen, "triggerMode").requestSet(TriggerMode.RANDOM);
        // Every emergency switch is turned off except clear_effects, so clear_effects is the only
        // emergency event left.
        for (Option<?> o : screen.config().categories().get(3).options()) {
            ((Option<Boolean>) o).requestSet(o.name().getString().equals("clear_effects"));
        }
        screen.save();
        file = JsonParser.parseString(Files.readString(Path.of("config/random-event-config.json5"))).getAsJsonObject();
        assertEquals("2", file.get("typeSequence").getAsString());

        // The player joins after save, so the round plays with the saved values.
        ServerPlayer player = host.join("Alex");
        assertEquals(1, host.run(player, "/randomevent random start"));
        assertEquals(1, host.run(player, "/randomevent random time set 1"));
        host.tick(20);
        // The one title is the emergency template filled with clear_effects' name, and the
        // subtitle is its description.
        assertEquals(List.of(String.format(lang.get("random_event.title.emergency"),
                lang.get("random_event.emergency.clear_effects"))), TestHost.titles(player));
        assertEquals(List.of(lang.get("random_event.desc.clear_effects")), TestHost.subtitles(player));
    }

    @Test
    void roundTitlesAndBossBarReadAsEnglish(@TempDir Path world) {
        TestHost host = new TestHost(world);
        ServerPlayer player = host.join("Steve");
        assertEquals(1, host.run(player, "/randomevent random start"));
        assertEquals(1, host.run(player, "/randomevent random time set 1"));
        host.tick(20);
        // any kind of event (or a monitor's) may come up, depending on the config other tests left
        List<String> names = lang.keySet().stream().filter(k -> k.matches("random_event\\.(effect|normal|emergency|lucky)\\..*"))
                .map(lang::get).toList();
        Set<String> titles = lang.keySet().stream().filter(k -> k.startsWith("random_event.title."))
                .flatMap(k -> names.stream().map(n -> String.format(lang.get(k), n))).collect(Collectors.toSet());
        Set<String> subtitles = lang.keySet().stream().filter(k -> k.startsWith("random_event.desc."))
                .map(lang::get).collect(Collectors.toSet());
        assertFalse(TestHost.titles(player).isEmpty());
        assertTrue(titles.containsAll(TestHost.titles(player)), TestHost.titles(player).toString());
        assertFalse(TestHost.subtitles(player).isEmpty());
        assertTrue(subtitles.containsAll(TestHost.subtitles(player)), TestHost.subtitles(player).toString());

        // Boss-bar packets with an empty name are skipped; the rest must have names.
        List<String> bars = player.connection.getReceived().stream().filter(p -> p instanceof ClientboundBossEventPacket)
                .map(p -> ((ClientboundBossEventPacket) p).name().getString()).filter(n -> !n.isEmpty()).toList();
        assertFalse(bars.isEmpty());
        for (String name : bars) {
            // The digits are pulled out of each name and put back into the bossbar_with_time
            // template, which must give the same name again.
            assertEquals(String.format(lang.get("random_event.bossbar_with_time"), name.replaceAll("\\D", "")), name);
        }
    }
}
