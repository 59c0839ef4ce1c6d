/*
 * Registers the /randomevent random command tree, which switches the random event system on and
 * off, manages its countdown and lets players join or leave. State lives in two places:
 * RandomEventSavedData, fetched per server, and the RandomEventSystem singleton. Each command that
 * changes state writes the saved data first, copies the same values into the singleton, then calls
 * forceRefreshBossBar so the bar matches. Times are kept in ticks and converted at 20 per second,
 * and integer division truncates them on display. Most subcommands refuse to act while the saved
 * data says the system is disabled. None of these nodes sets a permission requirement.
 */
package random.event.command;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import random.event.RandomEventSavedData;
import random.event.RandomEventSystem;

public class RandomEventCommand {

    public static void initialize() {
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            // Brigadier merges this root with the effect branch registered in ModCommands. The
            // seconds bounds of 1 to 3600 cap one set or add at 72000 ticks, which keeps the tick
            // arithmetic far from int overflow.
            dispatcher.register(Commands.literal("randomevent")
                    .then(Commands.literal("random")
                            // 开启功能
                            .then(Commands.literal("start")
                                    .executes(RandomEventCommand::executeStart))
                            // 关闭功能
                            .then(Commands.literal("stop")
                                    .executes(RandomEventCommand::executeStop))
                            // 时间管理 - 查看时间
                            .then(Commands.literal("time")
                                    .executes(RandomEventCommand::executeTimeStatus)
                                    // 时间管理 - 设置时间
                                    .then(Commands.literal("set")
                                            .then(Commands.argument("seconds", IntegerArgumentType.integer(1, 3600))
                                                    .executes(RandomEventCommand::executeTimeSet)))
                                    // 时间管理 - 增加时间
                                    .then(Commands.literal("add")
                                            .then(Commands.argument("seconds", IntegerArgumentType.integer(1, 3600))
                                                    .executes(RandomEventCommand::executeTimeAdd))))
                            // 查询状态
                            .then(Commands.literal("status")
                                    .executes(RandomEventCommand::executeStatus))
                            // 加入/离开事件
                            .then(Commands.literal("join")
                                    .executes(RandomEventCommand::executeJoin))
                            .then(Commands.literal("leave")
                                    .executes(RandomEventCommand::executeLeave))));
        });
    }

    /**
     * Fails with 0 if the system is already enabled. Otherwise it enables the system and restarts
     * the countdown from the full total, whatever remaining value an earlier stop left behind.
     */
    private static int executeStart(CommandContext<CommandSourceStack> context) {
        MinecraftServer server = context.getSource().getServer();
        RandomEventSavedData savedData = RandomEventSavedData.get(server);

        if (savedData.isEnabled()) {
            context.getSource().sendFailure(Component.literal("随机事件系统已开启"));
            return 0;
        }

        // 启用事件并初始化时间轴
        savedData.setEnabled(true);
        // Remaining is reset before it is copied to the singleton, so both stores hold the same
        // fresh value.
        savedData.setRemainingTicks(savedData.getTotalTimeTicks());

        // 同步到系统实例
        RandomEventSystem system = RandomEventSystem.getInstance();
        system.setEnabled(true);
        system.setTotalTimeTicks(savedData.getTotalTimeTicks());
        system.setRemainingTicks(savedData.getRemainingTicks());
        system.forceRefreshBossBar(server);

        // 将执行者加入事件（如果是玩家）
        if (context.getSource().getEntity() instanceof ServerPlayer player) {
            system.addPlayer(player);
            system.forceRefreshBossBar(server);
        }

        // Shows the total in whole seconds; for example, 6000 ticks prints 300.
        context.getSource().sendSuccess(() -> Component.literal("§a随机事件系统已开启，倒计时" + savedData.getTotalTimeTicks() / 20 + "秒"), true);
        return 1;
    }

    private static int executeStop(CommandContext<CommandSourceStack> context) {
        MinecraftServer server = context.getSource().getServer();
        RandomEventSavedData savedData = RandomEventSavedData.get(server);

        if (!savedData.isEnabled()) {
            context.getSource().sendFailure(Component.literal("随机事件系统未开启"));
            return 0;
        }

        // Only the enabled flag changes here; the remaining and total ticks stay in the saved data
        // until start resets remaining.
        savedData.setEnabled(false);
        RandomEventSystem system = RandomEventSystem.getInstance();
        system.setEnabled(false);
        system.forceRefreshBossBar(server);
        context.getSource().sendSuccess(() -> Component.literal("§c随机事件系统已关闭"), true);
        return 1;
    }

    private static int executeTimeStatus(CommandContext<CommandSourceStack> context) {
        MinecraftServer server = context.getSource().getServer();
        RandomEventSavedData savedData = RandomEventSavedData.get(server);

        if (!savedData.isEnabled()) {
            context.getSource().sendFailure(Component.literal("随机事件系统未开启"));
            return 0;
        }

        // Division truncates, so 1219 remaining ticks shows as 60 seconds. The false flag keeps
        // this reply from being broadcast to other operators.
        int remaining = savedData.getRemainingTicks() / 20;
        int total = savedData.getTotalTimeTicks() / 20;
        context.getSource().sendSuccess(() -> Component.literal("⏳ 剩余时间: §e" + remaining + "秒 §f/ 总时间: §e" + total + "秒"), false);
        return 1;
    }

    /**
     * Replaces the total and restarts the countdown from it. For example, 90 seconds becomes 1800
     * ticks, written as both total and remaining in the saved data and the singleton alike.
     */
    private static int executeTimeSet(CommandContext<CommandSourceStack> context) {
        int seconds = IntegerArgumentType.getInteger(context, "seconds");
        MinecraftServer server = context.getSource().getServer();
        RandomEventSavedData savedData = RandomEventSavedData.get(server);

        if (!savedData.isEnabled()) {
            context.getSource().sendFailure(Component.literal("随机事件系统未开启"));
            return 0;
        }

        int ticks = seconds * 20;
        savedData.setTotalTimeTicks(ticks);
        savedData.setRemainingTicks(ticks);

        RandomEventSystem system = RandomEventSystem.getInstance();
        system.setTotalTimeTicks(ticks);
        system.setRemainingTicks(ticks);
        system.forceRefreshBossBar(server);

        context.getSource().sendSuccess(() -> Component.literal("⏳ 时间轴已设置为 §e" + seconds + "秒§f，并重置倒计时"), true);
        return 1;
    }

    private static int executeTimeAdd(CommandContext<CommandSourceStack> context) {
        int seconds = IntegerArgumentType.getInteger(context, "seconds");
        MinecraftServer server = context.getSource().getServer();
        RandomEventSavedData savedData = RandomEventSavedData.get(server);

        if (!savedData.isEnabled()) {
            context.getSource().sendFailure(Component.literal("随机事件系统未开启"));
            return 0;
        }

        int ticks = seconds * 20;
        int newRemaining = savedData.getRemainingTicks() + ticks;
        // Remaining may exceed the total but is capped at ten times it. Example: with a total of
        // 6000 ticks and 5900 remaining, adding 3600 s adds 72000 ticks to give 77900, which is
        // clamped to 60000 (3000 s).
        int maxTicks = savedData.getTotalTimeTicks() * 10;
        if (newRemaining > maxTicks) {
            newRemaining = maxTicks;
        }
        savedData.setRemainingTicks(newRemaining);

        RandomEventSystem system = RandomEventSystem.getInstance();
        system.setRemainingTicks(newRemaining);
        system.forceRefreshBossBar(server);

        // The copy is needed because the lambda below requires an effectively final variable, and
        // newRemaining was reassigned.
        int finalRemaining = newRemaining;
        context.getSource().sendSuccess(() -> Component.literal("⏳ 剩余时间已增加 §e" + seconds + "秒§f，当前剩余 §e" + finalRemaining / 20 + "秒"), true);
        return 1;
    }

    private static int executeStatus(CommandContext<CommandSourceStack> context) {
        MinecraftServer server = context.getSource().getServer();
        RandomEventSavedData savedData = RandomEventSavedData.get(server);

        if (!savedData.isEnabled()) {
            context.getSource().sendFailure(Component.literal("随机事件系统 §c已关闭"));
            return 0;
        }

        // The player count comes from the singleton, while the times come from the saved data, so
        // this output reads both stores.
        int playerCount = RandomEventSystem.getInstance().getActivePlayers().size();
        context.getSource().sendSuccess(() -> Component.literal("§a⏳ 随机事件系统 §f已开启\n" +
                        "   §7- §f剩余时间: §e" + savedData.getRemainingTicks() / 20 + "秒\n" +
                        "   §7- §f总时间: §e" + savedData.getTotalTimeTicks() / 20 + "秒\n" +
                        "   §7- §f参与玩家: §e" + playerCount + "人"),
                false);
        return 1;
    }

    private static int executeJoin(CommandContext<CommandSourceStack> context) {
        // A player can join only as a player entity, only while the system is enabled, and only if
        // not already active; each failed check returns 0.
        if (!(context.getSource().getEntity() instanceof ServerPlayer player)) {
            context.getSource().sendFailure(Component.literal("只有玩家可以使用此指令"));
            return 0;
        }

        MinecraftServer server = context.getSource().getServer();
        RandomEventSavedData savedData = RandomEventSavedData.get(server);

        if (!savedData.isEnabled()) {
            context.getSource().sendFailure(Component.literal("随机事件系统未开启，请先执行 /randomevent random start"));
            return 0;
        }

        RandomEventSystem system = RandomEventSystem.getInstance();
        if (system.isPlayerActive(player)) {
            context.getSource().sendFailure(Component.literal("你已参与随机事件"));
            return 0;
        }

        system.addPlayer(player);
        system.forceRefreshBossBar(server);
        context.getSource().sendSuccess(() -> Component.literal("§a你已加入随机事件！"), false);
        return 1;
    }

    /**
     * Unlike join, leave does not check whether the system is enabled, so a player can still leave
     * after stop. The server is taken from the player's level rather than from the source.
     */
    private static int executeLeave(CommandContext<CommandSourceStack> context) {
        if (!(context.getSource().getEntity() instanceof ServerPlayer player)) {
            context.getSource().sendFailure(Component.literal("只有玩家可以使用此指令"));
            return 0;
        }

        RandomEventSystem system = RandomEventSystem.getInstance();
        if (!system.isPlayerActive(player)) {
            context.getSource().sendFailure(Component.literal("你未参与随机事件"));
            return 0;
        }

        system.removePlayer(player);
        system.forceRefreshBossBar(player.level().getServer());
        context.getSource().sendSuccess(() -> Component.literal("§c你已离开随机事件"), false);
        return 1;
    }
}
