/*
 * Registers an operator command that starts or stops named effects for one player, and hooks
 * server ticks, block breaking, damage and player joins to apply those effects. Which effects a
 * player has is read from RandomEventSavedData in each hook. Runtime state that some effects need
 * lives in static maps keyed by player UUID, held only in memory: the chosen block and item,
 * positions already converted, the orbiting armor stands with their base angles, and names saved
 * before renaming. The start action builds that state before recording the event, and stop clears
 * it and undoes visible changes. startEventForPlayer lets other code start an event through the
 * same command, and the join hook uses it to rebuild shields.
 */
package random.event.command;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import random.event.RandomEventSavedData;

public class NormalCommands {
    /**
     * Chosen block, item and standing timer per player for random_block_item. Filled on start, or
     * lazily by the tick handler when the saved event has no entry yet.
     */
    private static final Map<UUID, RandomBlockItemData> RANDOM_BLOCK_ITEM_DATA = new HashMap<>();
    /**
     * Positions where a leaf was already removed for each player, so each position is handled once
     * while the event runs. Cleared on stop.
     */
    private static final Map<UUID, Set<BlockPos>> PROCESSED_LEAVES = new HashMap<>();
    private static final Map<UUID, Set<BlockPos>> PROCESSED_STONE = new HashMap<>();
    /**
     * Built on the first call to getAllItems; registry changes after that are not seen.
     */
    private static List<Item> allItemsCache = null;
    /**
     * Armor stands orbiting each player. Index i pairs with index i of that player's SHIELD_ANGLES
     * array.
     */
    private static final Map<UUID, List<Entity>> SHIELD_ENTITIES = new HashMap<>();
    /**
     * Base angle in radians for each stand: 0, π/2, π and 3π/2.
     */
    private static final Map<UUID, float[]> SHIELD_ANGLES = new HashMap<>();
    /**
     * Per player, each renamed entity mapped to the custom name it had before, which may be null,
     * so stop can put it back.
     */
    private static final Map<UUID, Map<Entity, Component>> INVERTED_NAMES = new HashMap<>();

    /**
     * Event id to display text. Its keys are the only ids the start action accepts and the only
     * ones the event suggestions offer.
     */
    private static final Map<String, String> EVENT_NAMES = new HashMap<>();
    private static final Logger LOGGER = LoggerFactory.getLogger(NormalCommands.class);
    static {
        EVENT_NAMES.put("leaf_to_creeper", "\u6811\u53f6\u53d8\u82e6\u529b\u6015");
        EVENT_NAMES.put("magma_block", "\u811a\u4e0b\u53d8\u5ca9\u6d46\u5757");
        EVENT_NAMES.put("random_block_item", "\u7ad9\u5728\u968f\u673a\u65b9\u5757\u4e0a\u83b7\u5f97\u968f\u673a\u7269\u54c1");
        EVENT_NAMES.put("zombie_transform", "\u602a\u7269\u53d8\u5c0f\u50f5\u5c38");
        EVENT_NAMES.put("water_damage", "\u6c34\u4e2d\u53d7\u4f24");
        EVENT_NAMES.put("invert_entities", "\u751f\u7269\u4e0a\u4e0b\u98a0\u5012");
        EVENT_NAMES.put("lava_to_magma", "\u5ca9\u6d46\u53d8\u5ca9\u6d46\u5757");
        EVENT_NAMES.put("fire_heal", "\u706b\u7130\u4f24\u5bb3\u6062\u590d\u751f\u547d");
        EVENT_NAMES.put("random_drop", "\u6316\u65b9\u5757\u968f\u673a\u6389\u843d\u7269\u54c1");
        EVENT_NAMES.put("stone_to_gold", "\u77f3\u5934\u6df1\u677f\u5ca9\u53d8\u91d1\u5757");
        EVENT_NAMES.put("gravity_reverse", "\u91cd\u529b\u53cd\u8f6c");
        EVENT_NAMES.put("shield_guard", "\u76fe\u724c\u5b88\u62a4");
    }

