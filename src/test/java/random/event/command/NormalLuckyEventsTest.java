/*
 * Tests the normal and lucky random events end to end on a TestHost server. Each test joins a
 * player and starts events through "/randomevent" commands or by writing them into
 * RandomEventSavedData. It then advances ticks and checks blocks, entities, health and the
 * player's saved event names. The helpers below read block states, collect the level's entities by
 * class, place entities, and read the saved names, where a "lucky_" prefix marks a lucky event.
 * The last two tests change the shared ModConfig instance that drives the round scheduler, and
 * restore it in finally so later tests see the values they started with.
 */
package random.event.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.animal.chicken.Chicken;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import random.event.RandomEventSavedData;
import random.event.TestHost;
import random.event.config.ModConfig;

class NormalLuckyEventsTest {

    /**
     * True when the block state at the given coordinates is of the given block; a new BlockPos is
     * built on each call.
     */
    private static boolean is(ServerLevel level, int x, int y, int z, Block block) {
        return level.getBlockState(new BlockPos(x, y, z)).is(block);
    }

    /**
     * Scans every entity in the level, not only those near the player, and keeps instances of the
     * class (subclasses included) cast to it; the list is a snapshot taken at the moment of the
     * call.
     */
    private static <T extends Entity> List<T> all(ServerLevel level, Class<T> type) {
        return level.getAllEntities().stream().filter(type::isInstance).map(type::cast).toList();
    }

    /**
     * The position is set before addFreshEntity so the entity enters the level at its final place;
     * the same entity is returned so the test keeps a handle on it.
     */
    private static <T extends Entity> T spawn(ServerLevel level, T entity, double x, double y, double z) {
        entity.setPos(x, y, z);
        level.addFreshEntity(entity);
        return entity;
    }

    /**
     * Reads the player's event names from the server's saved data, keyed by UUID; as the
     * assertions below show, normal events are stored bare and lucky ones as "lucky_" plus their
     * name.
     */
    private static Set<String> events(TestHost host, ServerPlayer player) {
        return RandomEventSavedData.get(host.server).getEvents(player.getUUID());
    }

    /**
     * Counts the saved names without the "lucky_" prefix, i.e. the normal events;
     * {"lucky_explosion_flowers", "magma_block"} gives 1.
     */
    private static long normalCount(TestHost host, ServerPlayer player) {
        return events(host, player).stream().filter(e -> !e.startsWith("lucky_")).count();
    }

    /** Switches the system on as the player, with one-second rounds. */
    private static void startRounds(TestHost host, ServerPlayer player) {
        assertEquals(1, host.run(player, "/randomevent random start"));
        // With one-second rounds, each host.tick(20) in the tests that follow covers exactly one
        // round.
        assertEquals(1, host.run(player, "/randomevent random time set 1"));
    }

