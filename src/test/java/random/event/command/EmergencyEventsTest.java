/*
 * Runs each emergency event through its /randomevent emergency subcommand on a TestHost server and
 * checks what it leaves behind. That means entities spawned near the player, new positions and
 * dimensions, reshaped blocks, changed inventories and effects, refusals, and how long the golem
 * guards last. Spawning events go through spawn, which compares the level's entity list before and
 * after the console command, so each event's additions stand apart from earlier ones in the same
 * world. spawns builds on it and also demands an exact count of one class. The last test has the
 * random system's own turn run an event, changing the shared ModConfig and restoring it
 * afterwards.
 */
package random.event.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.chicken.Chicken;
import net.minecraft.world.entity.animal.equine.ZombieHorse;
import net.minecraft.world.entity.animal.golem.CopperGolem;
import net.minecraft.world.entity.animal.golem.IronGolem;
import net.minecraft.world.entity.animal.happyghast.HappyGhast;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.monster.Phantom;
import net.minecraft.world.entity.monster.Vex;
import net.minecraft.world.entity.monster.cubemob.Slime;
import net.minecraft.world.entity.monster.cubemob.SulfurCube;
import net.minecraft.world.entity.monster.illager.Illusioner;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.projectile.arrow.Arrow;
import net.minecraft.world.entity.projectile.hurtingprojectile.windcharge.WindCharge;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.LevelData;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import random.event.TestHost;
import random.event.config.ModConfig;

class EmergencyEventsTest {

    /** Runs the event on the player as the console types it; returns what it added to the player's level. */
    private static List<Entity> spawn(TestHost host, ServerPlayer p, String event) {
        // Snapshot taken before the command; whatever is present afterwards but not here came from
        // the event.
        List<Entity> before = new ArrayList<>(p.level().getAllEntities());
        assertEquals(1, host.console("/randomevent emergency " + event + " " + p.getName().getString()), event);
        List<Entity> added = new ArrayList<>(p.level().getAllEntities());
        added.removeAll(before);
        // Every added entity must lie within 20 blocks of the player along x and z; y is not
        // checked, so things falling from above still pass.
        for (Entity e : added) {
            assertTrue(Math.abs(e.getX() - p.getX()) < 20 && Math.abs(e.getZ() - p.getZ()) < 20, event);
        }
        return added;
    }

    private static <T> List<T> spawns(TestHost host, ServerPlayer p, String event, Class<T> type, int count) {
        // Keeps only entities of the given class, so mounts or other extras from the same event
        // are not counted.
        List<T> found = spawn(host, p, event).stream().filter(type::isInstance).map(type::cast).toList();
        assertEquals(count, found.size(), event);
        return found;
    }

    /**
     * Exact position check that allows only floating-point noise.
     */
    private static void assertAt(Entity e, double x, double y, double z) {
        assertEquals(x, e.getX(), 1e-9);
        assertEquals(y, e.getY(), 1e-9);
        assertEquals(z, e.getZ(), 1e-9);
    }

