/*
 * Builds the in-game YACL settings screen over the live ModConfig instance from the handler. A
 * general category binds each scalar field through a getter and setter lambda. Four toggle
 * categories each show one tick box per id in the matching enabled map, and the setters write
 * straight into those maps. On save, the handler writes the edited instance to disk.
 */
package random.event.config;

import dev.isxander.yacl3.api.ConfigCategory;
import dev.isxander.yacl3.api.Option;
import dev.isxander.yacl3.api.OptionDescription;
import dev.isxander.yacl3.api.YetAnotherConfigLib;
import dev.isxander.yacl3.api.controller.DoubleSliderControllerBuilder;
import dev.isxander.yacl3.api.controller.EnumControllerBuilder;
import dev.isxander.yacl3.api.controller.IntegerSliderControllerBuilder;
import dev.isxander.yacl3.api.controller.StringControllerBuilder;
import dev.isxander.yacl3.api.controller.TickBoxControllerBuilder;

import java.util.Map;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModConfigScreen {

    private static final Logger LOGGER = LoggerFactory.getLogger(ModConfigScreen.class);

    public static Screen createScreen(Screen parent) {
        // Every binding below closes over this one object, so edits land in the same instance that
        // the handler saves and the rest of the mod reads.
        ModConfig config = ModConfig.HANDLER.instance();

        // Each binding's first argument is the reset default and repeats the matching field
        // initializer in ModConfig, so changing a default means editing both places. Slider ranges
        // limit only what the screen lets a user pick: weightPenalty and luckyTriggerChance span 0
        // to 1 in steps of 0.01, cooldownTicks spans 1 to 20, monitorCooldownRounds spans 5 to
        // 100, and monitorWeightPenalty spans 0 to 1 in steps of 0.05. The typeSequence text box
        // accepts any string, and its parsing happens later in getTypeSequenceList.
        YetAnotherConfigLib yacl = YetAnotherConfigLib.createBuilder()
                .title(Component.translatable("random-event.config.title"))
                // General settings category
                .category(ConfigCategory.createBuilder()
                        .name(Component.translatable("random-event.config.category.general"))
                        .option(Option.<String>createBuilder()
                                .name(Component.translatable("random-event.config.typeSequence"))
                                .description(OptionDescription.of(Component.translatable("random-event.config.typeSequence.desc")))
                                .binding("0, 2, 2, 2, 0, 1", () -> config.typeSequence, val -> config.typeSequence = val)
                                .controller(opt -> StringControllerBuilder.create(opt))
                                .build())
                        .option(Option.<Double>createBuilder()
                                .name(Component.translatable("random-event.config.weightPenalty"))
                                .description(OptionDescription.of(Component.translatable("random-event.config.weightPenalty.desc")))
                                .binding(0.15, () -> config.weightPenalty, val -> config.weightPenalty = val)
                                .controller(opt -> DoubleSliderControllerBuilder.create(opt).range(0.0, 1.0).step(0.01))
                                .build())
                        .option(Option.<Integer>createBuilder()
                                .name(Component.translatable("random-event.config.cooldownTicks"))
                                .description(OptionDescription.of(Component.translatable("random-event.config.cooldownTicks.desc")))
                                .binding(5, () -> config.cooldownTicks, val -> config.cooldownTicks = val)
                                .controller(opt -> IntegerSliderControllerBuilder.create(opt).range(1, 20).step(1))
                                .build())
                        .option(Option.<Double>createBuilder()
                                .name(Component.translatable("random-event.config.luckyTriggerChance"))
                                .description(OptionDescription.of(Component.translatable("random-event.config.luckyTriggerChance.desc")))
                                .binding(0.10, () -> config.luckyTriggerChance, val -> config.luckyTriggerChance = val)
                                .controller(opt -> DoubleSliderControllerBuilder.create(opt).range(0.0, 1.0).step(0.01))
                                .build())
                        .option(Option.<TriggerMode>createBuilder()
                                .name(Component.translatable("random-event.config.triggerMode"))
                                .description(OptionDescription.of(Component.translatable("random-event.config.triggerMode.desc")))
                                .binding(TriggerMode.RANDOM, () -> config.triggerMode, val -> config.triggerMode = val)
                                .controller(opt -> EnumControllerBuilder.create(opt).enumClass(TriggerMode.class))
                                .build())
                        .option(Option.<Integer>createBuilder()
                                .name(Component.translatable("random-event.config.monitorCooldownRounds"))
                                .description(OptionDescription.of(Component.translatable("random-event.config.monitorCooldownRounds.desc")))
                                .binding(30, () -> config.monitorCooldownRounds, val -> config.monitorCooldownRounds = val)
                                .controller(opt -> IntegerSliderControllerBuilder.create(opt).range(5, 100).step(1))
                                .build())
                        .option(Option.<Double>createBuilder()
                                .name(Component.translatable("random-event.config.monitorWeightPenalty"))
                                .description(OptionDescription.of(Component.translatable("random-event.config.monitorWeightPenalty.desc")))
                                .binding(0.30, () -> config.monitorWeightPenalty, val -> config.monitorWeightPenalty = val)
                                .controller(opt -> DoubleSliderControllerBuilder.create(opt).range(0.0, 1.0).step(0.05))
                                .build())
                        .build())
                // Effects categories with ON/OFF toggles
                .category(createToggleCategory("effects", "随机事件效果", config.enabled.effects))
                .category(createToggleCategory("normal", "普通事件", config.enabled.normal))
                .category(createToggleCategory("emergency", "突发事件", config.enabled.emergency))
                .category(createToggleCategory("lucky", "幸运事件", config.enabled.lucky))
                .save(() -> {
                    // YACL calls this callback after the changed options have run their setters,
                    // so the file receives the values shown on screen.
                    ModConfig.HANDLER.save();
                    LOGGER.info("配置已保存至文件");
                })
                .build();

        // The parent screen is where YACL returns when the user closes this one.
        return yacl.generateScreen(parent);
    }

    /**
     * The category title comes from a translation key built from key, such as
     * random-event.config.category.lucky.
     */
    private static ConfigCategory createToggleCategory(String key, String name, Map<String, Boolean> map) {
        ConfigCategory.Builder builder = ConfigCategory.createBuilder()
                .name(Component.translatable("random-event.config.category." + key));

        // The toggles are built from the ids present when the screen opens, so an id added to the
        // map later gets no tick box until the screen is built again.
        for (Map.Entry<String, Boolean> entry : map.entrySet()) {
            String eventId = entry.getKey();
            // The reset default is the flag as it stood when the screen opened, not always true.
            // An id already disabled therefore resets to disabled.
            boolean defaultValue = entry.getValue();

            // The getter treats a missing id as enabled, as the isXEnabled helpers do. The setter
            // puts into the same map object that ModConfig.enabled holds, so a tick-box change
            // alters the live config once applied.
            builder.option(Option.<Boolean>createBuilder()
                    .name(Component.literal(eventId))
                    .description(OptionDescription.of(Component.literal("Enable/disable " + eventId)))
                    .binding(defaultValue, () -> map.getOrDefault(eventId, true), val -> map.put(eventId, val))
                    .controller(TickBoxControllerBuilder::create)
                    .build());
        }

        return builder.build();
    }
}
