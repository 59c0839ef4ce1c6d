/*
 * Provides three per-player benefits. Fall damage is replaced by a brief water block, explosion
 * damage is cancelled, and right-clicking any entity with an empty bucket gives a milk bucket. A
 * benefit is on for a player when the saved data holds "lucky_" plus its key under that player's
 * UUID. The /randomevent lucky command and autoStartLuckyEvent add or remove those names, and the
 * listeners set up by initialize check them on each damage or interaction. A small queue, run at
 * the end of every server tick, later removes the temporary water.
 */
package random.event.command;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import random.event.RandomEventSavedData;

public class LuckyCommands {
    private static final Logger LOGGER = LoggerFactory.getLogger(LuckyCommands.class);

    /**
     * Maps each accepted event key to the name shown in chat. The keys also serve as suggestions
     * and as the suffix of the stored "lucky_" names.
     */
    private static final Map<String, String> EVENT_NAMES = new HashMap<>();

    static {
        EVENT_NAMES.put("auto_water", "自动落地水");
        EVENT_NAMES.put("milk_bucket", "牛奶桶");
        EVENT_NAMES.put("explosion_flowers", "爆炸免疫");
    }

    /**
     * Suggests the keys that start with the typed text in lower case. For example, typing "MI"
     * offers milk_bucket.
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
     * Offers both actions whatever has been typed, since nothing filters them here.
     */
    private static final SuggestionProvider<CommandSourceStack> ACTION_SUGGESTIONS = (context, builder) -> {
        builder.suggest("start");
        builder.suggest("stop");
        return builder.buildFuture();
    };

    /**
     * Holds a queued action and a count of the server ticks it has waited. The count rises by one
     * each tick until it reaches delay.
     */
    private static class DelayedTask {
        final Runnable action;
        final int delay;
        int tick = 0;

        DelayedTask(Runnable action, int delay) {
            this.action = action;
            this.delay = delay;
        }
    }

    /**
     * Shared by scheduleTask and the tick handler below. Tasks are kept in the order they were
     * queued.
     */
    private static final List<DelayedTask> delayedTasks = new ArrayList<>();