    @Test
    void blockEventsReshapeTheWorldAroundThePlayer(@TempDir Path world) {
        TestHost host = new TestHost(world);
        ServerPlayer p = host.joinOp("Bricks");
        ServerLevel level = p.level();
        // Sixteen leaves at x = -8..7 give leaf_to_creeper a known amount to remove, which the
        // creeper count below turns into 2.
        for (int x = -8; x < 8; x++) {
            level.setBlock(new BlockPos(x, 65, 3), Blocks.OAK_LEAVES.defaultBlockState(), 3);
        }
        // This leaf at z = 17 sits just past the 16-block reach and must survive.
        level.setBlock(new BlockPos(0, 65, 17), Blocks.OAK_LEAVES.defaultBlockState(), 3);
        level.setBlock(new BlockPos(3, 64, 3), Blocks.LAVA.defaultBlockState(), 3);
        level.setBlock(new BlockPos(9, 64, 0), Blocks.LAVA.defaultBlockState(), 3);
        // Deepslate below the player checks that stone_to_gold converts more than plain stone.
        level.setBlock(new BlockPos(2, 60, 2), Blocks.DEEPSLATE.defaultBlockState(), 3);
        // All three events are started before a single tick, so that one tick applies them
        // together.
        for (String event : List.of("leaf_to_creeper", "lava_to_magma", "stone_to_gold")) {
            assertEquals(1, host.run(p, "/randomevent normal " + event + " start Bricks"));
        }
        host.tick(1);

        for (int x = -8; x < 8; x++) {
            assertTrue(is(level, x, 65, 3, Blocks.AIR));
        }
        assertTrue(is(level, 0, 65, 17, Blocks.OAK_LEAVES), "leaves beyond 16 blocks stay");
        assertEquals(2, all(level, Creeper.class).size(), "a creeper for every 8 leaves");
        assertTrue(is(level, 3, 64, 3, Blocks.MAGMA_BLOCK));
        assertTrue(is(level, 9, 64, 0, Blocks.LAVA), "lava beyond 8 blocks stays");
        // These corners bound the converted stone: 8 blocks out in x and z and down to y 56 turn
        // to gold, while x = 9 and y = 55 stay stone.
        assertTrue(is(level, 0, 63, 0, Blocks.GOLD_BLOCK));
        assertTrue(is(level, 8, 56, -8, Blocks.GOLD_BLOCK));
        assertTrue(is(level, 2, 60, 2, Blocks.GOLD_BLOCK), "deepslate turns to gold too");
        assertTrue(is(level, 9, 63, 0, Blocks.STONE));
        assertTrue(is(level, 0, 55, 0, Blocks.STONE));

        // Started from the console, magma_block then replaces the gold directly under the player,
        // so a later event overwrites an earlier event's blocks.
        assertEquals(1, host.console("/randomevent normal magma_block start Bricks"));
        host.tick(1);
        assertTrue(is(level, 0, 63, 0, Blocks.MAGMA_BLOCK));
    }

    @Test
    void randomBlockItemDropsItsItemEverySecondOnItsBlock(@TempDir Path world) {
        TestHost host = new TestHost(world);
        ServerPlayer p = host.joinOp("Miner");
        ServerLevel level = p.level();
        assertEquals(1, host.run(p, "/randomevent normal random_block_item start Miner"));
        // The event's randomly chosen block and item are read back, so the test can place exactly
        // that block under the player.
        NormalCommands.RandomBlockItemData data = NormalCommands.getRandomBlockItemData(p.getUUID());
        level.setBlock(new BlockPos(0, 63, 0), data.block.defaultBlockState(), 3);

        // 21 ticks are enough for two of the once-a-second drops, so exactly two matching items
        // lie on the ground.
        host.tick(21);
        assertEquals(2, all(level, ItemEntity.class).stream().filter(i -> i.getItem().is(data.item)).count());

        // Swapping in a gold block and waiting two more seconds must leave the count at 2, so
        // drops depend on the chosen block being there.
        level.setBlock(new BlockPos(0, 63, 0), Blocks.GOLD_BLOCK.defaultBlockState(), 3);
        host.tick(40);
        assertEquals(2, all(level, ItemEntity.class).size(), "nothing drops off the block");

        // after a restart the saved event has no block and item yet: it gets new ones and drops again
        ServerPlayer q = host.join("Reloaded");
        // The second player stands far from the first, so its drops can be told apart by x > 40.
        q.teleportTo(50.5, 64, 50.5);
        // Writing the event straight into saved data, with no command, matches a loaded save that
        // has no block and item picked in memory.
        RandomEventSavedData.get(host.server).addEvent(q.getUUID(), "random_block_item");
        host.tick(1);
        // Reading the data after one tick shows that the tick itself assigned the new block and
        // item.
        NormalCommands.RandomBlockItemData again = NormalCommands.getRandomBlockItemData(q.getUUID());
        level.setBlock(new BlockPos(50, 63, 50), again.block.defaultBlockState(), 3);
        host.tick(20);
        assertTrue(all(level, ItemEntity.class).stream().anyMatch(i -> i.getItem().is(again.item) && i.getX() > 40));
    }