    @Test
    void mobEventsSpawnTheirMobsWithTheirSettings(@TempDir Path world) {
        TestHost host = new TestHost(world);
        ServerPlayer p = host.join("Mobber");
        // Far from the origin, so the 20-block check shows the mobs appear around the player
        // rather than around the world spawn.
        p.teleportTo(300.5, 64, -200.5);
        spawns(host, p, "random_mobs", Mob.class, 20);
        // Each of the 50 baby zombies rides a chicken that was itself added to the level; the
        // chickens are filtered out of the count.
        for (Zombie z : spawns(host, p, "chicken_jockeys", Zombie.class, 50)) {
            assertTrue(z.isBaby() && z.getVehicle() instanceof Chicken && p.level().getAllEntities().contains(z.getVehicle()));
        }
        // A single slime of size 16.
        assertEquals(16, spawns(host, p, "giant_slime", Slime.class, 1).get(0).getSize());
        spawns(host, p, "illusioners", Illusioner.class, 3);
        spawns(host, p, "vex", Vex.class, 20);
        // 45 cubes, each of size 2 with an item in its body slot.
        for (SulfurCube cube : spawns(host, p, "sulfur_cube", SulfurCube.class, 45)) {
            assertEquals(2, cube.getSize());
            assertFalse(cube.getItemBySlot(EquipmentSlot.BODY).isEmpty());
        }
        spawns(host, p, "lightning", LightningBolt.class, 20);
        spawns(host, p, "phantom_night", Phantom.class, 25);
        // The phantom event also sets the day time to 13000.
        assertEquals(13000, p.level().getDayTime());
        for (WindCharge charge : spawns(host, p, "wind_charge", WindCharge.class, 32)) {
            // Velocity dotted with the vector to the player is positive, so each charge flies
            // toward him.
            assertTrue(charge.getDeltaMovement().dot(p.position().subtract(charge.position())) > 0);
        }
        spawns(host, p, "happy_ghast", HappyGhast.class, 10);
        // Three zombies riding zombie horses, each holding an iron spear.
        for (Zombie rider : spawns(host, p, "cavalry", Zombie.class, 3)) {
            assertTrue(rider.getVehicle() instanceof ZombieHorse);
            assertTrue(rider.getItemBySlot(EquipmentSlot.MAINHAND).is(Items.IRON_SPEAR));
        }
        for (Mob rabbit : spawns(host, p, "killer_rabbit", Mob.class, 3)) {
            assertSame(EntityTypes.RABBIT, rabbit.getType());
            // Three rabbits, each carrying this exact spawn data.
            assertEquals("{RabbitType:99}", rabbit.getSpawnData());
        }
    }

    @Test
    void rainsAndDropsFallAroundThePlayer(@TempDir Path world) {
        TestHost host = new TestHost(world);
        ServerPlayer p = host.join("Rained");
        p.teleportTo(-500.5, 64, 700.5);
        // Item rains: 20 diamonds and 100 gold ingots; the food and ore drops need only non-empty
        // stacks.
        assertTrue(spawns(host, p, "diamond_rain", ItemEntity.class, 20).stream().allMatch(e -> e.getItem().is(Items.DIAMOND)));
        assertTrue(spawns(host, p, "gold_rain", ItemEntity.class, 100).stream().allMatch(e -> e.getItem().is(Items.GOLD_INGOT)));
        assertTrue(spawns(host, p, "food_drop", ItemEntity.class, 100).stream().noneMatch(e -> e.getItem().isEmpty()));
        assertTrue(spawns(host, p, "ore_rain", ItemEntity.class, 100).stream().noneMatch(e -> e.getItem().isEmpty()));
        // Every arrow is moving downward.
        assertTrue(spawns(host, p, "arrow_rain", Arrow.class, 100).stream().allMatch(a -> a.getDeltaMovement().y < 0));
        spawns(host, p, "experience_rain", ExperienceOrb.class, 600);
        // Anvils and meteors are kept to test the fire rule below.
        List<FallingBlockEntity> anvils = spawns(host, p, "anvils", FallingBlockEntity.class, 70);
        assertTrue(anvils.stream().allMatch(a -> a.getBlockState().is(Blocks.ANVIL)));
        List<FallingBlockEntity> meteors = spawns(host, p, "meteor_rain", FallingBlockEntity.class, 20);
        // Meteors are falling blocks told apart by the custom name meteor.
        assertTrue(meteors.stream().allMatch(m -> "meteor".equals(m.getCustomName().getString())));
        // Ten primed TNT, each with a 20-tick fuse.
        assertTrue(spawns(host, p, "tnt", PrimedTnt.class, 10).stream().allMatch(t -> t.getFuse() == 20));

        // only a meteor's hit sets the player on fire
        assertTrue(p.hurt(p.damageSources().entityHit(anvils.get(0)), 1));
        assertEquals(0, p.getRemainingFireTicks());
        assertTrue(p.hurt(p.damageSources().entityHit(meteors.get(0)), 1));
        // A meteor's hit sets exactly 60 ticks of fire.
        assertEquals(60, p.getRemainingFireTicks());
    }