    /**
     * Offers every event id that starts with the typed text. Because the typed text is lowercased
     * first, typing "Magma" still offers magma_block.
     */
    private static final SuggestionProvider<CommandSourceStack> EVENT_SUGGESTIONS = (context, builder) -> {
        for (String key : EVENT_NAMES.keySet()) {
            if (key.startsWith(builder.getRemainingLowerCase())) {
                builder.suggest(key);
            }
        }
        return builder.buildFuture();
    };

    /**
     * Suggestions only; executeNormal matches start and stop ignoring case and rejects any other
     * word.
     */
    private static final SuggestionProvider<CommandSourceStack> ACTION_SUGGESTIONS = (context, builder) -> {
        builder.suggest("start");
        builder.suggest("stop");
        return builder.buildFuture();
    };

    /**
     * Registers the command and every hook; it needs to run once at mod startup before players
     * connect.
     */
    public static void initialize() {
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            // The normal branch needs permission level 2. Event and action are single words, and
            // target must resolve to exactly one player.
            dispatcher.register(Commands.literal("randomevent")
                    .then(Commands.literal("normal").requires(source -> source.hasPermission(2))
                            .then(Commands.argument("event", StringArgumentType.word())
                                    .suggests(EVENT_SUGGESTIONS)
                                    .then(Commands.argument("action", StringArgumentType.word())
                                            .suggests(ACTION_SUGGESTIONS)
                                            .then(Commands.argument("target", EntityArgument.player())
                                                    .executes(NormalCommands::executeNormal))))));
        });

        // Runs the block and entity effects for every online player at the end of each server
        // tick. random_drop and fire_heal are absent here because the block-break and damage hooks
        // drive them.
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            RandomEventSavedData savedData = RandomEventSavedData.get(server);
            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                UUID uuid = player.getUUID();
                Set<String> events = savedData.getEvents(uuid);
                if (events.contains("leaf_to_creeper")) {
                    handleLeafToCreeper(player);
                }
                if (events.contains("magma_block")) {
                    handleMagmaBlock(player);
                }
                if (events.contains("random_block_item")) {
                    handleRandomBlockItem(player);
                }
                if (events.contains("zombie_transform")) {
                    handleZombieTransform(player);
                }
                if (events.contains("water_damage")) {
                    handleWaterDamage(player);
                }
                if (events.contains("invert_entities")) {
                    handleInvertEntities(player);
                }
                if (events.contains("lava_to_magma")) {
                    handleLavaToMagma(player);
                }
                if (events.contains("stone_to_gold")) {
                    handleStoneToGold(player);
                }
                if (events.contains("gravity_reverse")) {
                    handleGravityReverse(player);
                }
                if (events.contains("shield_guard")) {
                    handleShieldGuard(player);
                }
            }
        });

        // Returning false cancels the normal break, so the usual drops never appear. The code
        // clears the block itself and pops one stack of 1 to 3 of a random item, for example count
        // 3 when nextInt(3) gives 2. Players that are not ServerPlayer instances pass through
        // unchanged.
        PlayerBlockBreakEvents.BEFORE.register((world, player, pos, state, entity) -> {
            if (player instanceof ServerPlayer serverPlayer) {
                UUID uuid = serverPlayer.getUUID();
                RandomEventSavedData savedData = RandomEventSavedData.get(serverPlayer.level().getServer());
                Set<String> events = savedData.getEvents(uuid);
                if (events.contains("random_drop")) {
                    world.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
                    List<Item> allItems = getAllItems();
                    if (!allItems.isEmpty()) {
                        Random rand = new Random();
                        ItemStack drop = new ItemStack(allItems.get(rand.nextInt(allItems.size())), 1 + rand.nextInt(3));
                        Block.popResource(world, pos, drop);
                    }
                    return false;
                }
            }
            return true;
        });

        // Returning false cancels the damage. The checks run in order: a meteor hit only sets fire
        // and goes on, fire damage heals for fire_heal players, then the shield test.
        ServerLivingEntityEvents.ALLOW_DAMAGE.register((entity, source, amount) -> {
            if (entity instanceof ServerPlayer player) {
                Entity sourceEntity = source.getEntity();
                if (sourceEntity instanceof FallingBlockEntity fallingBlock) {
                    Component name = fallingBlock.getCustomName();
                    // 60 ticks is three seconds of burning at 20 ticks per second. The damage
                    // itself is not cancelled here.
                    if (name != null && "meteor".equals(name.getString())) {
                        player.setRemainingFireTicks(60);
                    }
                }
            }
            if (entity instanceof ServerPlayer player && source.is(DamageTypeTags.IS_FIRE)) {
                UUID uuid = player.getUUID();
                RandomEventSavedData savedData = RandomEventSavedData.get(player.level().getServer());
                Set<String> events = savedData.getEvents(uuid);
                if (events.contains("fire_heal")) {
                    // The incoming amount is added as health instead of subtracted. For example,
                    // 2.0 fire damage heals 2.0.
                    player.heal(amount);
                    return false;
                }
            }
            if (entity instanceof ServerPlayer player) {
                UUID uuid = player.getUUID();
                List<Entity> shields = SHIELD_ENTITIES.get(uuid);
                if (shields != null && !shields.isEmpty()) {
                    // Damage with no source position cannot be matched to a direction, so shields
                    // never block it.
                    Vec3 sourcePos = source.getSourcePosition();
                    if (sourcePos != null) {
                        Vec3 playerPos = player.position();
                        // Both vectors are unit length, so their dot product is the cosine of the
                        // angle between them. The clamp keeps acos within its domain despite
                        // rounding. A source straight behind a shield gives dot 1 and angle 0, so
                        // it is blocked. A source at right angles gives about 1.571, so it is not.
                        Vec3 toSource = sourcePos.subtract(playerPos).normalize();
                        for (Entity shield : shields) {
                            if (!shield.isAlive()) continue;
                            Vec3 shieldPos = shield.position();
                            Vec3 toShield = shieldPos.subtract(playerPos).normalize();
                            double dot = toSource.dot(toShield);
                            double angle = Math.acos(Math.min(1.0, Math.max(-1.0, dot)));
                            // damage coming from within about 60 degrees of a shield is blocked
                            if (angle < 1.047) {
                                return false;
                            }
                        }
                    }
                }
            }
            return true;
        });

        // Restores no-gravity for players who rejoin with gravity_reverse still saved.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            ServerPlayer player = handler.getPlayer();
            RandomEventSavedData savedData = RandomEventSavedData.get(server);
            if (savedData.hasEvent(player.getUUID(), "gravity_reverse")) {
                player.setNoGravity(true);
            }
            // the shields live only while the server runs: after a restart they are set up again
            if (savedData.hasEvent(player.getUUID(), "shield_guard") && !SHIELD_ENTITIES.containsKey(player.getUUID())) {
                // Removed first because startEventForPlayer skips events already saved, and the
                // start command refuses an active event. Without this the stands would never be
                // rebuilt.
                savedData.removeEvent(player.getUUID(), "shield_guard");
                startEventForPlayer(player, "shield_guard");
            }
        });
    }

    private static List<Item> getAllItems() {
        if (allItemsCache == null) {
            allItemsCache = BuiltInRegistries.ITEM.stream()
                .filter(item -> item != Items.AIR)
                .toList();
        }
        return allItemsCache;
    }

    /**
     * Returns 1 on success and 0 on any failure. start checks the id against EVENT_NAMES, but stop
     * only checks that the id is in the player's saved set.
     */
    private static int executeNormal(CommandContext<CommandSourceStack> context) {
        String eventName = StringArgumentType.getString(context, "event");
        String action = StringArgumentType.getString(context, "action");
        ServerPlayer target;
        try {
            // A selector that matches no player throws here, and the message goes back to the
            // sender.
            target = EntityArgument.getPlayer(context, "target");
        } catch (Exception e) {
            context.getSource().sendFailure(Component.literal("\u65e0\u6cd5\u83b7\u53d6\u76ee\u6807\u73a9\u5bb6: " + e.getMessage()));
            return 0;
        }
        UUID uuid = target.getUUID();
        RandomEventSavedData savedData = RandomEventSavedData.get(target.level().getServer());
        Set<String> events = savedData.getEvents(uuid);

        // The action matches ignoring case, but the event id must match exactly.
        if ("start".equalsIgnoreCase(action)) {
            if (!EVENT_NAMES.containsKey(eventName)) {
                context.getSource().sendFailure(Component.literal("\u672a\u77e5\u4e8b\u4ef6: " + eventName));
                return 0;
            }
            if (events.contains(eventName)) {
                context.getSource().sendFailure(Component.literal("\u8be5\u4e8b\u4ef6\u5df2\u5728 " + target.getName().getString() + " \u4e0a\u6fc0\u6d3b"));
                return 0;
            }
            if ("random_block_item".equals(eventName)) {
                RANDOM_BLOCK_ITEM_DATA.put(uuid, new RandomBlockItemData(getRandomBlock(), getRandomItem(), 0));
            }
            if ("invert_entities".equals(eventName)) {
                // Renames entities already nearby at once; the tick handler renames later
                // arrivals.
                applyInvertToNearbyEntities(target, true);
            }
            if ("gravity_reverse".equals(eventName)) {
                target.setNoGravity(true);
            }
            if ("shield_guard".equals(eventName)) {
                // Four invisible, invulnerable armor stands without gravity, each holding a
                // shield, start half a block above the player. They are spaced a quarter turn
                // apart; handleShieldGuard moves them from the next tick on.
                List<Entity> shields = new ArrayList<>();
                float[] angles = new float[4];
                for (int i = 0; i < 4; i++) {
                    float angle = (float) (i * Math.PI / 2);
                    angles[i] = angle;
                    ArmorStand shield = new ArmorStand(target.level(), target.getX(), target.getY() + 0.5, target.getZ());
                    shield.setInvisible(true);
                    shield.setNoGravity(true);
                    shield.setInvulnerable(true);
                    shield.setItemSlot(EquipmentSlot.OFFHAND, new ItemStack(Items.SHIELD));
                    shield.setYRot((float) Math.toDegrees(angle));
                    target.level().addFreshEntity(shield);
                    shields.add(shield);
                }
                SHIELD_ENTITIES.put(uuid, shields);
                SHIELD_ANGLES.put(uuid, angles);
            }
            // Recorded only after the setup above, so the tick handlers find their state on the
            // next tick.
            savedData.addEvent(uuid, eventName);
            Component successMsg;
            if ("random_block_item".equals(eventName)) {
                RandomBlockItemData data = RANDOM_BLOCK_ITEM_DATA.get(uuid);
                if (data != null) {
                    String blockName = data.block.getName().getString();
                    String itemName = new ItemStack(data.item).getHoverName().getString();
                    successMsg = Component.literal("\u5df2\u5bf9 " + target.getName().getString() + " \u542f\u52a8\u4e8b\u4ef6: " + EVENT_NAMES.get(eventName) + "\u3002\u968f\u673a\u65b9\u5757: " + blockName + ", \u968f\u673a\u7269\u54c1: " + itemName);
                } else {
                    successMsg = Component.literal("\u5df2\u5bf9 " + target.getName().getString() + " \u542f\u52a8\u4e8b\u4ef6: " + EVENT_NAMES.get(eventName));
                }
            } else {
                successMsg = Component.literal("\u5df2\u5bf9 " + target.getName().getString() + " \u542f\u52a8\u4e8b\u4ef6: " + EVENT_NAMES.get(eventName));
            }
            // The true flag also reports the success to other operators.
            context.getSource().sendSuccess(() -> successMsg, true);
        } else if ("stop".equalsIgnoreCase(action)) {
            if (!events.contains(eventName)) {
                context.getSource().sendFailure(Component.literal("\u8be5\u4e8b\u4ef6\u672a\u5728 " + target.getName().getString() + " \u4e0a\u6fc0\u6d3b"));
                return 0;
            }
            // Removed from saved data first; the cleanups below only touch memory and entities.
            savedData.removeEvent(uuid, eventName);
            if ("random_block_item".equals(eventName)) {
                RANDOM_BLOCK_ITEM_DATA.remove(uuid);
            }
            if ("leaf_to_creeper".equals(eventName)) {
                PROCESSED_LEAVES.remove(uuid);
            }
            if ("stone_to_gold".equals(eventName)) {
                PROCESSED_STONE.remove(uuid);
            }
            if ("invert_entities".equals(eventName)) {
                // each renamed mob gets back the name it had, wherever it is now
                Map<Entity, Component> names = INVERTED_NAMES.remove(uuid);
                if (names != null) {
                    names.forEach((entity, name) -> {
                        entity.setCustomName(name);
                        entity.setCustomNameVisible(false);
                    });
                }
            }
            if ("gravity_reverse".equals(eventName)) {
                // Zeroing vertical speed stops the 0.2 upward push, set each tick by
                // handleGravityReverse, from carrying the player further.
                target.setNoGravity(false);
                target.setDeltaMovement(target.getDeltaMovement().x, 0, target.getDeltaMovement().z);
            }
            if ("shield_guard".equals(eventName)) {
                // Discards the stands so none stay in the world after stop.
                List<Entity> shields = SHIELD_ENTITIES.remove(uuid);
                if (shields != null) {
                    for (Entity e : shields) {
                        e.discard();
                    }
                }
                SHIELD_ANGLES.remove(uuid);
            }
            context.getSource().sendSuccess(() -> Component.literal("\u5df2\u5bf9 " + target.getName().getString() + " \u505c\u6b62\u4e8b\u4ef6: " + EVENT_NAMES.get(eventName)), true);
        } else {
            context.getSource().sendFailure(Component.literal("\u65e0\u6548\u7684\u64cd\u4f5c\uff0c\u8bf7\u4f7f\u7528 start \u6216 stop"));
            return 0;
        }
        return 1;
    }

    /**
     * Each tick scans the 33×33×33 cube around the player and removes every leaf block it finds.
     * Every eighth leaf removed in the same call spawns a creeper at that spot. The count restarts
     * on each call: 20 leaves in one tick give creepers at the 8th and 16th, and the last 4 do not
     * carry over.
     */
    private static void handleLeafToCreeper(ServerPlayer player) {
        ServerLevel level = player.level();
        BlockPos center = player.blockPosition();
        int radius = 16;
        Set<BlockPos> processed = PROCESSED_LEAVES.computeIfAbsent(player.getUUID(), k -> new HashSet<>());
        int leafCount = 0;
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dy = -radius; dy <= radius; dy++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    BlockPos pos = center.offset(dx, dy, dz);
                    if (!processed.contains(pos)) {
                        BlockState state = level.getBlockState(pos);
                        if (state.getBlock() instanceof LeavesBlock) {
                            // removeBlock leaves no drops.
                            level.removeBlock(pos, false);
                            processed.add(pos);
                            leafCount++;
                            if (leafCount % 8 == 0) {
                                Creeper creeper = EntityTypes.CREEPER.create(level, EntitySpawnReason.COMMAND);
                                if (creeper != null) {
                                    creeper.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
                                    level.addFreshEntity(creeper);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Each tick puts magma under the player's feet. Only magma is spared, so any other block
     * there, including air, is replaced.
     */
    private static void handleMagmaBlock(ServerPlayer player) {
        BlockPos below = player.blockPosition().below();
        ServerLevel level = player.level();
        BlockState belowState = level.getBlockState(below);
        if (!belowState.is(Blocks.MAGMA_BLOCK)) {
            level.setBlock(below, Blocks.MAGMA_BLOCK.defaultBlockState(), Block.UPDATE_ALL);
        }
    }

    /**
     * Drops the chosen item while the player stands on the chosen block.
     */
    private static void handleRandomBlockItem(ServerPlayer player) {
        UUID uuid = player.getUUID();
        // after a restart the saved event has no block and item yet: it gets new ones
        RandomBlockItemData data = RANDOM_BLOCK_ITEM_DATA.computeIfAbsent(uuid, k -> new RandomBlockItemData(getRandomBlock(), getRandomItem(), 0));
        BlockPos below = player.blockPosition().below();
        ServerLevel level = player.level();
        BlockState belowState = level.getBlockState(below);
        if (belowState.is(data.block)) {
            // The post-increment makes the first tick on the block drop at once (timer 0), then
            // one drop every 20 ticks. Standing ticks 0 to 40 gives drops at timer 0, 20 and 40.
            // Stepping off resets the timer, so stepping back on drops at once.
            if (data.timer++ % 20 == 0) {
                player.drop(new ItemStack(data.item), false);
            }
        } else {
            data.timer = 0;
        }
    }

    /**
     * Replaces every monster-category mob within 20 blocks with a baby zombie at the same
     * position. Baby zombies are excluded, so the replacements are not replaced again next tick.
     * The new zombie keeps nothing from the old mob.
     */
    private static void handleZombieTransform(ServerPlayer player) {
        ServerLevel level = player.level();
        AABB area = player.getBoundingBox().inflate(20.0);
        List<Entity> monsters = level.getEntitiesOfClass(Entity.class, area,
            e -> e instanceof Mob && e.getType().getCategory() == MobCategory.MONSTER &&
                 (!(e instanceof Zombie) || !((Zombie) e).isBaby()));
        for (Entity entity : monsters) {
            entity.discard();
            Zombie zombie = EntityTypes.ZOMBIE.create(level, EntitySpawnReason.COMMAND);
            if (zombie != null) {
                zombie.setPos(entity.getX(), entity.getY(), entity.getZ());
                zombie.setBaby(true);
                level.addFreshEntity(zombie);
            }
        }
    }

    private static void handleWaterDamage(ServerPlayer player) {
        // Deals 1 point of drowning damage once per second while the player is in water, when
        // tickCount is a multiple of 20.
        if (player.isInWater() && player.tickCount % 20 == 0) {
            player.hurt(player.damageSources().drown(), 1.0F);
        }
    }

    /**
     * Each tick renames living entities within 20 blocks, leaving out players and armor stands,
     * which keeps the shield stands untouched.
     */
    private static void handleInvertEntities(ServerPlayer player) {
        ServerLevel level = player.level();
        AABB area = player.getBoundingBox().inflate(20.0);
        List<Entity> entities = level.getEntitiesOfClass(Entity.class, area,
            e -> e instanceof LivingEntity && !(e instanceof Player) && !(e instanceof ArmorStand) && e.isAlive());
        for (Entity entity : entities) {
            Component name = entity.getCustomName();
            // Entities that already carry the name are skipped, so the saved original is not
            // overwritten by the name set here.
            if (name != null && name.getString().equals("Dinnerbone")) {
                continue;
            }
            // Stores the earlier custom name, null if there was none, before replacing it.
            INVERTED_NAMES.computeIfAbsent(player.getUUID(), k -> new HashMap<>()).put(entity, name);
            entity.setCustomName(Component.literal("Dinnerbone"));
            entity.setCustomNameVisible(true);
        }
    }

    /**
     * Each tick turns every lava block in the 17×17×17 cube around the player into magma. No
     * processed set is kept because a converted position is no longer lava.
     */
    private static void handleLavaToMagma(ServerPlayer player) {
        ServerLevel level = player.level();
        BlockPos center = player.blockPosition();
        int radius = 8;
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dy = -radius; dy <= radius; dy++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    BlockPos pos = center.offset(dx, dy, dz);
                    BlockState state = level.getBlockState(pos);
                    if (state.is(Blocks.LAVA)) {
                        level.setBlock(pos, Blocks.MAGMA_BLOCK.defaultBlockState(), Block.UPDATE_ALL);
                    }
                }
            }
        }
    }

    /**
     * Turns stone and deepslate within 8 blocks into gold blocks, skipping positions this player
     * already converted without reading them again.
     */
    private static void handleStoneToGold(ServerPlayer player) {
        ServerLevel level = player.level();
        BlockPos center = player.blockPosition();
        int radius = 8;
        Set<BlockPos> processed = PROCESSED_STONE.computeIfAbsent(player.getUUID(), k -> new HashSet<>());
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dy = -radius; dy <= radius; dy++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    BlockPos pos = center.offset(dx, dy, dz);
                    if (!processed.contains(pos)) {
                        BlockState state = level.getBlockState(pos);
                        if (state.is(Blocks.STONE) || state.is(Blocks.DEEPSLATE)) {
                            level.setBlock(pos, Blocks.GOLD_BLOCK.defaultBlockState(), Block.UPDATE_ALL);
                            processed.add(pos);
                        }
                    }
                }
            }
        }
    }

    /**
     * Reapplied every tick: no gravity, a fixed 0.2 upward speed that keeps horizontal speed, and
     * a fall distance reset so no fall damage builds up.
     */
    private static void handleGravityReverse(ServerPlayer player) {
        // \u8bbe\u7f6e\u65e0\u91cd\u529b
        player.setNoGravity(true);
        // \u5411\u4e0a\u57fa\u672c\u901f\u5ea6\uff08\u9632\u6b62\u6389\u843d\uff09
        player.setDeltaMovement(player.getDeltaMovement().x, 0.20D, player.getDeltaMovement().z);
        player.fallDistance = 0.0F;
    }

    /**
     * Orbits each live stand around the player at radius 1.8, 0.5 above the feet. The angle is the
     * base angle plus game time × 0.02 radians, so one turn takes about 314 ticks. At game time
     * 100, stand 1 is at π/2 + 2 ≈ 3.571 rad, which puts it at about x − 1.64 and z − 0.75 from
     * the player.
     */
    private static void handleShieldGuard(ServerPlayer player) {
        UUID uuid = player.getUUID();
        List<Entity> shields = SHIELD_ENTITIES.get(uuid);
        float[] angles = SHIELD_ANGLES.get(uuid);
        // No stands are recorded until start or the join rebuild runs, so nothing moves before
        // then.
        if (shields == null || angles == null || shields.isEmpty()) {
            return;
        }
        float radius = 1.8f;
        float heightOffset = 0.5f;
        long time = player.level().getGameTime();
        float rotationSpeed = 0.02f;
        Vec3 playerPos = player.position();
        for (int i = 0; i < shields.size(); i++) {
            Entity shield = shields.get(i);
            if (shield == null || !shield.isAlive()) continue;
            float angle = angles[i] + time * rotationSpeed;
            double x = playerPos.x + radius * Math.cos(angle);
            double z = playerPos.z + radius * Math.sin(angle);
            double y = playerPos.y + heightOffset;
            shield.teleportTo(x, y, z);
            if (shield instanceof ArmorStand stand) {
                float yaw = (float) Math.toDegrees(angle) - 90f;
                stand.setYRot(yaw);
            }
        }
    }

    /**
     * With true it renames entities like handleInvertEntities and records their old names, but
     * without skipping already-renamed ones. With false it clears the names without touching
     * INVERTED_NAMES.
     */
    private static void applyInvertToNearbyEntities(ServerPlayer player, boolean inverted) {
        ServerLevel level = player.level();
        AABB area = player.getBoundingBox().inflate(20.0);
        List<Entity> entities = level.getEntitiesOfClass(Entity.class, area,
            e -> e instanceof LivingEntity && !(e instanceof Player) && !(e instanceof ArmorStand) && e.isAlive());
        for (Entity entity : entities) {
            if (inverted) {
                INVERTED_NAMES.computeIfAbsent(player.getUUID(), k -> new HashMap<>()).put(entity, entity.getCustomName());
                entity.setCustomName(Component.literal("Dinnerbone"));
                entity.setCustomNameVisible(true);
            } else {
                entity.setCustomName(null);
                entity.setCustomNameVisible(false);
            }
        }
    }

    /**
     * Picks uniformly from ten fixed blocks.
     */
    private static Block getRandomBlock() {
        Block[] blocks = {Blocks.STONE, Blocks.DIRT, Blocks.GRASS_BLOCK, Blocks.SAND, Blocks.OAK_PLANKS,
                          Blocks.COBBLESTONE, Blocks.BRICKS, Blocks.OAK_LOG, Blocks.SPRUCE_LOG, Blocks.BIRCH_LOG};
        return blocks[new Random().nextInt(blocks.length)];
    }

    /**
     * Picks uniformly from eleven fixed items.
     */
    private static Item getRandomItem() {
        Item[] items = {Items.DIAMOND, Items.EMERALD, Items.GOLD_INGOT, Items.IRON_INGOT,
                        Items.STICK, Items.APPLE, Items.BREAD, Items.COOKED_BEEF,
                        Items.ARROW, Items.BONE, Items.ENDER_PEARL};
        return items[new Random().nextInt(items.length)];
    }

    /**
     * Mutable holder whose timer counts ticks spent standing on the block; the tick handler
     * changes it in place.
     */
    public static class RandomBlockItemData {
        public Block block;
        public Item item;
        public int timer;
        public RandomBlockItemData(Block block, Item item, int timer) {
            this.block = block;
            this.item = item;
            this.timer = timer;
        }
    }

    /**
     * Returns null when the player has no chosen block and item.
     */
    public static RandomBlockItemData getRandomBlockItemData(UUID uuid) {
        return RANDOM_BLOCK_ITEM_DATA.get(uuid);
    }
    /**
     * When the event is already saved, this returns the current entry, which is null if none has
     * been chosen since startup. Otherwise it picks a new pair and records the event.
     */
    public static RandomBlockItemData startRandomBlockItemEvent(ServerPlayer player) {
        UUID uuid = player.getUUID();
        RandomEventSavedData savedData = RandomEventSavedData.get(player.level().getServer());
        Set<String> events = savedData.getEvents(uuid);
        if (events.contains("random_block_item")) {
            return RANDOM_BLOCK_ITEM_DATA.get(uuid);
        }
        Block block = getRandomBlock();
        Item item = getRandomItem();
        RandomBlockItemData data = new RandomBlockItemData(block, item, 0);
        RANDOM_BLOCK_ITEM_DATA.put(uuid, data);
        savedData.addEvent(uuid, "random_block_item");
        return data;
    }
    /**
     * Clears memory and saved data without checking that the event was active.
     */
    public static void stopRandomBlockItemEvent(ServerPlayer player) {
        UUID uuid = player.getUUID();
        RANDOM_BLOCK_ITEM_DATA.remove(uuid);
        RandomEventSavedData savedData = RandomEventSavedData.get(player.level().getServer());
        savedData.removeEvent(uuid, "random_block_item");
    }
    /**
     * Returns null when no block and item are held for this UUID.
     */
    public static String getRandomBlockItemDescription(UUID uuid) {
        RandomBlockItemData data = RANDOM_BLOCK_ITEM_DATA.get(uuid);
        if (data == null) return null;
        String blockName = data.block.getName().getString();
        String itemName = new ItemStack(data.item).getHoverName().getString();
        return "\u65b9\u5757: " + blockName + " \u2192 \u7269\u54c1: " + itemName;
    }

    /**
     * random_block_item is started directly. Other ids go through the start command, run as the
     * player raised to permission level 2 and aimed at the player by name. Ids already saved are
     * skipped.
     */
    public static void startEventForPlayer(ServerPlayer player, String eventId) {
        RandomEventSavedData savedData = RandomEventSavedData.get(player.level().getServer());
        UUID uuid = player.getUUID();
        Set<String> events = savedData.getEvents(uuid);
        if ("random_block_item".equals(eventId)) {
            startRandomBlockItemEvent(player);
        } else if (!events.contains(eventId)) {
            // the start command records the event itself and sets up its entities
            player.level().getServer().getCommands().performPrefixedCommand(
                player.createCommandSourceStack().withPermission(2),
                "randomevent normal " + eventId + " start " + player.getName().getString()
            );
        }
    }
}
