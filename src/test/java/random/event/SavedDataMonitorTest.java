/*
 * Checks that the random system's state and each player's events survive a server restart on the
 * same world folder. It also checks that the monitor trigger mode gives the starter kit, a random
 * enchantment and a trip to spawn only to players who meet its conditions, and that life steal
 * heals the attacker. The monitor tests run inside inMonitorMode, which changes the shared
 * ModConfig instance for the test body and restores it in a finally block. Rounds are driven by a
 * 1-second cycle and 20 ticks per round, and results are read from inventories, positions and the
 * titles each player received.
 */
package random.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import random.event.config.ModConfig;
import random.event.config.TriggerMode;

class SavedDataMonitorTest {
    /**
     * Exact title texts the monitors send; tests look for them among a player's received titles.
     */
    private static final String STARTER_KIT = "Emergency Monitor: Starter Kit";
    private static final String RANDOM_ENCHANT = "Emergency Monitor: Random Enchant";
    private static final String BACK_TO_SPAWN = "Emergency Monitor: Back to Spawn";

    @Test
    void stateAndPlayerEventsSurviveARestart(@TempDir Path world, @TempDir Path otherWorld) throws IOException {
        TestHost a = new TestHost(world);
        ServerPlayer sam = a.joinOp("Sam");
        assertEquals(1, a.run(sam, "/randomevent random start"));
        assertEquals(1, a.run(sam, "/randomevent random time set 30"));
        // Five ticks into the 600-tick cycle leave 595, the value expected after the reload.
        a.tick(5);
        // Both events are started by player name and must be found again by that player's UUID
        // after the restart.
        assertEquals(1, a.run(sam, "/randomevent normal gravity_reverse start Sam"));
        assertEquals(1, a.run(sam, "/randomevent lucky milk_bucket start Sam"));
        a.server.stopServer();
        // Some file whose name begins with random_event_data must exist under the world folder
        // once the server stops.
        try (Stream<Path> files = Files.walk(world)) {
            assertTrue(files.anyMatch(f -> f.getFileName().toString().startsWith("random_event_data")));
        }

        // another world in between leaves the system off, so what follows can only come from the saved file
        new TestHost(otherWorld);
        // The system is one instance shared by every host in the JVM, so it is read once and
        // checked across hosts.
        RandomEventSystem system = RandomEventSystem.getInstance();
        assertFalse(system.isEnabled());

        TestHost b = new TestHost(world);
        RandomEventSavedData data = RandomEventSavedData.get(b.server);
        // Loading the first world again turns the system back on from what was saved.
        assertTrue(system.isEnabled());
        assertTrue(data.isEnabled());
        assertEquals(30, system.getTotalSeconds());
        assertEquals(595, data.getRemainingTicks());
        // 595 ticks / 20 = 29.75, reported as 29 whole seconds.
        assertEquals(29, system.getRemainingSeconds());
        // On rejoining, Sam gets his saved gravity effect back and is active again without a join
        // command.
        ServerPlayer back = b.join("Sam");
        assertTrue(back.isNoGravity());
        assertTrue(system.isPlayerActive(back));
        assertTrue(data.hasEvent(back.getUUID(), "gravity_reverse"));
        assertTrue(data.hasEvent(back.getUUID(), "lucky_milk_bucket"));
    }

    @Test
    void monitorsGiveNewbiePackageAndEnchantOnlyToPlayersLackingThem(@TempDir Path world) {
        inMonitorMode(() -> {
            TestHost host = new TestHost(world);
            ServerPlayer nora = host.join("Nora");
            // many swords, so that at least one takes an enchantment whatever the random picks
            for (int i = 0; i < 12; i++) {
                nora.addItem(new ItemStack(Items.DIAMOND_SWORD));
            }
            // A 1-second cycle makes every 20 ticks one round.
            assertEquals(1, host.run(nora, "/randomevent random start"));
            assertEquals(1, host.run(nora, "/randomevent random time set 1"));
            // Iris joins while the system is on, so she is active from the start.
            ServerPlayer iris = host.join("Iris");
            // Iris carries an enchanted sword in her main hand and an iron ingot, and the
            // assertions below expect these to keep both monitors off her.
            ItemStack enchanted = new ItemStack(Items.DIAMOND_SWORD);
            // Any registered enchantment at level 1 will do; findFirst takes the first one listed.
            enchanted.enchant(host.server.registryAccess().lookup(Registries.ENCHANTMENT).orElseThrow()
                    .listElements().findFirst().orElseThrow(), 1);
            iris.setItemSlot(EquipmentSlot.MAINHAND, enchanted);
            iris.addItem(new ItemStack(Items.IRON_INGOT));

            // Runs at least 20 rounds so Iris has had many chances to be given something, and at
            // most 200 so a failing run still ends; it stops early once Nora has both the kit and
            // an enchanted item.
            for (int round = 0; round < 200 && !(round >= 20 && hasNewbiePackage(nora) && enchantedCount(nora) > 0);
                    round++) {
                host.tick(20);
            }
            assertTrue(hasNewbiePackage(nora));
            assertTrue(TestHost.titles(nora).contains(STARTER_KIT));
            assertTrue(enchantedCount(nora) > 0);
            assertTrue(TestHost.titles(nora).contains(RANDOM_ENCHANT));

            // Iris got no kit pieces and no bread, and still has only her own single enchanted
            // slot.
            assertEquals(0, count(iris, Items.IRON_HELMET) + count(iris, Items.BREAD));
            assertEquals(1, enchantedCount(iris));
            assertFalse(TestHost.titles(iris).contains(STARTER_KIT));
            assertFalse(TestHost.titles(iris).contains(RANDOM_ENCHANT));
        });
    }