    @Test
    void movementEventsMoveThePlayer(@TempDir Path world) {
        TestHost host = new TestHost(world);
        ServerPlayer steve = host.join("Steve");
        ServerPlayer alex = host.join("Alex");
        // Both players join at the world spawn 0.5, 64, 0.5; Alex is moved away so the swap can be
        // seen.
        alex.teleportTo(100.5, 70, -50.5);
        assertEquals(1, host.console("/randomevent emergency swap Steve"));
        assertAt(steve, 100.5, 70, -50.5);
        assertAt(alex, 0.5, 64, 0.5);

        // y1000 keeps x and z and sets y to 1000; zero then moves to exactly 0, 0, 0, not to a
        // block center.
        assertEquals(1, host.console("/randomevent emergency y1000 Steve"));
        assertAt(steve, 100.5, 1000, -50.5);
        assertEquals(1, host.console("/randomevent emergency zero Steve"));
        assertAt(steve, 0, 0, 0);

        ServerLevel nether = host.server.getLevel(Level.NETHER);
        // Overworld 80.5, -40.5 divided by 8 gives nether 10.0625, -5.0625, which falls in block
        // 10, -6 inside the box built below.
        steve.teleportTo(80.5, 64, -40.5);
        // a nether ceiling: bedrock at 127 over a layer of rock
        for (int x = 6; x <= 14; x++) {
            for (int z = -10; z <= -2; z++) {
                for (int y = 121; y <= 127; y++) {
                    nether.setBlock(new BlockPos(x, y, z), (y == 127 ? Blocks.BEDROCK : Blocks.STONE).defaultBlockState(), 3);
                }
            }
        }
        assertEquals(1, host.console("/randomevent emergency nether Steve"));
        assertSame(nether, steve.level());
        assertTrue(nether.getAllEntities().contains(steve));
        // The nether position keeps the divided coordinates exactly, with no rounding to a block
        // center.
        assertEquals(80.5 / 8, steve.getX(), 1e-9);
        assertEquals(-40.5 / 8, steve.getZ(), 1e-9);
        BlockPos feet = steve.blockPosition();
        // A solid block under the feet, and air for both the feet and the head.
        assertFalse(nether.getBlockState(feet.below()).isAir());
        assertTrue(nether.getBlockState(feet).isAir() && nether.getBlockState(feet.offset(0, 1, 0)).isAir());
        assertEquals(64, steve.getY(), 1e-9, "on the floor, under the ceiling");
        // Alex is in the overworld, and nobody else is in the nether to swap with
        assertEquals(0, host.console("/randomevent emergency swap Steve"));
        assertAt(alex, 0.5, 64, 0.5);

        // With no respawn point set, spawn_tp goes to the overworld spawn.
        assertEquals(1, host.console("/randomevent emergency spawn_tp Steve"));
        assertSame(host.server.overworld(), steve.level());
        assertAt(steve, 0.5, 64, 0.5);
        // A nether respawn point at block 10, 70, -5 sends the next spawn_tp there, to the block
        // center 10.5, 70, -4.5.
        steve.setRespawnPosition(new ServerPlayer.RespawnConfig(
                new LevelData.RespawnData(Level.NETHER, new BlockPos(10, 70, -5), 0, 0), false), false);
        assertEquals(1, host.console("/randomevent emergency spawn_tp Steve"));
        assertSame(nether, steve.level());
        assertAt(steve, 10.5, 70, -4.5);
    }

