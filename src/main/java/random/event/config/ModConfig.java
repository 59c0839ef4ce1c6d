/*
 * Holds the mod's tunable settings and persists them as JSON5 through the YACL handler, which owns
 * the live instance that other code reads. The constructor fills four id-to-flag maps (effects,
 * normal, emergency, lucky) with every known id set to true. The lookup helpers answer single-id
 * queries, and the list helpers filter those maps down to enabled ids. The comma-separated type
 * sequence is kept as a string and parsed into integers on each call.
 */
package random.event.config;

import dev.isxander.yacl3.config.v2.api.ConfigClassHandler;
import dev.isxander.yacl3.config.v2.api.SerialEntry;
import dev.isxander.yacl3.config.v2.api.serializer.GsonConfigSerializerBuilder;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.resources.Identifier;

public class ModConfig {

    /**
     * Shared handler whose instance() is the config that the screen edits and save() writes out;
     * the file is config/random-event-config.json5, resolved against the working directory, with
     * JSON5 syntax enabled.
     */
    public static final ConfigClassHandler<ModConfig> HANDLER = ConfigClassHandler
            .createBuilder(ModConfig.class)
            .id(Identifier.fromNamespaceAndPath("random-event", "config"))
            .serializer(config -> GsonConfigSerializerBuilder.create(config)
                    .setPath(Path.of("config/random-event-config.json5"))
                    .setJson5(true)
                    .build())
            .build();

    // 事件类型触发顺序 (用逗号分隔的数字序列: 0=效果, 1=普通, 2=突发)
    @SerialEntry(comment = "事件类型触发顺序 (用逗号分隔的数字，0=效果, 1=普通, 2=突发)")
    public String typeSequence = "0, 2, 2, 2, 0, 1";

    // 权重惩罚系数 (值越大，触发次数多的事件权重降低越明显)
    @SerialEntry(comment = "权重惩罚系数 (值越大，触发次数多的事件权重降低越明显)")
    public double weightPenalty = 0.15;

    // 事件被选中后的冷却次数 (同一事件在同类中需等待此次数后才能再次被选中)
    @SerialEntry(comment = "事件被选中后的冷却次数 (同一事件在同类中需等待此次数后才能再次被选中)")
    public int cooldownTicks = 5;

    // 普通事件触发幸运事件的概率 (0.0 ~ 1.0)
    @SerialEntry(comment = "普通事件触发幸运事件的概率 (0.0 ~ 1.0)")
    public double luckyTriggerChance = 0.10;

    // 监测事件冷却周期
    @SerialEntry(comment = "监测系统冷却周期数")
    public int monitorCooldownRounds = 30;

    // 监测事件权重降低比例
    @SerialEntry(comment = "监测事件权重降低比例 (0.0 ~ 1.0)")
    public double monitorWeightPenalty = 0.30;

    // 触发模式: RANDOM=随机模式, MONITOR=监测模式
    @SerialEntry(comment = "事件触发方式: RANDOM 或 MONITOR")
    public TriggerMode triggerMode = TriggerMode.RANDOM;

    // 启用/禁用开关配置
    @SerialEntry
    public EnabledConfig enabled = new EnabledConfig();

    /**
     * Four maps keyed by effect or event id, holding true for enabled and false for disabled.
     * LinkedHashMap keeps ids in the order they were inserted, so lists and screen toggles follow
     * the default arrays.
     */
    public static class EnabledConfig {
        @SerialEntry(comment = "效果事件启用/禁用 (true=启用, false=禁用)")
        public Map<String, Boolean> effects = new LinkedHashMap<>();

        @SerialEntry(comment = "普通事件启用/禁用")
        public Map<String, Boolean> normal = new LinkedHashMap<>();

        @SerialEntry(comment = "突发事件启用/禁用")
        public Map<String, Boolean> emergency = new LinkedHashMap<>();

        @SerialEntry(comment = "幸运事件启用/禁用")
        public Map<String, Boolean> lucky = new LinkedHashMap<>();
    }

    /**
     * Runs for every new instance, so a fresh config has all default ids present and enabled.
     */
    public ModConfig() {
        // Initialize default enabled values when creating new config
        initDefaultEnabled();
    }

