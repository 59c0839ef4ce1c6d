// Stand-in for the game's Commands: the server's dispatcher, the two host commands the mod runs (time set, summon),
// op to make a player an operator, and the mods' commands. The host commands need permission level 2, op level 3.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;

public class Commands {
    public enum CommandSelection { ALL, DEDICATED, INTEGRATED }

    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public Commands(CommandSelection selection, CommandBuildContext buildContext) {
        // Takes only a tick count; the game's time set also accepts day, noon, night, midnight and
        // values with d, s or t units.
        dispatcher.register(literal("time").requires(source -> source.hasPermission(2)).then(literal("set").then(argument("time", IntegerArgumentType.integer(0, Integer.MAX_VALUE))
                .executes(Commands::setTime))));
        // Coordinates here are required plain numbers, so ~ and ^ positions fail; the game reads
        // an optional position argument and the data as an NBT compound.
        dispatcher.register(literal("summon").requires(source -> source.hasPermission(2)).then(argument("entity", StringArgumentType.word())
                .then(argument("x", StringArgumentType.word()).then(argument("y", StringArgumentType.word())
                        .then(argument("z", StringArgumentType.word()).executes(context -> summon(context, null))
                                .then(argument("nbt", StringArgumentType.word())
                                        .executes(context -> summon(context, StringArgumentType.getString(context, "nbt")))))))));
        // Takes one online player and does not check whether it is already an operator; the game's
        // op takes game profiles and fails when every target already is one.
        dispatcher.register(literal("op").requires(source -> source.hasPermission(3)).then(argument("targets", EntityArgument.player())
                .executes(context -> {
                    ServerPlayer player = EntityArgument.getPlayer(context, "targets");
                    context.getSource().getServer().getPlayerList().op(player);
                    context.getSource().sendSuccess(() -> Component.literal("Made " + player.getName().getString() + " a server operator"), true);
                    return 1;
                })));
        CommandRegistrationCallback.EVENT.invoker().register(dispatcher, buildContext, selection);
    }

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() {
        return dispatcher;
    }

    /** Runs a line as typed, with or without its leading "/"; a line that does not parse goes back to the source as a failure. */
    public int performPrefixedCommand(CommandSourceStack source, String command) {
        String line = command.startsWith("/") ? command.substring(1) : command;
        // Only syntax errors are caught; the game also reports any other exception to the source
        // as a failed command.
        try {
            return dispatcher.execute(line, source);
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.literal(e.getMessage()));
            return 0;
        }
    }

    private static int setTime(CommandContext<CommandSourceStack> context) {
        int time = IntegerArgumentType.getInteger(context, "time");
        for (ServerLevel level : context.getSource().getServer().getAllLevels()) {
            level.setDayTime(time);
        }
        context.getSource().sendSuccess(() -> Component.literal("Set the time to " + time), true);
        return time;
    }

    /** Spawns the entity at x y z; the data tag, if given, is kept on it. */
    private static int summon(CommandContext<CommandSourceStack> context, String data) throws CommandSyntaxException {
        String id = StringArgumentType.getString(context, "entity");
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.get(Identifier.parse(id))
                .orElseThrow(() -> new CommandSyntaxException("Unknown entity: " + id)).value();
        ServerLevel level = context.getSource().getLevel();
        Entity entity = type.create(level, EntitySpawnReason.COMMAND);
        try {
            entity.setPos(Double.parseDouble(StringArgumentType.getString(context, "x")),
                    Double.parseDouble(StringArgumentType.getString(context, "y")),
                    Double.parseDouble(StringArgumentType.getString(context, "z")));
        } catch (NumberFormatException e) {
            throw new CommandSyntaxException("Invalid position: " + e.getMessage());
        }
        entity.setSpawnData(data);
        level.addFreshEntity(entity);
        context.getSource().sendSuccess(() -> Component.literal("Summoned new " + id), true);
        return 1;
    }
}