    @Test
    void blockEventsReshapeThePlayersSurroundings(@TempDir Path world) {
        TestHost host = new TestHost(world);
        // An operator player, since the emergency commands refuse anyone else.
        ServerPlayer p = host.joinOp("Builder");
        ServerLevel level = p.level();
        p.teleportTo(20.5, 64, 40.5);
        // A block at y 319 checks that the void reaches the top of the column.
        level.setBlock(new BlockPos(20, 319, 40), Blocks.STONE.defaultBlockState(), 3);
        // At 20.5, 40.5 the player stands in the chunk covering x 16 to 31 and z 32 to 47, which
        // must become air from the lowest to the highest y.
        assertEquals(1, host.run(p, "/randomevent emergency chunk_void Builder"));
        for (int x = 16; x < 32; x++) {
            for (int z = 32; z < 48; z++) {
                for (int y = level.getMinY(); y <= level.getMaxY(); y++) {
                    assertTrue(level.getBlockState(new BlockPos(x, y, z)).isAir(), x + " " + y + " " + z);
                }
            }
        }
        // Blocks just outside the chunk, at x 15 and at z 48, stay stone.
        assertTrue(level.getBlockState(new BlockPos(15, 10, 40)).is(Blocks.STONE));
        assertTrue(level.getBlockState(new BlockPos(20, 10, 48)).is(Blocks.STONE));

        p.teleportTo(100.5, 64, 100.5);
        // Cobwebs fill a 7 by 3 by 7 box from the feet layer upward, all but the player's own feet
        // block, and the layers below stay stone.
        assertEquals(1, host.run(p, "/randomevent emergency spider_web Builder"));
        for (int dx = -3; dx <= 3; dx++) {
            for (int dy = -2; dy <= 2; dy++) {
                for (int dz = -3; dz <= 3; dz++) {
                    var state = level.getBlockState(new BlockPos(100 + dx, 64 + dy, 100 + dz));
                    boolean web = dy >= 0 && (dx != 0 || dy != 0 || dz != 0);
                    assertTrue(state.is(web ? Blocks.COBWEB : dy < 0 ? Blocks.STONE : Blocks.AIR));
                }
            }
        }
    }