    @Test
    void entityEventsTransformAndRenameNearbyMobs(@TempDir Path world) {
        TestHost host = new TestHost(world);
        ServerPlayer p = host.joinOp("Herder");
        ServerLevel level = p.level();
        // One creeper stands within 20 blocks of the player and one at x = 30 outside it; two
        // chickens test that animals are left alone.
        spawn(level, EntityTypes.CREEPER.create(level, EntitySpawnReason.COMMAND), 5, 64, 5);
        Creeper far = spawn(level, EntityTypes.CREEPER.create(level, EntitySpawnReason.COMMAND), 30, 64, 0);
        Chicken chicken = spawn(level, EntityTypes.CHICKEN.create(level, EntitySpawnReason.COMMAND), -3, 64, 0);
        Chicken named = spawn(level, EntityTypes.CHICKEN.create(level, EntitySpawnReason.COMMAND), -3, 64, 3);
        // A chicken with its own name checks that invert_entities restores the name it overwrote.
        named.setCustomName(Component.literal("Clucky"));

        assertEquals(1, host.run(p, "/randomevent normal zombie_transform start Herder"));
        host.tick(1);
        // Comparing with List.of(far) proves that the near creeper is gone and only the distant
        // one is left.
        assertEquals(List.of(far), all(level, Creeper.class), "only the creeper within 20 blocks goes");
        List<Zombie> zombies = all(level, Zombie.class);
        assertEquals(1, zombies.size());
        // The replacement is a baby zombie standing where the creeper was (x = 5.0).
        assertTrue(zombies.get(0).isBaby());
        assertEquals(5.0, zombies.get(0).getX());
        assertTrue(chicken.isAlive(), "animals are not monsters");
        assertEquals(1, host.run(p, "/randomevent normal zombie_transform stop Herder"));

        assertEquals(1, host.run(p, "/randomevent normal invert_entities start Herder"));
        // The rename shows without any tick, so mobs already present are renamed when the command
        // runs.
        assertEquals("Dinnerbone", chicken.getCustomName().getString());
        // A chicken spawned after the start is renamed on the next tick, as is the zombie made by
        // the previous event.
        Chicken late = spawn(level, EntityTypes.CHICKEN.create(level, EntitySpawnReason.COMMAND), 3, 64, 0);
        host.tick(1);
        assertEquals("Dinnerbone", late.getCustomName().getString());
        assertEquals("Dinnerbone", zombies.get(0).getCustomName().getString());
        assertNull(p.getCustomName(), "players are not renamed");
        assertNull(far.getCustomName());
        assertEquals("Dinnerbone", named.getCustomName().getString());

        // The late chicken is moved 60 blocks away before stopping, yet its name is still cleared,
        // so stop reaches every renamed mob regardless of distance.
        late.teleportTo(60, 64, 0);
        assertEquals(1, host.run(p, "/randomevent normal invert_entities stop Herder"));
        assertEquals("Clucky", named.getCustomName().getString(), "a mob's own name comes back");
        assertNull(chicken.getCustomName());
        assertNull(late.getCustomName());
        assertNull(zombies.get(0).getCustomName());
    }

    @Test
    void damageEventsHurtInWaterAndHealInFire(@TempDir Path world) {
        TestHost host = new TestHost(world);
        ServerPlayer p = host.joinOp("Diver");
        assertEquals(1, host.run(p, "/randomevent normal water_damage start Diver"));
        assertEquals(1, host.run(p, "/randomevent normal fire_heal start Diver"));
        // Water is placed in the player's own block; 20 ticks in it cost exactly one point, 20.0
        // to 19.0.
        p.level().setBlock(p.blockPosition(), Blocks.WATER.defaultBlockState(), 3);
        host.tick(20);
        assertEquals(19.0F, p.getHealth());
        p.level().setBlock(p.blockPosition(), Blocks.AIR.defaultBlockState(), 3);
        host.tick(20);
        assertEquals(19.0F, p.getHealth(), "no damage out of water");

        p.setHealth(10);
        // hurt returns false for fire and the 4 points are added instead, 10 to 14.
        assertFalse(p.hurt(p.damageSources().inFire(), 4));
        assertEquals(14.0F, p.getHealth());
        // Fall damage is not intercepted: 14 - 4 = 10.
        assertTrue(p.hurt(p.damageSources().fall(), 4), "other damage still hurts");
        assertEquals(10.0F, p.getHealth());
    }