    @Test
    void newbiePackageComesBackOnlyAfterTheCooldown(@TempDir Path world) {
        inMonitorMode(() -> {
            TestHost host = new TestHost(world);
            ServerPlayer ned = host.join("Ned");
            assertEquals(1, host.run(ned, "/randomevent random start"));
            assertEquals(1, host.run(ned, "/randomevent random time set 1"));
            // Rounds in which a new starter-kit title arrived.
            List<Integer> kitRounds = new ArrayList<>();
            for (int round = 1; round <= 300 && kitRounds.size() < 2; round++) {
                host.tick(20);
                // A title count above the number of rounds already recorded means a kit came this
                // round.
                if (Collections.frequency(TestHost.titles(ned), STARTER_KIT) > kitRounds.size()) {
                    kitRounds.add(round);
                    // he loses all his items, the kit's iron with them
                    assertEquals(1, host.console("/randomevent emergency drop_all Ned"));
                }
            }
            assertEquals(2, kitRounds.size());
            // The second kit must come more than 6 rounds after the first, matching the cooldown
            // set in inMonitorMode.
            assertTrue(kitRounds.get(1) - kitRounds.get(0) > 6, kitRounds.toString());
        });
    }

    @Test
    void spawnTpWaitsTenRoundsWithoutDeath(@TempDir Path world) {
        inMonitorMode(() -> {
            TestHost host = new TestHost(world);
            ServerPlayer tom = host.join("Tom");
            assertEquals(1, host.run(tom, "/randomevent random start"));
            assertEquals(1, host.run(tom, "/randomevent random time set 1"));
            // Far from spawn, so any teleport shows up as a change in x.
            tom.teleportTo(100, 64, 100);
            for (int round = 1; round <= 9; round++) {
                host.tick(20);
                assertEquals(100, tom.getX(), "teleported in round " + round);
            }
            // 100 fall damage kills Tom, which must restart the ten-round wait.
            tom.hurt(tom.damageSources().fall(), 100);
            for (int round = 1; round <= 9; round++) {
                host.tick(20);
                assertEquals(100, tom.getX(), "teleported in round " + round + " after the death");
            }
            // Ticks until the teleport happens, with a limit of 200 rounds.
            for (int round = 0; round < 200 && tom.getX() == 100; round++) {
                host.tick(20);
            }
            // The world spawn, at the center of block 0, 64, 0.
            assertEquals(List.of(0.5, 64.0, 0.5), List.of(tom.getX(), tom.getY(), tom.getZ()));
            assertTrue(TestHost.titles(tom).contains(BACK_TO_SPAWN));
        });
    }

    @Test
    void lifeStealHealsTheAttackerBy30Percent(@TempDir Path world) {
        TestHost host = new TestHost(world);
        ServerPlayer leech = host.join("Leech");
        ServerPlayer plain = host.join("Plain");
        // Life steal at amplifier 0 for 1200 ticks, in the default trigger mode.
        leech.addEffect(new MobEffectInstance(RandomEvent.LIFE_STEAL, 1200, 0, false, true, true));
        Zombie zombie = EntityTypes.ZOMBIE.create(host.server.overworld(), EntitySpawnReason.COMMAND);
        host.server.overworld().addFreshEntity(zombie);
        leech.setHealth(10);
        plain.setHealth(10);

        // Leech deals 10 damage, and 30 percent of it comes back: 10 + 3 = 13.
        zombie.hurt(zombie.damageSources().entityHit(leech), 10);
        assertEquals(13, leech.getHealth(), 1e-4);
        // Plain has no life steal, so his health stays at 10.
        zombie.hurt(zombie.damageSources().entityHit(plain), 5);
        assertEquals(10, plain.getHealth(), 1e-4);
    }

    /**
     * Every test shares one config instance, so the three changed fields are saved first and put
     * back even when the test body throws.
     */
    private static void inMonitorMode(Runnable test) {
        ModConfig config = ModConfig.HANDLER.instance();
        TriggerMode mode = config.triggerMode;
        String sequence = config.typeSequence;
        int cooldown = config.monitorCooldownRounds;
        config.triggerMode = TriggerMode.MONITOR;
        // Six rounds must pass before a monitor repeats its gift to the same player.
        config.monitorCooldownRounds = 6;
        // 9 names no event type, so only the monitors act on the players
        config.typeSequence = "9";
        try {
            test.run();
        } finally {
            config.triggerMode = mode;
            config.typeSequence = sequence;
            config.monitorCooldownRounds = cooldown;
        }
    }

    /**
     * Every slot index the inventory reports; the helpers below walk these.
     */
    private static IntStream slots(ServerPlayer player) {
        return IntStream.range(0, player.getInventory().getContainerSize());
    }

    /**
     * Total number of items of that kind, summing stack sizes over all slots.
     */
    private static int count(ServerPlayer player, Item item) {
        return slots(player).mapToObj(i -> player.getInventory().getItem(i))
                .filter(s -> s.getItem() == item).mapToInt(ItemStack::getCount).sum();
    }

    /**
     * Number of slots holding an enchanted stack, not the number of enchantments.
     */
    private static long enchantedCount(ServerPlayer player) {
        return slots(player).filter(i -> player.getInventory().getItem(i).isEnchanted()).count();
    }

    /**
     * True only for exactly one of each iron armor piece and the iron sword plus exactly 64 bread,
     * so a second kit makes it false.
     */
    private static boolean hasNewbiePackage(ServerPlayer player) {
        return Stream.of(Items.IRON_HELMET, Items.IRON_CHESTPLATE, Items.IRON_LEGGINGS, Items.IRON_BOOTS,
                Items.IRON_SWORD).allMatch(item -> count(player, item) == 1) && count(player, Items.BREAD) == 64;
    }
}
