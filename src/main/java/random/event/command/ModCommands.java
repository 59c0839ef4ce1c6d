/*
 * Adds a /randomevent effect <target> <type> command that applies one of a fixed set of potion
 * effects to a player for 60 seconds. A static table maps each type word to an effect and
 * amplifier, and that same table feeds both tab completion and the lookup in the executor.
 * initialize only subscribes to the command registration event, so it has to run before the server
 * fires that event.
 */
package random.event.command;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;

public class ModCommands {
    /**
     * Pairs an effect with its amplifier, which is zero-based, so an amplifier of 4 gives level V.
     */
    private record EffectData(Holder<MobEffect> effect, int amplifier) {}

    /**
     * Keyed by the word typed as the type argument. Keys are lowercase, which completion relies on
     * because it matches against lowercased input. Adding an entry here makes it both suggestable
     * and executable.
     */
    private static final Map<String, EffectData> EFFECT_MAP = new HashMap<>();
    static {
        // 原版效果
        EFFECT_MAP.put("strength5", new EffectData(MobEffects.STRENGTH, 4));
        EFFECT_MAP.put("speed2", new EffectData(MobEffects.SPEED, 1));
        EFFECT_MAP.put("health_boost", new EffectData(MobEffects.HEALTH_BOOST, 0));
        EFFECT_MAP.put("resistance1", new EffectData(MobEffects.RESISTANCE, 0));
        EFFECT_MAP.put("levitation", new EffectData(MobEffects.LEVITATION, 0));
        EFFECT_MAP.put("slow_falling", new EffectData(MobEffects.SLOW_FALLING, 0));
        EFFECT_MAP.put("absorption", new EffectData(MobEffects.ABSORPTION, 0));
        EFFECT_MAP.put("poison", new EffectData(MobEffects.POISON, 0));
        EFFECT_MAP.put("darkness", new EffectData(MobEffects.DARKNESS, 0));

        // 等级 0=1级，1=2级，2=3级
        EFFECT_MAP.put("jump_boost5", new EffectData(MobEffects.JUMP_BOOST, 4));
        EFFECT_MAP.put("slowness3", new EffectData(MobEffects.SLOWNESS, 2));
        EFFECT_MAP.put("nausea", new EffectData(MobEffects.NAUSEA, 0));
    }

    // 效果名称补全
    private static final SuggestionProvider<CommandSourceStack> EFFECT_SUGGESTIONS = new SuggestionProvider<CommandSourceStack>() {
        @Override
        public CompletableFuture<Suggestions> getSuggestions(CommandContext<CommandSourceStack> context, SuggestionsBuilder builder) {
            for (String key : EFFECT_MAP.keySet()) {
                // Prefix match on the lowercased rest of the input: typing "SP" becomes "sp" and
                // suggests speed2, while an empty argument suggests every key.
                if (key.startsWith(builder.getRemainingLowerCase())) {
                    builder.suggest(key);
                }
            }
            return builder.buildFuture();
        }
    };

    public static void initialize() {
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            // Brigadier merges this root literal with the one of the same name registered in
            // RandomEventCommand, so both branches live under /randomevent. Only this effect
            // branch requires permission level 2.
            dispatcher.register(Commands.literal("randomevent")
                    .then(Commands.literal("effect").requires(source -> source.hasPermission(2))
                            .then(Commands.argument("target", EntityArgument.player())
                                    .then(Commands.argument("type", StringArgumentType.word())
                                            .suggests(EFFECT_SUGGESTIONS)
                                            .executes(ModCommands::executeEffect)))));
        });
    }

    private static int executeEffect(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        try {
            ServerPlayer target = EntityArgument.getPlayer(context, "target");
            String type = StringArgumentType.getString(context, "type");

            // Unlike completion, this lookup is exact and case-sensitive: "Speed2" is not found,
            // so the command reports failure and returns 0.
            EffectData data = EFFECT_MAP.get(type);
            if (data == null) {
                source.sendFailure(Component.literal("未知的效果类型: " + type));
                return 0;
            }

            // The trailing flags are ambient false, particles visible and icon shown.
            MobEffectInstance instance = new MobEffectInstance(
                    data.effect,
                    1200,  // 持续时间：1200 ticks = 60秒
                    data.amplifier,
                    false,
                    true,
                    true
            );
            target.addEffect(instance);

            // The true flag lets the success message also reach other operators and the server
            // log.
            source.sendSuccess(() -> Component.literal("已对 " + target.getName().getString() + " 施加 " + type + " 效果（持续60秒）"), true);
            return 1;
        } catch (Exception e) {
            source.sendFailure(Component.literal("执行命令时出错: " + e.getMessage()));
            return 0;
        }
    }
}