    @Test
    void randomDropReplacesTheBrokenBlocksDrop(@TempDir Path world) {
        TestHost host = new TestHost(world);
        ServerPlayer p = host.joinOp("Digger");
        assertEquals(1, host.run(p, "/randomevent normal random_drop start Digger"));
        BlockPos pos = new BlockPos(2, 63, 2);
        // destroyBlock breaks the block as a player would, so the event's drop handling runs.
        p.destroyBlock(pos);
        assertTrue(p.level().getBlockState(pos).isAir());
        List<ItemEntity> items = all(p.level(), ItemEntity.class);
        assertEquals(1, items.size());
        assertFalse(items.get(0).getItem().isEmpty());
        // The single replacement drop spawns at the block's centre, 2 + 0.5 = 2.5.
        assertEquals(2.5, items.get(0).getX());
    }

    @Test
    void gravityReverseLiftsThePlayerUntilStopped(@TempDir Path world) {
        TestHost host = new TestHost(world);
        ServerPlayer p = host.joinOp("Floater");
        assertEquals(1, host.run(p, "/randomevent normal gravity_reverse start Floater"));
        // No-gravity is set as soon as the command runs, before any tick.
        assertTrue(p.isNoGravity());
        host.tick(1);
        // After one tick the player moves up at exactly 0.20 blocks per tick.
        assertEquals(0.20, p.getDeltaMovement().y);
        // Stopping clears no-gravity and zeroes the vertical speed, so the player is not left
        // drifting.
        assertEquals(1, host.console("/randomevent normal gravity_reverse stop Floater"));
        assertFalse(p.isNoGravity());
        assertEquals(0.0, p.getDeltaMovement().y);
    }

    @Test
    void shieldGuardBlocksDamageFromTheShieldsSide(@TempDir Path world) {
        TestHost host = new TestHost(world);
        ServerPlayer p = host.joinOp("Knight");
        ServerLevel level = p.level();
        assertEquals(1, host.run(p, "/randomevent normal shield_guard start Knight"));
        // Five ticks give the event time to place its shields.
        host.tick(5);
        List<ArmorStand> shields = all(level, ArmorStand.class);
        assertEquals(4, shields.size());
        for (ArmorStand shield : shields) {
            assertTrue(shield.getItemBySlot(EquipmentSlot.OFFHAND).is(Items.SHIELD));
            double dx = shield.getX() - p.getX();
            double dz = shield.getZ() - p.getZ();
            // Every stand must lie 1.8 blocks from the player horizontally, within 1e-4.
            assertEquals(1.8, Math.sqrt(dx * dx + dz * dz), 1e-4, "shields circle the player");
        }

        Zombie attacker = EntityTypes.ZOMBIE.create(level, EntitySpawnReason.COMMAND);
        // An attacker standing exactly on a shield's position is blocked and health stays at 20.
        ArmorStand shield = shields.get(2);
        attacker.setPos(shield.getX(), shield.getY(), shield.getZ());
        assertFalse(p.hurt(p.damageSources().entityHit(attacker), 4));
        assertEquals(20.0F, p.getHealth());
        // straight above is more than 60 degrees away from every shield
        attacker.setPos(p.getX(), p.getY() + 3, p.getZ());
        assertTrue(p.hurt(p.damageSources().entityHit(attacker), 4));
        // Unblocked, the 4 points land: 20 - 4 = 16.
        assertEquals(16.0F, p.getHealth());

        assertEquals(1, host.run(p, "/randomevent normal shield_guard stop Knight"));
        // Stop removes all armor stands, including the one the test still holds.
        assertTrue(all(level, ArmorStand.class).isEmpty());
        assertFalse(shield.isAlive());
        attacker.setPos(shield.getX(), shield.getY(), shield.getZ());
        assertTrue(p.hurt(p.damageSources().entityHit(attacker), 4), "no shield, no block");

        // after a restart the saved event has no shields: they come back when the player joins
        host.server.getPlayerList().remove(p);
        RandomEventSavedData.get(host.server).addEvent(p.getUUID(), "shield_guard");
        ServerPlayer back = host.join("Knight");
        host.tick(1);
        assertEquals(4, all(level, ArmorStand.class).size());
        // Any of the recreated shields blocks, so the four are restored in working order.
        shield = all(level, ArmorStand.class).get(0);
        attacker.setPos(shield.getX(), shield.getY(), shield.getZ());
        assertFalse(back.hurt(back.damageSources().entityHit(attacker), 4));
    }

