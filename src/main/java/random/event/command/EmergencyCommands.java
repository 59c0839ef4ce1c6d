/*
 * Registers a `/randomevent emergency <event> <target>` command for sources with permission level
 * 2. The command looks up the typed event word in a string-keyed table and runs the matching
 * action against one player. Each action is a static method taking that player: it teleports them,
 * edits nearby blocks, spawns entities, items or orbs around them, or changes their inventory or
 * effects. The golem_guard action shares two static maps with three server callbacks: a tick
 * handler that steers golems toward their owner and discards them when the owner is absent or
 * dead, a damage filter, and a disconnect handler. The command and all three callbacks exist only
 * after initialize has run.
 */
package random.event.command;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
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
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.phys.Vec3;

/**
 * All members are static, so the event table and both golem maps are shared by every invocation of
 * the command for as long as the class is loaded.
 */
public class EmergencyCommands {

    /**
     * This is the single signature every event action fits. Because it declares throws Exception,
     * an action can abort by throwing, and executeEmergency turns that into a failure message for
     * the command source.
     */
    @FunctionalInterface
    private interface EventExecutor {
        void execute(ServerPlayer player) throws Exception;
    }

    /**
     * Maps the exact event word typed by the user to its action. It is filled once in the static
     * block and afterwards only read, by the suggestion provider and by executeEmergency. A
     * HashMap keeps no order, so suggestions are not listed in any fixed order.
     */
    private static final Map<String, EventExecutor> EVENT_MAP = new HashMap<>();

    /**
     * Tab-completion for the event argument, built from the live keys of EVENT_MAP so new entries
     * are suggested without further changes.
     */
    private static final SuggestionProvider<CommandSourceStack> EVENT_SUGGESTIONS = new SuggestionProvider<>() {
        @Override
        public CompletableFuture<Suggestions> getSuggestions(CommandContext<CommandSourceStack> context, SuggestionsBuilder builder) {
            for (String eventName : EVENT_MAP.keySet()) {
                // The remaining input is lowercased before the prefix test. For example, typed
                // "Gold" becomes "gold", which suggests gold_rain, while the keys themselves are
                // compared as stored.
                if (eventName.startsWith(builder.getRemainingLowerCase())) {
                    builder.suggest(eventName);
                }
            }
            // All suggestions are gathered synchronously, so the returned future is already
            // complete.
            return builder.buildFuture();
        }
    };

    static {
        // Each put binds one command word to one action; adding an event needs only a method of
        // the EventExecutor shape and one line here. A repeated key would silently replace the
        // earlier binding. Several words differ from their method names, such as drop_all for
        // executeDropAllItems.
        EVENT_MAP.put("swap", EmergencyCommands::executeSwap);
        EVENT_MAP.put("chunk_void", EmergencyCommands::executeChunkVoid);
        EVENT_MAP.put("nether", EmergencyCommands::executeNether);
        EVENT_MAP.put("random_mobs", EmergencyCommands::executeRandomMobs);
        EVENT_MAP.put("y1000", EmergencyCommands::executeY1000);
        EVENT_MAP.put("zero", EmergencyCommands::executeZero);
        EVENT_MAP.put("tnt", EmergencyCommands::executeTnt);
        EVENT_MAP.put("chicken_jockeys", EmergencyCommands::executeChickenJockeys);
        EVENT_MAP.put("anvils", EmergencyCommands::executeAnvils);
        EVENT_MAP.put("stack_items", EmergencyCommands::executeStackItems);
        EVENT_MAP.put("giant_slime", EmergencyCommands::executeGiantSlime);
        EVENT_MAP.put("illusioners", EmergencyCommands::executeIllusioners);
        EVENT_MAP.put("diamond_rain", EmergencyCommands::executeDiamondRain);
        EVENT_MAP.put("arrow_rain", EmergencyCommands::executeArrowRain);
        EVENT_MAP.put("vex", EmergencyCommands::executeVex);
        EVENT_MAP.put("gold_rain", EmergencyCommands::executeGoldRain);
        EVENT_MAP.put("sulfur_cube", EmergencyCommands::executeSulfurCube);
        EVENT_MAP.put("spider_web", EmergencyCommands::executeSpiderWeb);
        EVENT_MAP.put("lightning", EmergencyCommands::executeLightning);
        EVENT_MAP.put("phantom_night", EmergencyCommands::executePhantomNight);
        EVENT_MAP.put("wind_charge", EmergencyCommands::executeWindCharge);
        EVENT_MAP.put("experience_rain", EmergencyCommands::executeExperienceRain);
        EVENT_MAP.put("food_drop", EmergencyCommands::executeFoodDrop);
        EVENT_MAP.put("ore_rain", EmergencyCommands::executeOreRain);
        EVENT_MAP.put("happy_ghast", EmergencyCommands::executeHappyGhast);
        EVENT_MAP.put("newbie_package", EmergencyCommands::executeNewbiePackage);
        EVENT_MAP.put("weapon_master", EmergencyCommands::executeWeaponMaster);
        EVENT_MAP.put("meteor_rain", EmergencyCommands::executeMeteorRain);
        EVENT_MAP.put("spawn_tp", EmergencyCommands::executeSpawnTp);
        EVENT_MAP.put("cavalry", EmergencyCommands::executeCavalry);
        EVENT_MAP.put("clear_effects", EmergencyCommands::executeClearEffects);
        EVENT_MAP.put("drop_all", EmergencyCommands::executeDropAllItems);
        EVENT_MAP.put("random_enchant", EmergencyCommands::executeRandomEnchant);
        EVENT_MAP.put("golem_guard", EmergencyCommands::executeGolemGuard);
        EVENT_MAP.put("killer_rabbit", EmergencyCommands::executeKillerRabbit);
    }