    /**
     * Initialize all effects/events as enabled by default
     */
    private void initDefaultEnabled() {
        // Effects - default enabled
        String[] effects = {
            "minecraft:strength", "minecraft:speed", "minecraft:health_boost",
            "minecraft:resistance", "minecraft:levitation", "minecraft:slow_falling",
            "minecraft:absorption", "minecraft:poison", "minecraft:darkness",
            "minecraft:jump_boost", "minecraft:slowness", "minecraft:nausea",
            "random-event:life_steal"
        };
        // put replaces any earlier value, so a duplicate id in an array would still end up as a
        // single true entry.
        for (String e : effects) enabled.effects.put(e, true);

        // Normal events
        String[] normals = {
            "leaf_to_creeper", "magma_block", "random_block_item", "zombie_transform",
            "water_damage", "invert_entities", "lava_to_magma", "fire_heal",
            "random_drop", "stone_to_gold", "gravity_reverse", "shield_guard"
        };
        for (String e : normals) enabled.normal.put(e, true);

        // Emergency events
        String[] emergencies = {
            "swap", "chunk_void", "nether", "random_mobs", "y1000", "zero", "tnt",
            "chicken_jockeys", "anvils", "stack_items", "giant_slime", "illusioners",
            "diamond_rain", "arrow_rain", "vex", "gold_rain", "sulfur_cube",
            "spider_web", "lightning", "phantom_night", "wind_charge",
            "experience_rain", "food_drop", "ore_rain", "happy_ghast", "newbie_package",
            "weapon_master", "meteor_rain", "spawn_tp", "cavalry", "clear_effects",
            "drop_all", "random_enchant", "golem_guard", "killer_rabbit"
        };
        for (String e : emergencies) enabled.emergency.put(e, true);

        // Lucky events
        String[] luckies = {
            "milk_bucket", "auto_water", "explosion_flowers"
        };
        for (String e : luckies) enabled.lucky.put(e, true);
    }

    // Helper methods to check if enabled
    public boolean isEffectEnabled(String id) {
        // Ids absent from the map count as enabled, so an id missing from a saved file is not
        // switched off. The three methods below share this rule.
        return enabled.effects.getOrDefault(id, true);
    }

    public boolean isNormalEnabled(String id) {
        return enabled.normal.getOrDefault(id, true);
    }

    public boolean isEmergencyEnabled(String id) {
        return enabled.emergency.getOrDefault(id, true);
    }

    public boolean isLuckyEnabled(String id) {
        return enabled.lucky.getOrDefault(id, true);
    }

    // Helper methods to get enabled lists
    public List<String> getEnabledEffects() {
        // Keeps only the keys whose flag is true, in the map's iteration order. An empty or
        // all-false map gives an empty list.
        List<String> result = new ArrayList<>();
        for (Map.Entry<String, Boolean> entry : enabled.effects.entrySet()) {
            if (entry.getValue()) result.add(entry.getKey());
        }
        return result;
    }

    public List<String> getEnabledNormals() {
        List<String> result = new ArrayList<>();
        for (Map.Entry<String, Boolean> entry : enabled.normal.entrySet()) {
            if (entry.getValue()) result.add(entry.getKey());
        }
        return result;
    }

    public List<String> getEnabledEmergencies() {
        List<String> result = new ArrayList<>();
        for (Map.Entry<String, Boolean> entry : enabled.emergency.entrySet()) {
            if (entry.getValue()) result.add(entry.getKey());
        }
        return result;
    }

    public List<String> getEnabledLuckies() {
        List<String> result = new ArrayList<>();
        for (Map.Entry<String, Boolean> entry : enabled.lucky.entrySet()) {
            if (entry.getValue()) result.add(entry.getKey());
        }
        return result;
    }

    /**
     * Splits on commas, trims each piece and drops empty ones before parsing. For example, "0, 2,
     * 2, 2, 0, 1" gives [0, 2, 2, 2, 0, 1], and "1,,2," gives [1, 2]. A piece that is not an
     * integer throws NumberFormatException. The values are not range-checked, so "7" comes back as
     * 7.
     */
    public List<Integer> getTypeSequenceList() {
        return Arrays.stream(typeSequence.split(","))
                .map(String::trim)
                .filter(s -> !s.isEmpty())
                .map(Integer::parseInt)
                .collect(Collectors.toList());
    }
}