    @Test
    void startTwiceStopWhenNotRunningAndOtherActionsAreRefused(@TempDir Path world) {
        TestHost host = new TestHost(world);
        // The player joins without operator rights.
        ServerPlayer p = host.join("Rita");
        for (String kind : List.of("normal magma_block", "lucky milk_bucket")) {
            // Both a normal and a lucky start are refused for a non-operator, and nothing is
            // saved.
            assertEquals(0, host.run(p, "/randomevent " + kind + " start Rita"), "only an operator may start it");
        }
        assertTrue(events(host, p).isEmpty());
        host.console("/op Rita");
        for (String kind : List.of("normal magma_block", "lucky milk_bucket")) {
            // Stopping an event that is not running returns 0, as does the pause action, and
            // neither leaves anything in saved data.
            assertEquals(0, host.console("/randomevent " + kind + " stop Rita"));
            assertEquals(0, host.run(p, "/randomevent " + kind + " pause Rita"));
            assertTrue(events(host, p).isEmpty());
            assertEquals(1, host.run(p, "/randomevent " + kind + " start Rita"));
            // A second start while running returns 0, and only the first stop returns 1, so start
            // and stop each succeed once per run.
            assertEquals(0, host.run(p, "/randomevent " + kind + " start Rita"));
            assertEquals(1, host.console("/randomevent " + kind + " stop Rita"));
            assertEquals(0, host.console("/randomevent " + kind + " stop Rita"));
        }
        assertTrue(events(host, p).isEmpty());
    }