    /**
     * Must run once during mod setup. It registers the command tree and the three callbacks that
     * manage golems spawned by golem_guard.
     */
    public static void initialize() {
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            // The tree is randomevent, then emergency (permission level 2), then an event word,
            // then a single target player. Only the full four-part form has an executes handler,
            // so leaving out the target yields a syntax error and runs nothing.
            dispatcher.register(Commands.literal("randomevent")
                .then(Commands.literal("emergency").requires(source -> source.hasPermission(2))
                    .then(Commands.argument("event", StringArgumentType.word())
                        .suggests(EVENT_SUGGESTIONS)
                        .then(Commands.argument("target", EntityArgument.player())
                            .executes(EmergencyCommands::executeEmergency)
                        )
                    )
                )
            );
        });
        // Golems follow their owner; if the owner is gone or dead they are removed.
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // Runs at the end of every server tick over every owner entry, including entries whose
            // list was already emptied by the else branch below.
            for (var entry : PLAYER_GOLEMS.entrySet()) {
                UUID uuid = entry.getKey();
                // getPlayer returns null when that UUID is not online, which sends the entry to
                // the cleanup branch.
                ServerPlayer player = server.getPlayerList().getPlayer(uuid);
                if (player != null && player.isAlive()) {
                    for (Entity g : entry.getValue()) {
                        if (g.isAlive()) {
                            if (g instanceof Mob mob) {
                                // The path request is re-issued on every tick, so golems keep
                                // following a moving owner. Entities that are not Mob have no
                                // navigation and are skipped.
                                mob.getNavigation().moveTo(player, 1.0);
                            }
                        }
                    }
                } else {
                    // Each golem's reverse mapping is dropped before the entity is discarded, so
                    // the damage filter stops treating it as owned.
                    for (Entity g : entry.getValue()) {
                        GOLEM_OWNER.remove(g.getUUID());
                        g.discard();
                    }
                    // The list is emptied but the key stays in the map. Later ticks iterate
                    // nothing for it, and a later golem_guard for the same player appends to this
                    // same list through computeIfAbsent.
                    entry.getValue().clear();
                }
            }
        });

        // Owners cannot hurt their own iron golems.
        ServerLivingEntityEvents.ALLOW_DAMAGE.register((entity, source, amount) -> {
            // Returning false from this callback cancels the damage. Only iron golems are looked
            // up here; copper golems recorded in GOLEM_OWNER take damage as usual.
            if (entity instanceof IronGolem golem) {
                UUID ownerUuid = GOLEM_OWNER.get(golem.getUUID());
                if (ownerUuid != null) {
                    // getEntity gives the entity responsible for the damage. It may differ from
                    // the direct hit, such as a projectile, so owner-caused damage through such
                    // means is also matched.
                    Entity attacker = source.getEntity();
                    if (attacker instanceof ServerPlayer player && player.getUUID().equals(ownerUuid)) {
                        return false;
                    }
                }
            }
            // Any damage that is not owner-to-own-iron-golem is allowed through unchanged.
            return true;
        });

        // Unlike the tick handler, this removes the whole entry, so a reconnecting player starts
        // with no golem list.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            ServerPlayer player = handler.getPlayer();
            UUID uuid = player.getUUID();
            // remove returns null for players who never used golem_guard, and the null check below
            // handles that case.
            List<Entity> golems = PLAYER_GOLEMS.remove(uuid);

            if (golems != null) {
                for (Entity e : golems) {
                    GOLEM_OWNER.remove(e.getUUID());
                    e.discard();
                }
            }
        });
    }

    /**
     * Resolves the target, looks up the action, then runs it. It returns 1 on success and 0 on any
     * failure, which is the result count Brigadier reports.
     */
    private static int executeEmergency(CommandContext<CommandSourceStack> context) {
        String eventName = StringArgumentType.getString(context, "event");

        ServerPlayer target;
        try {
            // Throws when the selector matches no player; this is reported as a failure rather
            // than propagated to the dispatcher.
            target = EntityArgument.getPlayer(context, "target");
        } catch (Exception e) {
            context.getSource().sendFailure(Component.literal("无法获取目标玩家: " + e.getMessage()));
            return 0;
        }

        // The lookup is case-sensitive, so only the exact keys in EVENT_MAP match. A word like
        // "TNT" is reported as unknown.
        EventExecutor executor = EVENT_MAP.get(eventName);
        if (executor == null) {
            context.getSource().sendFailure(Component.literal("未知事件: " + eventName));
            return 0;
        }

        try {
            // Any exception from the action, such as the IllegalStateException thrown when there
            // is no swap partner, lands in the catch below. Effects applied before the throw are
            // not undone.
            executor.execute(target);
            // The supplier builds the message lazily. The true flag also lets the success line be
            // relayed to other operators and the log.
            context.getSource().sendSuccess(() -> Component.literal("已对 " + target.getName().getString() + " 执行突发事件: " + eventName), true);
            return 1;
        } catch (Exception e) {
            context.getSource().sendFailure(Component.literal("执行事件时出错: " + e.getMessage()));
            return 0;
        }
    }

    /**
     * Swaps positions with a random partner. Another living player in the same level is preferred;
     * only if none exists is a living non-player entity within 10 blocks chosen. With no candidate
     * at all, it throws.
     */
    private static void executeSwap(ServerPlayer player) {
        ServerLevel level = player.level();
        Random rand = new Random();

        Entity target = null;

        // Requiring the same level matters because the three-argument teleportTo below moves
        // entities within their current level only.
        List<ServerPlayer> players = level.getServer().getPlayerList().getPlayers().stream()
            .filter(p -> p != player && p.isAlive() && p.level() == level)
            .collect(Collectors.toList());

        if (!players.isEmpty()) {
            target = players.get(rand.nextInt(players.size()));
        } else {
            // inflate(10) grows the player's box by 10 blocks on each side; the predicate excludes
            // players, so this branch never picks a player in another dimension.
            List<Entity> entities = level.getEntities(player, player.getBoundingBox().inflate(10),
                e -> e != player && e.isAlive() && !(e instanceof ServerPlayer));
            if (!entities.isEmpty()) {
                target = entities.get(rand.nextInt(entities.size()));
            }
        }

        if (target == null) {
            throw new IllegalStateException("没有找到可交换的玩家或实体");
        }

        // Both positions are captured before either teleport; otherwise the second teleport would
        // read the player's new position and send the target back to its own spot.
        Vec3 playerPos = player.position();
        Vec3 targetPos = target.position();

        player.teleportTo(targetPos.x, targetPos.y, targetPos.z);
        target.teleportTo(playerPos.x, playerPos.y, playerPos.z);
    }

    /**
     * Replaces every block in the 16-by-16 chunk column holding the player with air, from the
     * level's minimum to maximum height.
     */
    private static void executeChunkVoid(ServerPlayer player) {
        ServerLevel level = player.level();
        BlockPos pos = player.blockPosition();

        // The shift floor-divides by 16, also for negatives. For example, block x = -1 gives chunk
        // -1, whose blocks start at -16 after the << 4 below.
        int chunkX = pos.getX() >> 4;
        int chunkZ = pos.getZ() >> 4;

        int minY = level.getMinY();
        int maxY = level.getMaxY();

        // This issues one setBlock per block across 256 columns times the full world height, each
        // with UPDATE_ALL neighbour updates, all within a single command tick.
        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                for (int y = minY; y <= maxY; y++) {
                    BlockPos blockPos = new BlockPos((chunkX << 4) + x, y, (chunkZ << 4) + z);
                    level.setBlock(blockPos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
                }
            }
        }
    }

    /**
     * Moves the player into the nether at scaled coordinates onto a surface with three air blocks
     * above it. It first searches nearby columns, then falls back to clearing space at y = 64.
     */
    private static void executeNether(ServerPlayer player) {
        ServerLevel nether = player.level().getServer().getLevel(Level.NETHER);
        if (nether == null) {
            throw new IllegalStateException("地狱维度不存在");
        }

        Vec3 pos = player.position();
        // Overworld x and z are divided by 8. For example, an overworld x of 800 gives a nether x
        // of 100, while y is chosen by the scan below.
        double netherX = pos.x / 8;
        double netherZ = pos.z / 8;
        int startY = 127;
        int minY = nether.getMinY();

        // One mutable position is reused for every probe. Setting it from doubles floors each
        // coordinate to a block position.
        BlockPos.MutableBlockPos mutablePos = new BlockPos.MutableBlockPos();

        // -1 marks "no ground found", tested by groundY < 0 below.
        double groundY = -1;
        for (int y = startY; y >= minY; y--) {
            mutablePos.set(netherX, y, netherZ);
            BlockState state = nether.getBlockState(mutablePos);
            Block block = state.getBlock();
            // Ground is the first block, scanning down from y = 127, that is neither air nor
            // bedrock and has air directly above.
            if (!state.isAir() && block != Blocks.BEDROCK && nether.getBlockState(mutablePos.above()).isAir()) {
                groundY = y;
                break;
            }
        }

        if (groundY < 0) {
            // When no column ground exists, y = 64 is taken without any check, and the headroom
            // test below decides what happens next.
            groundY = 64;
        }

        int playerHeight = 2;
        boolean isSafe = true;

        // With dy from 0 to 2, this tests the three blocks above the ground. For groundY 40, it
        // checks y 41, 42 and 43; any non-air block marks the spot unsafe.
        for (int dy = 0; dy <= playerHeight; dy++) {
            mutablePos.set(netherX, groundY + dy + 1, netherZ);
            BlockState state = nether.getBlockState(mutablePos);
            if (!state.isAir()) {
                isSafe = false;
                break;
            }
        }

        // Search nearby columns for free head room, otherwise carve a space at y=64.
        if (!isSafe) {
            boolean foundSafe = false;
            // Square rings of radius 1 to 3 around the column are tried. The radius loop stops
            // once foundSafe is set, and each candidate column gets the same ground scan and
            // headroom test as the centre.
            for (int radius = 1; radius <= 3 && !foundSafe; radius++) {
                for (int dx = -radius; dx <= radius; dx++) {
                    for (int dz = -radius; dz <= radius; dz++) {
                        // The centre column was already tested above.
                        if (dx == 0 && dz == 0) continue;

                        double testX = netherX + dx;
                        double testZ = netherZ + dz;

                        double testGroundY = -1;
                        for (int y = startY; y >= minY; y--) {
                            mutablePos.set(testX, y, testZ);
                            BlockState state = nether.getBlockState(mutablePos);
                            Block block = state.getBlock();
                            if (!state.isAir() && block != Blocks.BEDROCK && nether.getBlockState(mutablePos.above()).isAir()) {
                                testGroundY = y;
                                break;
                            }
                        }

                        // A neighbouring column with no ground is skipped rather than given the y
                        // = 64 fallback.
                        if (testGroundY < 0) continue;

                        boolean safe = true;
                        for (int dy = 0; dy <= playerHeight; dy++) {
                            mutablePos.set(testX, testGroundY + dy + 1, testZ);
                            BlockState state = nether.getBlockState(mutablePos);
                            if (!state.isAir()) {
                                safe = false;
                                break;
                            }
                        }

                        // A safe neighbour replaces the target column and ground height used by
                        // the final teleport.
                        if (safe) {
                            netherX = testX;
                            netherZ = testZ;
                            groundY = testGroundY;
                            foundSafe = true;
                            break;
                        }
                    }
                }
            }

            // As the last resort, non-bedrock blocks in the 3-by-3 columns around the point are
            // cleared for y 64 through 67. Bedrock is left in place.
            if (!foundSafe) {
                groundY = 64;
                for (int dx = -1; dx <= 1; dx++) {
                    for (int dz = -1; dz <= 1; dz++) {
                        for (int dy = 0; dy <= 3; dy++) {
                            mutablePos.set(netherX + dx, groundY + dy, netherZ + dz);
                            BlockState state = nether.getBlockState(mutablePos);
                            if (!state.isAir() && state.getBlock() != Blocks.BEDROCK) {
                                nether.setBlock(mutablePos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
                            }
                        }
                    }
                }
            }
        }

        // The player lands one block above groundY, keeping their current yaw and pitch. The empty
        // relative set makes all coordinates absolute.
        player.teleportTo(nether, netherX, groundY + 1, netherZ,
            Collections.emptySet(),
            player.getYRot(), player.getXRot(), true);
    }

    /**
     * Spawns up to 20 living mobs of random registered types on a ring 5 to 10 blocks around the
     * player, at the player's own height regardless of terrain.
     */
    private static void executeRandomMobs(ServerPlayer player) {
        ServerLevel level = player.level();
        Random rand = new Random();

        List<EntityType<?>> types = new ArrayList<>();
        for (EntityType<?> type : BuiltInRegistries.ENTITY_TYPE) {
            // Entity types in MISC, or with no category, are skipped before their names are looked
            // up.
            if (type.getCategory() == null || type.getCategory() == MobCategory.MISC) {
                continue;
            }
            String registryName = BuiltInRegistries.ENTITY_TYPE.getKey(type).toString();
            // The exclusion tests substrings of the full registry id, so any id containing
            // "wither", such as a wither skeleton, is also left out. Only the five listed
            // categories are accepted.
            if (!registryName.contains("ender_dragon") && !registryName.contains("wither") &&
                (type.getCategory() == MobCategory.CREATURE || type.getCategory() == MobCategory.MONSTER ||
                type.getCategory() == MobCategory.AMBIENT || type.getCategory() == MobCategory.WATER_CREATURE ||
                type.getCategory() == MobCategory.WATER_AMBIENT)) {
                types.add(type);
            }
        }

        if (types.isEmpty()) {
            // If the filter leaves nothing, zombies are used so that nextInt below never receives
            // zero.
            types.add(EntityTypes.ZOMBIE);
        }

        for (int i = 0; i < 20; i++) {
            EntityType<?> type = types.get(rand.nextInt(types.size()));
            double angle = rand.nextDouble() * 2 * Math.PI;
            double dist = 5.0 + rand.nextDouble() * 5.0;
            double x = player.getX() + Math.cos(angle) * dist;
            double z = player.getZ() + Math.sin(angle) * dist;
            double y = player.getY();

            // create may return null or a non-Mob entity; such draws spawn nothing, so fewer than
            // 20 mobs can appear.
            Entity entity = type.create(level, EntitySpawnReason.COMMAND);
            if (entity instanceof Mob) {
                entity.setPos(x, y, z);
                level.addFreshEntity(entity);
            }
        }
    }

    /**
     * Keeps x and z and stays in the current level; only the height is set to 1000.
     */
    private static void executeY1000(ServerPlayer player) {
        Vec3 pos = player.position();
        player.teleportTo(pos.x, 1000.0, pos.z);
    }

    /**
     * Moves the player to the origin of whichever level they are currently in.
     */
    private static void executeZero(ServerPlayer player) {
        player.teleportTo(0.0, 0.0, 0.0);
    }

    /**
     * Places 10 primed TNT on a ring 3 to 7 blocks out and one block above the player's feet.
     */
    private static void executeTnt(ServerPlayer player) {
        ServerLevel level = player.level();
        Random rand = new Random();

        for (int i = 0; i < 10; i++) {
            double angle = rand.nextDouble() * 2 * Math.PI;
            double dist = 3.0 + rand.nextDouble() * 4.0;
            double x = player.getX() + Math.cos(angle) * dist;
            double z = player.getZ() + Math.sin(angle) * dist;
            double y = player.getY() + 1.0;

            // The null owner means the TNT is credited to no entity.
            PrimedTnt tnt = new PrimedTnt(level, x, y, z, null);
            // A 20-tick fuse is one second at the normal tick rate.
            tnt.setFuse(20);
            level.addFreshEntity(tnt);
        }
    }

    /**
     * Drops 50 baby zombies riding chickens from 10 to 15 blocks above the player. They spread
     * over a 6-by-6 square because each offset lies within plus or minus 3.
     */
    private static void executeChickenJockeys(ServerPlayer player) {
        ServerLevel level = player.level();
        Random rand = new Random();

        for (int i = 0; i < 50; i++) {
            double xOffset = (rand.nextDouble() - 0.5) * 6.0;
            double zOffset = (rand.nextDouble() - 0.5) * 6.0;
            double x = player.getX() + xOffset;
            double z = player.getZ() + zOffset;
            double y = player.getY() + 10.0 + rand.nextDouble() * 5.0;

            Chicken chicken = EntityTypes.CHICKEN.create(level, EntitySpawnReason.COMMAND);
            Zombie zombie = EntityTypes.ZOMBIE.create(level, EntitySpawnReason.COMMAND);
            // A pair is spawned only when both entities were created, so a rider is never left
            // without a mount or the reverse.
            if (chicken != null && zombie != null) {
                zombie.setBaby(true);
                chicken.setPos(x, y, z);
                zombie.setPos(x, y, z);
                // The mount is set up while both entities share one position and before either
                // joins the level. The chicken is then added ahead of its rider.
                zombie.startRiding(chicken);
                level.addFreshEntity(chicken);
                level.addFreshEntity(zombie);
            }
        }
    }

    /**
     * Drops 70 anvils from 50 to 55 blocks above a 10-by-10 area centred on the player.
     */
    private static void executeAnvils(ServerPlayer player) {
        ServerLevel level = player.level();
        Random rand = new Random();

        for (int i = 0; i < 70; i++) {
            double xOffset = (rand.nextDouble() - 0.5) * 10.0;
            double zOffset = (rand.nextDouble() - 0.5) * 10.0;
            double x = player.getX() + xOffset;
            double z = player.getZ() + zOffset;
            double y = player.getY() + 50.0 + rand.nextDouble() * 5.0;

            BlockPos blockPos = BlockPos.containing(x, y, z);
            FallingBlockEntity fallingBlock = FallingBlockEntity.fall(level, blockPos, Blocks.ANVIL.defaultBlockState());
            // Falling anvils deal 2 damage per block fallen, capped at 40.
            fallingBlock.setHurtsEntities(2.0f, 40);
            level.addFreshEntity(fallingBlock);
        }
    }

    /**
     * Raises every non-empty stackable stack to its maximum size, for example 12 torches becoming
     * 64. Items with a maximum of 1 are left unchanged.
     */
    private static void executeStackItems(ServerPlayer player) {
        for (ItemStack stack : player.getInventory().getNonEquipmentItems()) {
            if (!stack.isEmpty()) {
                int maxStack = stack.getMaxStackSize();
                if (maxStack > 1) {
                    stack.setCount(maxStack);
                }
            }
        }
        // Inventory indices 36 to 42 are read directly through getItem, in addition to the list
        // returned by getNonEquipmentItems.
        int[] extraSlots = {36, 37, 38, 39, 40, 41, 42};
        for (int slot : extraSlots) {
            ItemStack stack = player.getInventory().getItem(slot);
            if (!stack.isEmpty()) {
                int maxStack = stack.getMaxStackSize();
                if (maxStack > 1) {
                    stack.setCount(maxStack);
                }
            }
        }
    }

    /**
     * Spawns one slime of size 16 at a random point 5 to 8 blocks from the player.
     */
    private static void executeGiantSlime(ServerPlayer player) {
        ServerLevel level = player.level();
        Random rand = new Random();

        double angle = rand.nextDouble() * 2 * Math.PI;
        double dist = 5.0 + rand.nextDouble() * 3.0;
        double x = player.getX() + Math.cos(angle) * dist;
        double z = player.getZ() + Math.sin(angle) * dist;
        double y = player.getY();

        Slime slime = EntityTypes.SLIME.create(level, EntitySpawnReason.COMMAND);
        if (slime != null) {
            slime.setPos(x, y, z);
            // The true flag resets health to the maximum for the new size, so the slime starts
            // with full health.
            slime.setSize(16, true);
            level.addFreshEntity(slime);
        }
    }

    /**
     * Spawns three illusioners on a ring 3 to 7 blocks out at the player's height.
     */
    private static void executeIllusioners(ServerPlayer player) {
        ServerLevel level = player.level();
        Random rand = new Random();

        for (int i = 0; i < 3; i++) {
            double angle = rand.nextDouble() * 2 * Math.PI;
            double dist = 3.0 + rand.nextDouble() * 4.0;
            double x = player.getX() + Math.cos(angle) * dist;
            double z = player.getZ() + Math.sin(angle) * dist;
            double y = player.getY();

            Illusioner illusioner = EntityTypes.ILLUSIONER.create(level, EntitySpawnReason.COMMAND);
            if (illusioner != null) {
                illusioner.setPos(x, y, z);
                level.addFreshEntity(illusioner);
            }
        }
    }

    /**
     * Drops 20 single diamonds from 15 to 20 blocks above a 10-by-10 area around the player.
     */
    private static void executeDiamondRain(ServerPlayer player) {
        ServerLevel level = player.level();
        Random rand = new Random();

        for (int i = 0; i < 20; i++) {
            double xOffset = (rand.nextDouble() - 0.5) * 10.0;
            double zOffset = (rand.nextDouble() - 0.5) * 10.0;
            double x = player.getX() + xOffset;
            double z = player.getZ() + zOffset;
            double y = player.getY() + 15.0 + rand.nextDouble() * 5.0;

            ItemEntity diamond = new ItemEntity(level, x, y, z, new ItemStack(Items.DIAMOND));
            diamond.setNoGravity(false);
            level.addFreshEntity(diamond);
        }
    }

    /**
     * Spawns 100 ownerless arrows from 15 to 20 blocks up over a 10-by-10 area.
     */
    private static void executeArrowRain(ServerPlayer player) {
        ServerLevel level = player.level();
        Random rand = new Random();

        for (int i = 0; i < 100; i++) {
            double xOffset = (rand.nextDouble() - 0.5) * 10.0;
            double zOffset = (rand.nextDouble() - 0.5) * 10.0;
            double x = player.getX() + xOffset;
            double z = player.getZ() + zOffset;
            double y = player.getY() + 15.0 + rand.nextDouble() * 5.0;

            Arrow arrow = EntityTypes.ARROW.create(level, EntitySpawnReason.COMMAND);
            if (arrow != null) {
                arrow.setPos(x, y, z);
                // The initial velocity is straight down at one block per tick, so arrows fall
                // rather than drift.
                arrow.setDeltaMovement(0.0, -1.0, 0.0);
                level.addFreshEntity(arrow);
            }
        }
    }

    /**
     * Spawns 20 vexes on a ring 5 to 10 blocks out and up to 3 blocks above the player's feet.
     */
    private static void executeVex(ServerPlayer player) {
        ServerLevel level = player.level();
        Random rand = new Random();

        for (int i = 0; i < 20; i++) {
            double angle = rand.nextDouble() * 2 * Math.PI;
            double dist = 5.0 + rand.nextDouble() * 5.0;
            double x = player.getX() + Math.cos(angle) * dist;
            double z = player.getZ() + Math.sin(angle) * dist;
            double y = player.getY() + rand.nextDouble() * 3.0;

            Vex vex = EntityTypes.VEX.create(level, EntitySpawnReason.COMMAND);
            if (vex != null) {
                vex.setPos(x, y, z);
                level.addFreshEntity(vex);
            }
        }
    }

    /**
     * Drops 100 gold ingots in the same pattern as the diamond rain.
     */
    private static void executeGoldRain(ServerPlayer player) {
        ServerLevel level = player.level();
        Random rand = new Random();

        for (int i = 0; i < 100; i++) {
            double xOffset = (rand.nextDouble() - 0.5) * 10.0;
            double zOffset = (rand.nextDouble() - 0.5) * 10.0;
            double x = player.getX() + xOffset;
            double z = player.getZ() + zOffset;
            double y = player.getY() + 15.0 + rand.nextDouble() * 5.0;

            ItemEntity gold = new ItemEntity(level, x, y, z, new ItemStack(Items.GOLD_INGOT));
            gold.setNoGravity(false);
            level.addFreshEntity(gold);
        }
    }

    /**
     * Drops 45 adult size-2 sulfur cubes from 30 to 50 blocks above a 3-to-8-block ring. Each cube
     * is given one random block item from the table.
     */
    private static void executeSulfurCube(ServerPlayer player) {
        ServerLevel level = player.level();
        Random rand = new Random();

        ItemStack[] swallowableBlocks = {
            new ItemStack(Items.BLUE_ICE),
            new ItemStack(Items.SOUL_SAND),
            new ItemStack(Items.OAK_PLANKS),
            new ItemStack(Items.END_STONE),
            new ItemStack(Items.OBSIDIAN),
            new ItemStack(Items.STONE),
            new ItemStack(Items.TNT),
            new ItemStack(Items.DIAMOND_BLOCK),
            new ItemStack(Items.NETHERITE_BLOCK)
        };

        for (int i = 0; i < 45; i++) {
            double angle = rand.nextDouble() * 2 * Math.PI;
            double dist = 3.0 + rand.nextDouble() * 5.0;
            double x = player.getX() + Math.cos(angle) * dist;
            double z = player.getZ() + Math.sin(angle) * dist;
            double y = player.getY() + 30.0 + rand.nextDouble() * 20.0;

            SulfurCube sulfurCube = EntityTypes.SULFUR_CUBE.create(level, EntitySpawnReason.COMMAND);
            if (sulfurCube != null) {
                sulfurCube.setPos(x, y, z);
                sulfurCube.setSize(2, true);
                sulfurCube.setBaby(false);
                // copy gives each cube its own stack, so equipping one cube never changes the
                // shared template or another cube's item.
                ItemStack randomBlock = swallowableBlocks[rand.nextInt(swallowableBlocks.length)].copy();
                boolean absorbed = sulfurCube.equipItem(randomBlock);
                // When equipItem reports that it did not take the stack, the item is placed in the
                // body slot instead.
                if (!absorbed) {
                    sulfurCube.setItemSlot(EquipmentSlot.BODY, randomBlock);
                }
                level.addFreshEntity(sulfurCube);
            }
        }
    }

    /**
     * Fills a 7-by-5-by-7 box around the player with cobweb, covering up to 244 blocks. Only air
     * is replaced, and the block at the player's feet is skipped.
     */
    private static void executeSpiderWeb(ServerPlayer player) {
        ServerLevel level = player.level();
        BlockPos center = player.blockPosition();

        for (int dx = -3; dx <= 3; dx++) {
            for (int dy = -2; dy <= 2; dy++) {
                for (int dz = -3; dz <= 3; dz++) {
                    BlockPos pos = center.offset(dx, dy, dz);
                    if (level.getBlockState(pos).isAir() && (dx != 0 || dy != 0 || dz != 0)) {
                        level.setBlock(pos, Blocks.COBWEB.defaultBlockState(), Block.UPDATE_ALL);
                    }
                }
            }
        }
    }

    /**
     * Spawns 20 lightning bolts on a ring 3 to 10 blocks out at the player's height.
     */
    private static void executeLightning(ServerPlayer player) {
        ServerLevel level = player.level();
        Random rand = new Random();

        for (int i = 0; i < 20; i++) {
            double angle = rand.nextDouble() * 2 * Math.PI;
            double dist = 3.0 + rand.nextDouble() * 7.0;
            double x = player.getX() + Math.cos(angle) * dist;
            double z = player.getZ() + Math.sin(angle) * dist;
            double y = player.getY();

            LightningBolt lightning = EntityTypes.LIGHTNING_BOLT.create(level, EntitySpawnReason.COMMAND);
            if (lightning != null) {
                lightning.setPos(x, y, z);
                level.addFreshEntity(lightning);
            }
        }
    }

    private static void executePhantomNight(ServerPlayer player) {
        ServerLevel level = player.level();
        // "time set 13000" runs through a server-level command source, so it does not depend on
        // the target's permissions.
        level.getServer().getCommands().performPrefixedCommand(
            level.getServer().createCommandSourceStack(),
            "time set 13000"
        );

        Random rand = new Random();
        // Then 25 phantoms are spawned 5 to 15 blocks out and 20 to 30 blocks above the player.
        for (int i = 0; i < 25; i++) {
            double angle = rand.nextDouble() * 2 * Math.PI;
            double dist = 5.0 + rand.nextDouble() * 10.0;
            double x = player.getX() + Math.cos(angle) * dist;
            double z = player.getZ() + Math.sin(angle) * dist;
            double y = player.getY() + 20.0 + rand.nextDouble() * 10.0;

            Phantom phantom = EntityTypes.PHANTOM.create(level, EntitySpawnReason.COMMAND);
            if (phantom != null) {
                phantom.setPos(x, y, z);
                level.addFreshEntity(phantom);
            }
        }
    }

    /**
     * Fires 32 wind charges from a 6-block circle, each aimed at a point one block above the
     * player's feet.
     */
    private static void executeWindCharge(ServerPlayer player) {
        ServerLevel level = player.level();
        Random rand = new Random();

        int count = 32;
        double radius = 6.0;
        double heightOffset = 1.0;

        for (int i = 0; i < count; i++) {
            // The base step is 2π/32, about 0.196 radians, and up to 0.5 radians of jitter is
            // added. Neighbouring charges may therefore overlap, but the circle is still covered.
            double angle = (2 * Math.PI / count) * i + (rand.nextDouble() * 0.5);
            double x = player.getX() + Math.cos(angle) * radius;
            double z = player.getZ() + Math.sin(angle) * radius;
            // heightOffset plus a value from -1 to 1 puts each charge between the player's feet
            // and two blocks above them.
            double y = player.getY() + heightOffset + rand.nextDouble() * 2.0 - 1.0;

            WindCharge windCharge = EntityTypes.WIND_CHARGE.create(level, EntitySpawnReason.COMMAND);
            if (windCharge != null) {
                windCharge.setPos(x, y, z);
                // The vector from spawn point to target is normalized and scaled to 1.5 blocks per
                // tick. The 6-block radius keeps it non-zero, so normalize always has a direction.
                Vec3 toPlayer = new Vec3(
                    player.getX() - x,
                    (player.getY() + 1.0) - y,
                    player.getZ() - z
                ).normalize().scale(1.5);
                windCharge.setDeltaMovement(toPlayer);
                level.addFreshEntity(windCharge);
            }
        }
    }

    /**
     * Drops 600 experience orbs of 1 to 3 points each over a 20-by-20 area, 20 to 30 blocks up,
     * totalling 600 to 1800 points.
     */
    private static void executeExperienceRain(ServerPlayer player) {
        ServerLevel level = player.level();
        Random rand = new Random();

        for (int i = 0; i < 600; i++) {
            double xOffset = (rand.nextDouble() - 0.5) * 20.0;
            double zOffset = (rand.nextDouble() - 0.5) * 20.0;
            double x = player.getX() + xOffset;
            double z = player.getZ() + zOffset;
            double y = player.getY() + 20.0 + rand.nextDouble() * 10.0;

            int amount = rand.nextInt(3) + 1;
            ExperienceOrb orb = new ExperienceOrb(level, x, y, z, amount);
            level.addFreshEntity(orb);
        }
    }

    /**
     * Drops 100 random food items, one per entity, over a 20-by-20 area from 20 to 30 blocks above
     * the player.
     */
    private static void executeFoodDrop(ServerPlayer player) {
        ServerLevel level = player.level();
        Random rand = new Random();

        Item[] foods = {
            Items.APPLE, Items.BREAD, Items.COOKED_BEEF, Items.COOKED_PORKCHOP,
            Items.COOKED_CHICKEN, Items.COOKED_MUTTON, Items.COOKED_RABBIT,
            Items.BAKED_POTATO, Items.CARROT, Items.GOLDEN_CARROT,
            Items.GOLDEN_APPLE, Items.ENCHANTED_GOLDEN_APPLE,
            Items.COOKIE, Items.PUMPKIN_PIE, Items.CAKE
        };

        for (int i = 0; i < 100; i++) {
            double xOffset = (rand.nextDouble() - 0.5) * 20.0;
            double zOffset = (rand.nextDouble() - 0.5) * 20.0;
            double x = player.getX() + xOffset;
            double z = player.getZ() + zOffset;
            double y = player.getY() + 20.0 + rand.nextDouble() * 10.0;

            ItemStack stack = new ItemStack(foods[rand.nextInt(foods.length)]);
            ItemEntity item = new ItemEntity(level, x, y, z, stack);
            // The default pickup delay is applied so items cannot be collected the instant they
            // appear.
            item.setDefaultPickUpDelay();
            level.addFreshEntity(item);
        }
    }

    /**
     * Drops 100 random ingots, gems and raw ores in the same pattern and with the same pickup
     * delay as the food drop.
     */
    private static void executeOreRain(ServerPlayer player) {
        ServerLevel level = player.level();
        Random rand = new Random();

        Item[] ores = {
            Items.COAL, Items.IRON_INGOT, Items.GOLD_INGOT, Items.DIAMOND,
            Items.EMERALD, Items.LAPIS_LAZULI, Items.REDSTONE, Items.QUARTZ,
            Items.COPPER_INGOT, Items.NETHERITE_INGOT, Items.AMETHYST_SHARD,
            Items.RAW_IRON, Items.RAW_GOLD, Items.RAW_COPPER
        };

        for (int i = 0; i < 100; i++) {
            double xOffset = (rand.nextDouble() - 0.5) * 20.0;
            double zOffset = (rand.nextDouble() - 0.5) * 20.0;
            double x = player.getX() + xOffset;
            double z = player.getZ() + zOffset;
            double y = player.getY() + 20.0 + rand.nextDouble() * 10.0;

            ItemStack stack = new ItemStack(ores[rand.nextInt(ores.length)]);
            ItemEntity item = new ItemEntity(level, x, y, z, stack);
            item.setDefaultPickUpDelay();
            level.addFreshEntity(item);
        }
    }

    /**
     * Spawns 10 happy ghasts 5 to 15 blocks out and 10 to 25 blocks above the player.
     */
    private static void executeHappyGhast(ServerPlayer player) {
        ServerLevel level = player.level();
        Random rand = new Random();

        for (int i = 0; i < 10; i++) {
            double angle = rand.nextDouble() * 2 * Math.PI;
            double dist = 5.0 + rand.nextDouble() * 10.0;
            double x = player.getX() + Math.cos(angle) * dist;
            double z = player.getZ() + Math.sin(angle) * dist;
            double y = player.getY() + 10.0 + rand.nextDouble() * 15.0;

            HappyGhast ghast = EntityTypes.HAPPY_GHAST.create(level, EntitySpawnReason.COMMAND);
            if (ghast != null) {
                ghast.setPos(x, y, z);
                level.addFreshEntity(ghast);
            }
        }
    }

    /**
     * Gives iron armour, an iron sword and 64 bread, dropping anything that does not fit.
     */
    private static void executeNewbiePackage(ServerPlayer player) {
        ItemStack[] items = {
            new ItemStack(Items.IRON_HELMET),
            new ItemStack(Items.IRON_CHESTPLATE),
            new ItemStack(Items.IRON_LEGGINGS),
            new ItemStack(Items.IRON_BOOTS),
            new ItemStack(Items.IRON_SWORD),
            new ItemStack(Items.BREAD, 64)
        };

        for (ItemStack stack : items) {
            // addItem reduces the stack by the amount it stored, so drop receives only the part
            // that did not fit.
            if (!player.addItem(stack)) {
                player.drop(stack, false);
            }
        }
    }

    /**
     * Gives 10 weapons drawn at random with repeats allowed, so the same weapon may arrive several
     * times.
     */
    private static void executeWeaponMaster(ServerPlayer player) {
        Item[] weapons = {
            Items.WOODEN_SWORD, Items.STONE_SWORD, Items.IRON_SWORD,
            Items.GOLDEN_SWORD, Items.DIAMOND_SWORD, Items.NETHERITE_SWORD,
            Items.WOODEN_AXE, Items.STONE_AXE, Items.IRON_AXE,
            Items.GOLDEN_AXE, Items.DIAMOND_AXE, Items.NETHERITE_AXE,
            Items.TRIDENT, Items.BOW, Items.CROSSBOW, Items.MACE
        };

        Random rand = new Random();
        for (int i = 0; i < 10; i++) {
            ItemStack stack = new ItemStack(weapons[rand.nextInt(weapons.length)]);
            if (!player.addItem(stack)) {
                player.drop(stack, false);
            }
        }
    }

    /**
     * Launches 20 magma-block falling entities from 8 to 16 blocks away and 30 to 50 blocks up,
     * aimed at the player.
     */
    private static void executeMeteorRain(ServerPlayer player) {
        ServerLevel level = player.level();
        Random rand = new Random();
        // The position is captured once, so every meteor aims at where the player stood when the
        // command ran, not where they move to.
        Vec3 playerPos = player.position();

        for (int i = 0; i < 20; i++) {
            double angle = rand.nextDouble() * 2 * Math.PI;
            double dist = 8.0 + rand.nextDouble() * 8.0;
            double offsetX = Math.cos(angle) * dist;
            double offsetZ = Math.sin(angle) * dist;
            double startY = playerPos.y + 30.0 + rand.nextDouble() * 20.0;
            double startX = playerPos.x + offsetX;
            double startZ = playerPos.z + offsetZ;

            BlockPos blockPos = BlockPos.containing(startX, startY, startZ);
            FallingBlockEntity fallingBlock = FallingBlockEntity.fall(level, blockPos, Blocks.MAGMA_BLOCK.defaultBlockState());
            // Each meteor deals 2 damage per block fallen, capped at 20.
            fallingBlock.setHurtsEntities(2.0f, 20);

            Vec3 targetPos = playerPos.add(0, 1.0, 0);
            Vec3 direction = targetPos.subtract(startX, startY, startZ).normalize();
            // Initial speed ranges from 1.2 to 1.8 blocks per tick along the aimed direction;
            // normal falling-block gravity then acts on it.
            double speed = 1.2 + rand.nextDouble() * 0.6;
            Vec3 velocity = direction.scale(speed);
            fallingBlock.setDeltaMovement(velocity);
            fallingBlock.setCustomName(Component.literal("meteor"));
            level.addFreshEntity(fallingBlock);
        }
    }

    /**
     * Teleports the player to their own respawn point if one is set, otherwise to the overworld's
     * world spawn, keeping the stored yaw and pitch.
     */
    private static void executeSpawnTp(ServerPlayer player) {
        MinecraftServer server = player.level().getServer();
        float yaw = 0.0f;
        float pitch = 0.0f;

        ServerPlayer.RespawnConfig respawnConfig = player.getRespawnConfig();
        ServerLevel targetLevel;
        BlockPos spawnPos;

        if (respawnConfig != null) {
            LevelData.RespawnData data = respawnConfig.respawnData();
            ResourceKey<Level> dimensionKey = data.dimension();
            targetLevel = server.getLevel(dimensionKey);
            if (targetLevel == null) {
                // If the stored dimension is not loaded, the overworld is used, but the stored
                // position is kept.
                targetLevel = server.overworld();
            }
            spawnPos = data.pos();
            yaw = data.yaw();
            pitch = data.pitch();
        } else {
            targetLevel = server.overworld();
            LevelData.RespawnData respawnData = targetLevel.getRespawnData();
            spawnPos = respawnData.pos();
            yaw = respawnData.yaw();
            pitch = respawnData.pitch();
        }

        // Adding 0.5 centres the player on the block in x and z; y stays at the block's base.
        double x = spawnPos.getX() + 0.5;
        double y = spawnPos.getY();
        double z = spawnPos.getZ() + 0.5;

        player.teleportTo(targetLevel, x, y, z, Collections.emptySet(), yaw, pitch, true);
    }

    /**
     * Spawns three zombie horses 5 to 10 blocks out, each ridden by a zombie holding an iron
     * spear.
     */
    private static void executeCavalry(ServerPlayer player) {
        ServerLevel level = player.level();
        Random rand = new Random();

        for (int i = 0; i < 3; i++) {
            ZombieHorse horse = EntityTypes.ZOMBIE_HORSE.create(level, EntitySpawnReason.COMMAND);
            if (horse != null) {
                double angle = rand.nextDouble() * 2 * Math.PI;
                double dist = 5.0 + rand.nextDouble() * 5.0;
                double x = player.getX() + Math.cos(angle) * dist;
                double z = player.getZ() + Math.sin(angle) * dist;
                double y = player.getY();

                horse.setPos(x, y, z);
                // The horse is added before its rider. If zombie creation fails, the horse remains
                // riderless.
                level.addFreshEntity(horse);

                Zombie zombie = EntityTypes.ZOMBIE.create(level, EntitySpawnReason.COMMAND);
                if (zombie != null) {
                    zombie.setPos(x, y, z);
                    zombie.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_SPEAR));
                    zombie.startRiding(horse);
                    level.addFreshEntity(zombie);
                }
            }
        }
    }

    /**
     * Removes every active status effect from the player.
     */
    private static void executeClearEffects(ServerPlayer player) {
        player.removeAllEffects();
    }

    /**
     * Drops every non-empty slot across the whole container, including indices beyond the main
     * inventory.
     */
    private static void executeDropAllItems(ServerPlayer player) {
        Inventory inv = player.getInventory();
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack stack = inv.getItem(i);
            if (!stack.isEmpty()) {
                player.drop(stack, false, true);
                // The slot is cleared after the drop so the item is not left both on the ground
                // and in the inventory.
                inv.setItem(i, ItemStack.EMPTY);
            }
        }
    }

    /**
     * Gives each enchantable stack 1 to 3 random enchantment attempts. An attempt is applied only
     * when the drawn enchantment accepts that item.
     */
    private static void executeRandomEnchant(ServerPlayer player) {
        Random rand = new Random();
        Inventory inv = player.getInventory();

        RegistryAccess registryAccess = player.level().registryAccess();
        Optional<Registry<Enchantment>> enchantmentLookup = registryAccess.lookup(Registries.ENCHANTMENT);

        if (enchantmentLookup.isEmpty()) {
            // The message uses section-sign formatting codes; the same text is sent when the
            // registry has no entries.
            player.sendSystemMessage(Component.literal("§c[突发事件] §f没有可用的附魔！"));
            return;
        }

        List<Holder<Enchantment>> allEnchants = enchantmentLookup.get()
            .listElements()
            .collect(Collectors.toList());

        if (allEnchants.isEmpty()) {
            player.sendSystemMessage(Component.literal("§c[突发事件] §f没有可用的附魔！"));
            return;
        }

        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack stack = inv.getItem(i);
            if (!stack.isEmpty() && stack.isEnchantable()) {
                int enchantCount = 1 + rand.nextInt(3);
                for (int j = 0; j < enchantCount; j++) {
                    Holder<Enchantment> enchantHolder = allEnchants.get(rand.nextInt(allEnchants.size()));

                    if (enchantHolder.value().canEnchant(stack)) {
                        // The level is drawn uniformly from 1 to the maximum. For example, a
                        // maximum of 5 gives nextInt(5) from 0 to 4, plus 1, which is 1 to 5.
                        int level = 1 + rand.nextInt(enchantHolder.value().getMaxLevel());
                        try {
                            // The same enchantment can be drawn twice for one item, in which case
                            // the later enchant call handles the repeat.
                            stack.enchant(enchantHolder, level);
                        } catch (Exception e) {
                            // an enchantment that fails to apply is skipped
                        }
                    }
                }
            }
        }
    }

    /**
     * Maps an owner's UUID to the golems spawned for them. It is written by executeGolemGuard and
     * read or cleared by the tick and disconnect callbacks.
     */
    private static final Map<UUID, List<Entity>> PLAYER_GOLEMS = new HashMap<>();

    /**
     * Maps a golem's UUID to its owner's UUID; the damage filter consults it to block owner-caused
     * damage.
     */
    private static final Map<UUID, UUID> GOLEM_OWNER = new HashMap<>();

    /**
     * Spawns three iron golems and two copper golems 3 to 6 blocks from the player, marks them
     * persistent and records ownership in both maps.
     */
    private static void executeGolemGuard(ServerPlayer player) {
        ServerLevel level = player.level();
        Random rand = new Random();

        List<Entity> golems = new ArrayList<>();
        UUID playerUuid = player.getUUID();

        for (int i = 0; i < 3; i++) {
            IronGolem ironGolem = EntityTypes.IRON_GOLEM.create(level, EntitySpawnReason.COMMAND);
            if (ironGolem != null) {
                double angle = rand.nextDouble() * 2 * Math.PI;
                double dist = 3.0 + rand.nextDouble() * 3.0;
                double x = player.getX() + Math.cos(angle) * dist;
                double z = player.getZ() + Math.sin(angle) * dist;
                double y = player.getY();

                ironGolem.setPos(x, y, z);
                // Persistence keeps the golem from despawning naturally, so only the tick or
                // disconnect cleanup removes it.
                ironGolem.setPersistenceRequired();
                // Ownership is recorded before the golem enters the level, so the damage filter
                // covers it from its first tick.
                GOLEM_OWNER.put(ironGolem.getUUID(), playerUuid);
                level.addFreshEntity(ironGolem);
                golems.add(ironGolem);
            }
        }

        for (int i = 0; i < 2; i++) {
            CopperGolem copperGolem = EntityTypes.COPPER_GOLEM.create(level, EntitySpawnReason.COMMAND);
            if (copperGolem != null) {
                double angle = rand.nextDouble() * 2 * Math.PI;
                double dist = 3.0 + rand.nextDouble() * 3.0;
                double x = player.getX() + Math.cos(angle) * dist;
                double z = player.getZ() + Math.sin(angle) * dist;
                double y = player.getY();

                copperGolem.setPos(x, y, z);
                copperGolem.setPersistenceRequired();
                GOLEM_OWNER.put(copperGolem.getUUID(), playerUuid);
                level.addFreshEntity(copperGolem);
                golems.add(copperGolem);
            }
        }

        // computeIfAbsent appends to any existing list, so repeated uses by one player accumulate
        // golems rather than replacing them.
        PLAYER_GOLEMS.computeIfAbsent(playerUuid, key -> new ArrayList<>()).addAll(golems);
    }

    /**
     * Spawns three rabbits through the summon command at points 3 to 8 blocks from the player,
     * passing the NBT shown in the command string.
     */
    private static void executeKillerRabbit(ServerPlayer player) {
        Random rand = new Random();

        for (int i = 0; i < 3; i++) {
            double angle = rand.nextDouble() * 2 * Math.PI;
            double dist = 3.0 + rand.nextDouble() * 5.0;
            double x = player.getX() + Math.cos(angle) * dist;
            double z = player.getZ() + Math.sin(angle) * dist;
            double y = player.getY();

            // Locale.ROOT forces a dot as the decimal separator so the command parses under any
            // default locale. %.2f rounds, for example 12.3456 becomes 12.35.
            String command = String.format(Locale.ROOT, "summon minecraft:rabbit %.2f %.2f %.2f {RabbitType:99}", x, y, z);
            player.level().getServer().getCommands().performPrefixedCommand(
                player.createCommandSourceStack().withSuppressedOutput().withPermission(2),
                command
            );
        }
    }
}