    static {
        // Registered when the class first loads, which calling initialize triggers. A task with
        // delay 2 queued during a tick counts 1 at that tick's end and 2 at the next tick's end,
        // and runs then. A delay of 0 or 1 runs at the first tick end.
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            Iterator<DelayedTask> iterator = delayedTasks.iterator();
            while (iterator.hasNext()) {
                DelayedTask task = iterator.next();
                task.tick++;
                if (task.tick >= task.delay) {
                    task.action.run();
                    // Removing through the iterator keeps the loop valid while the task that just
                    // ran is deleted.
                    iterator.remove();
                }
            }
        });
    }

    private static void scheduleTask(Runnable action, int delayTicks) {
        delayedTasks.add(new DelayedTask(action, delayTicks));
    }

    /**
     * Meant to be called once during mod initialization. A second call would register the command
     * callback and both listeners again.
     */
    public static void initialize() {
        LOGGER.info("LuckyCommands 初始化开始");

        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            // Builds /randomevent lucky <event> <action> <target>. Only the full path executes,
            // and permission level 2 is required from the lucky node onward. Event and action are
            // free single words, checked in executeLucky rather than by the parser.
            dispatcher.register(Commands.literal("randomevent")
                    .then(Commands.literal("lucky").requires(source -> source.hasPermission(2))
                            .then(Commands.argument("event", StringArgumentType.word())
                                    .suggests(EVENT_SUGGESTIONS)
                                    .then(Commands.argument("action", StringArgumentType.word())
                                            .suggests(ACTION_SUGGESTIONS)
                                            .then(Commands.argument("target", EntityArgument.player())
                                                    .executes(LuckyCommands::executeLucky))))));
        });

        registerEventListeners();
        LOGGER.info("LuckyCommands 初始化完成");
    }

    private static void registerEventListeners() {
        ServerLivingEntityEvents.ALLOW_DAMAGE.register((entity, source, amount) -> {
            if (entity instanceof ServerPlayer player) {
                // Fall damage is cancelled whenever this event is active, even if the feet block
                // is not air and no water is placed.
                if (source.is(DamageTypeTags.IS_FALL) && isLuckyActive(player, "auto_water")) {
                    LOGGER.info("自动落地水: 玩家 {} 触发", player.getName().getString());
                    ServerLevel world = player.level();
                    BlockPos pos = player.blockPosition();

                    // Water is placed only into an empty feet block, so an existing block there is
                    // left as it is.
                    if (world.getBlockState(pos).isAir()) {
                        world.setBlock(pos, Blocks.WATER.defaultBlockState(), Block.UPDATE_ALL);
                        world.playSound(null, pos, SoundEvents.GENERIC_SPLASH, SoundSource.PLAYERS, 0.5f, 1.0f);
                        world.sendParticles(ParticleTypes.SPLASH,
                                pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5,
                                10, 0.3, 0.3, 0.3, 0.1);
                        // When the task fires, the block is set to air whatever occupies that
                        // position at the time.
                        scheduleTask(() -> {
                            world.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
                        }, 2);
                    }
                    // Returning false from ALLOW_DAMAGE cancels the damage entirely.
                    return false;
                }

                if (source.is(DamageTypeTags.IS_EXPLOSION) && isLuckyActive(player, "explosion_flowers")) {
                    LOGGER.info("爆炸免疫: 玩家 {} 触发", player.getName().getString());
                    ServerLevel world = player.level();
                    Vec3 center = player.position();

                    // Only sound and particles are added here. The explosion itself is untouched,
                    // and only this player's damage is cancelled.
                    world.playSound(null, center.x, center.y, center.z, SoundEvents.GENERIC_EXPLODE, SoundSource.BLOCKS, 1.0f, 1.0f);
                    world.sendParticles(ParticleTypes.EXPLOSION, center.x, center.y + 1, center.z, 5, 0.5, 0.5, 0.5, 0.1);
                    return false;
                }
            }
            return true;
        });

        UseEntityCallback.EVENT.register((player, world, hand, entity, hitResult) -> {
            // The callback fires on both sides. The ServerPlayer check makes the client return
            // PASS, so inventory changes happen only on the server.
            if (player instanceof ServerPlayer serverPlayer) {
                if (!isLuckyActive(serverPlayer, "milk_bucket")) {
                    LOGGER.debug("牛奶桶: 玩家 {} 未激活该事件", serverPlayer.getName().getString());
                    return InteractionResult.PASS;
                }
                LOGGER.info("牛奶桶: 玩家 {} 触发事件", serverPlayer.getName().getString());

                ItemStack heldItem = player.getItemInHand(hand);
                // Any entity counts, not just cows, as long as the hand holds an empty bucket.
                if (heldItem.is(Items.BUCKET)) {
                    // Outside creative mode one bucket is used. An emptied stack is replaced in
                    // hand; otherwise the milk goes to the inventory, or is dropped if the
                    // inventory is full. For example, a stack of 3 buckets becomes 2, plus a milk
                    // bucket in the inventory.
                    if (!player.isCreative()) {
                        heldItem.shrink(1);
                        if (heldItem.isEmpty()) {
                            player.setItemInHand(hand, new ItemStack(Items.MILK_BUCKET));
                        } else if (!player.getInventory().add(new ItemStack(Items.MILK_BUCKET))) {
                            serverPlayer.drop(new ItemStack(Items.MILK_BUCKET), false);
                        }
                    } else {
                        // Creative mode keeps the bucket and only tries to add milk. If the
                        // inventory is full, nothing is dropped.
                        player.getInventory().add(new ItemStack(Items.MILK_BUCKET));
                    }

                    world.playSound(null, player.getX(), player.getY(), player.getZ(),
                            SoundEvents.BUCKET_FILL, SoundSource.PLAYERS, 1.0f, 1.0f);
                    // SUCCESS ends the callback chain, so the entity's normal interaction does not
                    // run.
                    return InteractionResult.SUCCESS;
                }
            }
            return InteractionResult.PASS;
        });
    }

    /**
     * Reads the overworld saved data on every call. hasEvent also stores an empty set for a player
     * who has no events.
     */
    private static boolean isLuckyActive(ServerPlayer player, String eventName) {
        MinecraftServer server = player.level().getServer();
        RandomEventSavedData savedData = RandomEventSavedData.get(server);
        boolean active = savedData.hasEvent(player.getUUID(), "lucky_" + eventName);
        LOGGER.debug("检查幸运事件: {}, 玩家: {}, 状态: {}", eventName, player.getName().getString(), active);
        return active;
    }

    /**
     * Returns 1 on success and 0 on every failure, sending the reason to the command source.
     */
    private static int executeLucky(CommandContext<CommandSourceStack> context) {
        String eventName = StringArgumentType.getString(context, "event");
        String action = StringArgumentType.getString(context, "action");

        ServerPlayer target;
        // EntityArgument.getPlayer throws when the selector matches no player or more than one.
        // Its message is passed on as a failure instead of the usual command error.
        try {
            target = EntityArgument.getPlayer(context, "target");
        } catch (Exception e) {
            context.getSource().sendFailure(Component.literal("无法获取目标玩家: " + e.getMessage()));
            return 0;
        }
        UUID uuid = target.getUUID();
        MinecraftServer server = target.level().getServer();
        RandomEventSavedData savedData = RandomEventSavedData.get(server);
        // Live set, used only for the checks below. Changes go through addEvent and removeEvent so
        // that they are marked dirty.
        Set<String> events = savedData.getEvents(uuid);

        // The action is case-insensitive, but the event key must match EVENT_NAMES exactly. For
        // example, "Milk_Bucket" is rejected as unknown.
        if ("start".equalsIgnoreCase(action)) {
            if (!EVENT_NAMES.containsKey(eventName)) {
                context.getSource().sendFailure(Component.literal("未知事件: " + eventName));
                return 0;
            }
            if (events.contains("lucky_" + eventName)) {
                context.getSource().sendFailure(Component.literal(
                        "该幸运事件已在 " + target.getName().getString() + " 上激活"));
                return 0;
            }
            savedData.addEvent(uuid, "lucky_" + eventName);
            context.getSource().sendSuccess(() -> Component.literal(
                    "已对 " + target.getName().getString() + " 启动幸运事件: " + EVENT_NAMES.get(eventName)), true);
        } else if ("stop".equalsIgnoreCase(action)) {
            // Stop does not check the key against EVENT_NAMES, so an unknown key just fails as not
            // active.
            if (!events.contains("lucky_" + eventName)) {
                context.getSource().sendFailure(Component.literal(
                        "该幸运事件未在 " + target.getName().getString() + " 上激活"));
                return 0;
            }
            savedData.removeEvent(uuid, "lucky_" + eventName);
            context.getSource().sendSuccess(() -> Component.literal(
                    "已对 " + target.getName().getString() + " 停止幸运事件: " + EVENT_NAMES.get(eventName)), true);
        } else {
            context.getSource().sendFailure(Component.literal("无效的操作，请使用 start 或 stop"));
            return 0;
        }
        return 1;
    }

    /**
     * Enables a lucky event without permission or duplicate checks. Adding to a HashSet ignores
     * repeats, so a second call only sends the message again. The chat text uses §a and §f colour
     * codes.
     */
    public static void autoStartLuckyEvent(ServerPlayer player, String eventName) {
        UUID uuid = player.getUUID();
        MinecraftServer server = player.level().getServer();
        RandomEventSavedData savedData = RandomEventSavedData.get(server);

        // 调试：打印当前状态
        LOGGER.info("autoStartLuckyEvent: 玩家 {}, 事件 {}, 当前状态: {}", 
            player.getName().getString(), eventName, 
            savedData.hasEvent(uuid, "lucky_" + eventName));

        savedData.addEvent(uuid, "lucky_" + eventName);
        savedData.setDirty(); // 确保标记为脏数据

        // 调试：确认状态已添加
        LOGGER.info("autoStartLuckyEvent: 已添加事件，新状态: {}", 
            savedData.hasEvent(uuid, "lucky_" + eventName));

        player.sendSystemMessage(Component.literal(
                "§a[幸运事件] §f自动启动了 " + EVENT_NAMES.get(eventName)));
    }
}