    @Test
    void inventoryEventsChangeThePlayersItems(@TempDir Path world) {
        TestHost host = new TestHost(world);
        ServerPlayer p = host.joinOp("Packer");
        Inventory inv = p.getInventory();
        // Stacks below their limits, plus one in the offhand.
        inv.setItem(0, new ItemStack(Items.BREAD, 3));
        inv.setItem(1, new ItemStack(Items.ENDER_PEARL, 2));
        inv.setItem(2, new ItemStack(Items.DIAMOND_SWORD));
        inv.setItem(Inventory.SLOT_OFFHAND, new ItemStack(Items.DIAMOND));
        // Each stack grows to its item's maximum: bread to 64, ender pearls to 16, the sword stays
        // at 1, and the diamond goes to 64.
        assertEquals(1, host.run(p, "/randomevent emergency stack_items Packer"));
        assertEquals(List.of(64, 16, 1, 64), List.of(inv.getItem(0).getCount(), inv.getItem(1).getCount(),
                inv.getItem(2).getCount(), inv.getItem(Inventory.SLOT_OFFHAND).getCount()));

        // Each of the four stacks drops as one item entity, and every slot, offhand included, ends
        // up empty.
        List<ItemEntity> dropped = spawns(host, p, "drop_all", ItemEntity.class, 4);
        assertEquals(Set.of(Items.BREAD, Items.ENDER_PEARL, Items.DIAMOND_SWORD, Items.DIAMOND),
                dropped.stream().map(e -> e.getItem().getItem()).collect(Collectors.toSet()));
        for (int i = 0; i < inv.getContainerSize(); i++) {
            assertTrue(inv.getItem(i).isEmpty());
        }

        // The kit fills the first six main slots in order, with bread last at 64.
        assertEquals(1, host.run(p, "/randomevent emergency newbie_package Packer"));
        List<Item> given = new ArrayList<>();
        for (int i = 0; i < 36; i++) {
            if (!inv.getItem(i).isEmpty()) given.add(inv.getItem(i).getItem());
        }
        assertEquals(List.of(Items.IRON_HELMET, Items.IRON_CHESTPLATE, Items.IRON_LEGGINGS, Items.IRON_BOOTS,
                Items.IRON_SWORD, Items.BREAD), given);
        assertEquals(64, inv.getItem(5).getCount());

        // a full inventory gets the weapons dropped at the player's feet
        for (int i = 6; i < 36; i++) inv.setItem(i, new ItemStack(Items.STONE));
        // With the kit in slots 0 to 5 and stone in 6 to 35, no main slot is free, so all 10
        // weapons drop as items, each unstackable and enchantable.
        assertTrue(spawns(host, p, "weapon_master", ItemEntity.class, 10).stream()
                .allMatch(e -> e.getItem().getMaxStackSize() == 1 && e.getItem().isEnchantable()));

        ServerPlayer q = host.joinOp("Fighter");
        Inventory qinv = q.getInventory();
        // An empty inventory takes the 10 weapons into slots 0 to 9, and nothing else changes.
        assertEquals(1, host.run(q, "/randomevent emergency weapon_master Fighter"));
        for (int i = 0; i < 36; i++) {
            assertEquals(i < 10, !qinv.getItem(i).isEmpty() && qinv.getItem(i).isEnchantable(), "slot " + i);
        }

        ItemStack sword = new ItemStack(Items.DIAMOND_SWORD);
        ItemStack bread = new ItemStack(Items.BREAD);
        qinv.setItem(10, sword);
        qinv.setItem(11, bread);
        // Enchanting is random, so the command is repeated up to 100 times until the sword in slot
        // 10 is enchanted; each run still returns 1.
        for (int i = 0; i < 100 && !sword.isEnchanted(); i++) {
            assertEquals(1, host.run(q, "/randomevent emergency random_enchant Fighter"));
        }
        assertTrue(sword.isEnchanted());
        // Every enchantment on the sword is one that can apply to it, and the bread in slot 11
        // never gets one.
        assertTrue(sword.getEnchantments().keySet().stream().allMatch(e -> e.value().canEnchant(sword)));
        assertFalse(bread.isEnchanted());

        q.addEffect(new MobEffectInstance(MobEffects.SPEED, 200, 0, false, true, true));
        q.addEffect(new MobEffectInstance(MobEffects.POISON, 200, 0, false, true, true));
        // Both the helpful and the harmful effect are removed.
        assertEquals(1, host.run(q, "/randomevent emergency clear_effects Fighter"));
        assertFalse(q.hasEffect(MobEffects.SPEED) || q.hasEffect(MobEffects.POISON));
    }

    @Test
    void refusalsAndSwapWithANearbyEntity(@TempDir Path world) {
        TestHost host = new TestHost(world);
        ServerPlayer p = host.join("Loner");
        // An unknown event name is refused, with a message on the console.
        assertEquals(0, host.console("/randomevent emergency no_such_event Loner"));
        assertTrue(host.server.getConsoleMessages().get(0).getString().startsWith("未知事件"));
        // A name with no online player is refused, and nobody moves.
        assertEquals(0, host.console("/randomevent emergency y1000 Nobody"));
        assertAt(p, 0.5, 64, 0.5);
        assertEquals(0, host.run(p, "/randomevent emergency y1000 Loner"), "only an operator may run it");
        assertAt(p, 0.5, 64, 0.5);
        host.console("/op Loner");

        // Alone in the world, swap has no partner: it returns 0 and sends the player an error chat
        // message.
        assertEquals(0, host.run(p, "/randomevent emergency swap Loner"));
        assertTrue(TestHost.chat(p).stream().anyMatch(m -> m.startsWith("执行事件时出错")));
        assertAt(p, 0.5, 64, 0.5);

        // with nobody else online, a nearby entity takes the player's place
        host.console("/summon minecraft:zombie 3.5 64 4.5");
        // The zombie summoned at 3.5, 64, 4.5 becomes the swap partner, so the two trade places.
        Entity zombie = p.level().getAllEntities().stream().filter(e -> e instanceof Zombie).findFirst().orElseThrow();
        assertEquals(1, host.run(p, "/randomevent emergency swap Loner"));
        assertAt(p, 3.5, 64, 4.5);
        assertAt(zombie, 0.5, 64, 0.5);
    }