    @Test
    void luckyEventsStartedByCommandActOnTheirListeners(@TempDir Path world) {
        TestHost host = new TestHost(world);
        ServerPlayer p = host.joinOp("Lucky");
        ServerLevel level = p.level();
        // A chicken is the milking target; before the event a bucket used on it stays a plain
        // bucket.
        Chicken cow = spawn(level, EntityTypes.CHICKEN.create(level, EntitySpawnReason.COMMAND), 1, 64, 0);
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.BUCKET));
        p.interactOn(cow, InteractionHand.MAIN_HAND);
        assertTrue(p.getMainHandItem().is(Items.BUCKET), "no milk before the event");
        for (String event : List.of("milk_bucket", "auto_water", "explosion_flowers")) {
            assertEquals(1, host.run(p, "/randomevent lucky " + event + " start Lucky"));
        }

        // With milk_bucket running, the same interaction turns the bucket into a milk bucket.
        p.interactOn(cow, InteractionHand.MAIN_HAND);
        assertTrue(p.getMainHandItem().is(Items.MILK_BUCKET));

        // Fall damage is refused while auto_water runs, and explosion damage while
        // explosion_flowers runs; health stays at 20.
        assertFalse(p.hurt(p.damageSources().fall(), 6));
        assertFalse(p.hurt(p.damageSources().explosion(null), 6));
        assertEquals(20.0F, p.getHealth());
        // The landing water appears at 0,64,0 at once, survives one tick and is gone after the
        // second.
        assertTrue(is(level, 0, 64, 0, Blocks.WATER));
        host.tick(1);
        assertTrue(is(level, 0, 64, 0, Blocks.WATER));
        host.tick(1);
        assertTrue(is(level, 0, 64, 0, Blocks.AIR), "the landing water is gone after two ticks");

        assertEquals(1, host.console("/randomevent lucky explosion_flowers stop Lucky"));
        // Once explosion_flowers is stopped, the same explosion hurts: 20 - 6 = 14.
        assertTrue(p.hurt(p.damageSources().explosion(null), 6));
        assertEquals(14.0F, p.getHealth());
    }

    @Test
    void aSwitchedOffLuckyEventIsNeverGiven(@TempDir Path world) {
        // The fields and switches changed below are saved first so finally can put them back.
        ModConfig config = ModConfig.HANDLER.instance();
        String sequence = config.typeSequence;
        double chance = config.luckyTriggerChance;
        Map<String, Boolean> lucky = config.enabled.lucky;
        Boolean milk = lucky.get("milk_bucket");
        Boolean water = lucky.get("auto_water");
        try {
            // The sequence and a lucky chance of 1.0 fix each round's outcome, and with
            // milk_bucket and auto_water off, explosion_flowers is the only lucky event left on.
            config.typeSequence = "1";
            config.luckyTriggerChance = 1.0;
            lucky.put("milk_bucket", false);
            lucky.put("auto_water", false);
            TestHost host = new TestHost(world);
            ServerPlayer p = host.join("Clover2");
            // startRounds succeeds here for a player who was never made an operator.
            startRounds(host, p);
            host.tick(20);
            // with the chance at 1.0 a normal turn gives the only lucky event switched on instead
            assertEquals(Set.of("lucky_explosion_flowers"), events(host, p));
            assertTrue(TestHost.titles(p).stream().anyMatch(t -> t.startsWith("Lucky Event:")), "" + TestHost.titles(p));
            // Over four more rounds the switched-off lucky events never appear, and exactly one
            // normal event is present each time.
            for (int round = 0; round < 4; round++) {
                host.tick(20);
                Set<String> events = events(host, p);
                assertFalse(events.contains("lucky_milk_bucket") || events.contains("lucky_auto_water"), "" + events);
                assertEquals(1, normalCount(host, p), "a normal event comes once the lucky one is used: " + events);
            }
        } finally {
            config.typeSequence = sequence;
            config.luckyTriggerChance = chance;
            lucky.put("milk_bucket", milk);
            lucky.put("auto_water", water);
        }
    }

    @Test
    void aNormalTurnStopsThePreviousNormalEvent(@TempDir Path world) {
        ModConfig config = ModConfig.HANDLER.instance();
        String sequence = config.typeSequence;
        double chance = config.luckyTriggerChance;
        try {
            config.typeSequence = "1";
            // A lucky chance of 0.0 means no round is replaced by a lucky event.
            config.luckyTriggerChance = 0.0;
            TestHost host = new TestHost(world);
            ServerPlayer p = host.join("Turner");
            startRounds(host, p);
            host.tick(20);
            // The first round's event set is kept as a string to compare with the next round's.
            String first = events(host, p).toString();
            assertEquals(1, normalCount(host, p), first);
            host.tick(20);
            assertEquals(1, normalCount(host, p), first + " then " + events(host, p));
            // The next round still holds one normal event but a different set, so the new event
            // replaced the previous one instead of adding to it.
            assertFalse(events(host, p).toString().equals(first), "a new event came");
        } finally {
            config.typeSequence = sequence;
            config.luckyTriggerChance = chance;
        }
    }
}