    @Test
    void golemGuardFollowsItsOwnerAndLeavesWithIt(@TempDir Path world) {
        TestHost host = new TestHost(world);
        ServerPlayer owner = host.join("Owner");
        ServerPlayer other = host.join("Other");
        // Five guards in total: three iron golems and two copper golems.
        List<Entity> golems = spawn(host, owner, "golem_guard");
        List<IronGolem> iron = golems.stream().filter(g -> g instanceof IronGolem).map(g -> (IronGolem) g).toList();
        assertEquals(3, iron.size());
        assertEquals(2, golems.stream().filter(g -> g instanceof CopperGolem).count());
        assertEquals(5, golems.size());

        // After the owner moves, one tick sets each guard's path target to the owner's block.
        owner.teleportTo(40.5, 64, -30.5);
        host.tick(1);
        for (Entity g : golems) {
            assertEquals(owner.blockPosition(), ((Mob) g).getNavigation().getTargetPos());
        }

        IronGolem golem = iron.get(0);
        // The owner's own hit is refused and costs nothing, while another player's 5 damage takes
        // health from 20 to 15.
        assertFalse(golem.hurt(golem.damageSources().entityHit(owner), 5));
        assertEquals(20, golem.getHealth());
        assertTrue(golem.hurt(golem.damageSources().entityHit(other), 5));
        assertEquals(15, golem.getHealth());

        // When the owner logs out, all five guards are removed from the level.
        host.server.getPlayerList().remove(owner);
        assertTrue(golems.stream().allMatch(Entity::isRemoved));
        assertTrue(golems.stream().noneMatch(owner.level().getAllEntities()::contains));

        List<Entity> guards = spawn(host, other, "golem_guard");
        assertEquals(5, guards.size());
        // Killing the other player with fall damage removes that player's guards within one tick.
        other.hurt(other.damageSources().fall(), 100);
        host.tick(1);
        assertTrue(guards.stream().allMatch(Entity::isRemoved));
        assertTrue(guards.stream().noneMatch(other.level().getAllEntities()::contains));
    }

    @Test
    void emergencyTurnRunsItsEventOnThePlayer(@TempDir Path world) {
        // The config is shared, so the type sequence and a copy of the emergency switches are
        // saved, to be put back in finally.
        ModConfig config = ModConfig.HANDLER.instance();
        String sequence = config.typeSequence;
        Map<String, Boolean> enabled = new LinkedHashMap<>(config.enabled.emergency);
        try {
            // Sequence 2 makes every turn an emergency, and only y1000 stays enabled, so the first
            // turn must run that event.
            config.typeSequence = "2";
            config.enabled.emergency.replaceAll((id, on) -> id.equals("y1000"));
            TestHost host = new TestHost(world);
            ServerPlayer p = host.join("Rounder");
            assertEquals(1, host.run(p, "/randomevent random start"));
            assertEquals(1, host.run(p, "/randomevent random time set 1"));
            // With a 1-second cycle, these 20 ticks make up exactly one round.
            host.tick(20);
            assertEquals(1000, p.getY(), 1e-9);
            assertTrue(TestHost.titles(p).contains("Emergency: Sky High"), TestHost.titles(p).toString());
        } finally {
            config.typeSequence = sequence;
            // putAll restores each switch's old value, since replaceAll changed only values and
            // never keys.
            config.enabled.emergency.putAll(enabled);
        }
    }
}
