/*
 * Runs a timed cycle of random events on a Minecraft server for each player who has joined. A
 * countdown is held in RandomEventSavedData and shown in a boss bar. When it reaches zero, each
 * active, living player gets an effect, a normal event or an emergency event, with the type taken
 * from a configured sequence. tick decrements the countdown once per call, copies it into this
 * singleton's fields for the bar, and starts a new round after each one fires. Per-player maps
 * hold each player's sequence position, event cooldowns, trigger counts and a shrinking lucky
 * pool, plus, in monitor mode, monitor records that can replace the round's event or add their
 * own. Normal and emergency events are started by running "randomevent" commands at permission
 * level 2, and every outcome is announced to the player with a title and a subtitle.
 */
package random.event;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.BossEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import random.event.command.LuckyCommands;
import random.event.command.NormalCommands;
import random.event.config.ModConfig;
import random.event.config.TriggerMode;

public class RandomEventSystem {
    /**
     * The only instance, reached through getInstance. All state below lives in it, so every caller
     * shares one countdown and one set of player maps.
     */
    private static final RandomEventSystem INSTANCE = new RandomEventSystem();
    private static final Logger LOGGER = LoggerFactory.getLogger(RandomEventSystem.class);

    public static RandomEventSystem getInstance() {
        return INSTANCE;
    }

    /**
     * The config is read on each use rather than cached, so a changed setting takes effect at the
     * next call.
     */
    private ModConfig getConfig() {
        return ModConfig.HANDLER.instance();
    }

    private boolean enabled = false;
    /**
     * Round length in ticks. The code converts seconds by a factor of 20, so the default 1200
     * ticks is sixty seconds.
     */
    private int totalTimeTicks = 20 * 60;
    /**
     * Local copy of the countdown. While the system runs, tick overwrites it from
     * RandomEventSavedData, and the boss bar reads its progress from here.
     */
    private int remainingTicks = totalTimeTicks;
    /**
     * Players taking part. Only these get events, monitor checks and the boss bar.
     */
    private final Set<UUID> activePlayers = new HashSet<>();
    /**
     * Created lazily by updateBossBar or rebuilt by forceRefreshBossBar. It is null after stop and
     * whenever a refresh finds nothing to show.
     */
    private ServerBossEvent bossEvent;
    /**
     * The normal event started for each player. The next round reads it to send a stop command
     * before starting anything else.
     */
    private final Map<UUID, String> activeNormalEvents = new HashMap<>();
    private final Random random = new Random();
    /**
     * Each player's position in the configured type sequence. It advances by one each round and
     * wraps with a modulo on the sequence length.
     */
    private final Map<UUID, Integer> playerSequenceIndex = new HashMap<>();
    /**
     * Per player, the remaining wait for each event. Entries drop by one only when a round rolls
     * that event's type.
     */
    private final Map<UUID, Map<String, Integer>> playerCooldown = new HashMap<>();
    /**
     * Per player, how many times each event has been picked. A higher count lowers the event's
     * weight in selectWeightedEventWithPenalty.
     */
    private final Map<UUID, Map<String, Integer>> eventTriggerCounts = new HashMap<>();
    /**
     * Lucky events each player can still receive. Entries are removed on use, and initLuckyPool
     * refills the list only for a player added by addPlayer who has no stored pool.
     */
    private final Map<UUID, List<String>> luckyEventPools = new HashMap<>();

    // 监测系统相关（仅监测模式使用）
    private final Map<UUID, List<MonitorRecord>> playerMonitors = new HashMap<>();
    /**
     * Number of finished rounds. Cooldown end rounds and penalty end rounds are compared against
     * it. It rises by one at the end of each round in tick and is reset by start.
     */
    private int globalRound = 0;
    /**
     * An event counts as penalised only while its end round is greater than globalRound. Expired
     * entries are dropped after each round.
     */
    private final Map<String, Integer> penalizedEvents = new HashMap<>(); // 事件名 -> 降权结束轮次

    /**
     * The cumulative draw in selectAndRemoveLuckyEvent walks the pool in this order, so the order
     * decides which slice of the random range each event gets.
     */
    private static final List<String> LUCKY_EVENTS = Arrays.asList("milk_bucket", "auto_water", "explosion_flowers");
    /**
     * Relative weights. They need not sum to 1, because each draw scales by the total of the
     * entries still present and enabled.
     */
    private static final Map<String, Double> LUCKY_WEIGHTS = new HashMap<>();
    static {
        LUCKY_WEIGHTS.put("milk_bucket", 0.6);
        LUCKY_WEIGHTS.put("auto_water", 0.2);
        LUCKY_WEIGHTS.put("explosion_flowers", 0.2);
    }

    // ===== 效果事件 =====
    private static final List<Holder<MobEffect>> EFFECTS = new ArrayList<>(Arrays.asList(
            MobEffects.STRENGTH,
            MobEffects.SPEED,
            MobEffects.HEALTH_BOOST,
            MobEffects.RESISTANCE,
            MobEffects.LEVITATION,
            MobEffects.SLOW_FALLING,
            MobEffects.ABSORPTION,
            MobEffects.POISON,
            MobEffects.DARKNESS,
            MobEffects.JUMP_BOOST,
            MobEffects.SLOWNESS,
            MobEffects.NAUSEA
    ));

    /**
     * Registry ids of EFFECTS, stored in the same order so that an index found in this list
     * selects the matching holder in EFFECTS. triggerRandomEvents relies on this alignment.
     */
    private static final List<String> EFFECT_NAMES = new ArrayList<>(EFFECTS.size());
    static {
        for (Holder<MobEffect> holder : EFFECTS) {
            Identifier id = BuiltInRegistries.MOB_EFFECT.getKey(holder.value());
            EFFECT_NAMES.add(id.toString());
        }
    }

    /**
     * Adds an effect to the effect-round pool together with its amplifier and, when the registry
     * knows it, its id. A null effect or one already listed is ignored. A custom effect is not in
     * TEMPORARY_EFFECTS, so it is applied with the permanent duration.
     */
    public static void addCustomEffect(Holder<MobEffect> effect, int amplifier) {
        if (effect != null && !EFFECTS.contains(effect)) {
            EFFECTS.add(effect);
            EFFECT_AMPLIFIERS.put(effect, amplifier);
            Identifier id = BuiltInRegistries.MOB_EFFECT.getKey(effect.value());
            if (id != null) {
                EFFECT_NAMES.add(id.toString());
                LOGGER.info("自定义效果已添加到随机系统: {}", id);
            }
        }
    }

    /**
     * Amplifiers are zero-based, so STRENGTH at 4 is level V and an amplifier of 0 is level I. An
     * effect missing from this map gets 0 in triggerEffectEvent.
     */
    private static final Map<Holder<MobEffect>, Integer> EFFECT_AMPLIFIERS = new HashMap<>();
    static {
        EFFECT_AMPLIFIERS.put(MobEffects.STRENGTH, 4);
        EFFECT_AMPLIFIERS.put(MobEffects.SPEED, 3);
        EFFECT_AMPLIFIERS.put(MobEffects.HEALTH_BOOST, 0);
        EFFECT_AMPLIFIERS.put(MobEffects.RESISTANCE, 1);
        EFFECT_AMPLIFIERS.put(MobEffects.LEVITATION, 0);
        EFFECT_AMPLIFIERS.put(MobEffects.SLOW_FALLING, 0);
        EFFECT_AMPLIFIERS.put(MobEffects.ABSORPTION, 2);
        EFFECT_AMPLIFIERS.put(MobEffects.POISON, 0);
        EFFECT_AMPLIFIERS.put(MobEffects.DARKNESS, 0);
        EFFECT_AMPLIFIERS.put(MobEffects.JUMP_BOOST, 4);
        EFFECT_AMPLIFIERS.put(MobEffects.SLOWNESS, 1);
        EFFECT_AMPLIFIERS.put(MobEffects.NAUSEA, 0);
    }

    /**
     * Effects in this set last TEMPORARY_DURATION_TICKS. Every other effect is applied for
     * Integer.MAX_VALUE ticks.
     */
    private static final Set<Holder<MobEffect>> TEMPORARY_EFFECTS = new HashSet<>(Arrays.asList(
            MobEffects.POISON,
            MobEffects.LEVITATION,
            MobEffects.DARKNESS,
            MobEffects.NAUSEA,
            MobEffects.SLOWNESS
    ));
    /**
     * 1200 ticks, the same length as the default round.
     */
    private static final int TEMPORARY_DURATION_TICKS = 20 * 60;

    // ===== 普通事件 =====
    private static final List<String> NORMAL_EVENTS = Arrays.asList(
            "leaf_to_creeper", "magma_block", "random_block_item",
            "zombie_transform", "water_damage", "invert_entities",
            "lava_to_magma", "fire_heal", "random_drop",
            "stone_to_gold", "gravity_reverse", "shield_guard"
    );

    // ===== 紧急事件 =====
    private static final List<String> EMERGENCY_EVENTS = Arrays.asList(
            "swap", "chunk_void", "nether", "random_mobs", "y1000", "zero",
            "tnt", "chicken_jockeys", "anvils", "stack_items",
            "giant_slime", "illusioners", "diamond_rain", "arrow_rain",
            "vex", "gold_rain", "sulfur_cube", "spider_web",
            "lightning", "phantom_night", "wind_charge",
            "experience_rain", "food_drop", "ore_rain",
            "happy_ghast",
            "newbie_package", "weapon_master",
            "meteor_rain", "spawn_tp", "cavalry",
            "clear_effects", "drop_all", "random_enchant",
            "golem_guard", "killer_rabbit"
    );

    /**
     * Private, so getInstance is the only way to reach the system.
     */
    private RandomEventSystem() {}

    /**
     * Gives a player a fresh copy of every lucky event, but only when no pool is stored, so a
     * partly used pool is kept.
     */
    private void initLuckyPool(UUID uuid) {
        if (!luckyEventPools.containsKey(uuid)) {
            luckyEventPools.put(uuid, new ArrayList<>(LUCKY_EVENTS));
        }
    }

    /**
     * Draws one enabled lucky event by weight and deletes it from the player's stored pool. It
     * returns null when the pool is missing or empty, or when no remaining entry is both enabled
     * and weighted.
     */
    private String selectAndRemoveLuckyEvent(UUID uuid) {
        List<String> pool = luckyEventPools.get(uuid);
        if (pool == null || pool.isEmpty()) return null;
        // Disabled entries are left out of this draw only. They stay in the stored pool and can be
        // drawn once they are enabled again.
        List<String> enabledPool = pool.stream().filter(getConfig()::isLuckyEnabled).collect(Collectors.toList());
        // Weights are renormalised over what is left in the pool and switched on. With all three
        // entries the total is 1.0, so r = 0.7 passes milk_bucket (0.6) and stops at auto_water (0.8).
        double totalWeight = enabledPool.stream().mapToDouble(e -> LUCKY_WEIGHTS.getOrDefault(e, 0.0)).sum();
        // Catches a pool whose entries are all disabled. The filtered list is then empty and its
        // sum is 0, so no event is drawn.
        if (totalWeight <= 0) return null;
        double r = random.nextDouble() * totalWeight;
        double cumulative = 0.0;
        for (String event : enabledPool) {
            cumulative += LUCKY_WEIGHTS.getOrDefault(event, 0.0);
            if (r < cumulative) {
                // The event is removed from the stored pool, not from the filtered copy, so it
                // cannot be drawn again.
                pool.remove(event);
                if (pool.isEmpty()) {
                    LOGGER.info("玩家 {} 的幸运池已空，幸运事件将永久禁用", uuid);
                }
                return event;
            }
        }
        // Reached only when rounding leaves r at or above the final cumulative sum. The last enabled
        // entry is taken so that a call with an enabled entry always returns an event.
        String last = enabledPool.get(enabledPool.size() - 1);
        pool.remove(last);
        if (pool.isEmpty()) {
            LOGGER.info("玩家 {} 的幸运池已空，幸运事件将永久禁用", uuid);
        }
        return last;
    }

    /**
     * Starts a fresh run. It does nothing while already running. It resets the local countdown and
     * clears per-player progress, but keeps activePlayers and activeNormalEvents. The lucky pools
     * and monitors cleared here are not rebuilt for players who are already active, because
     * addPlayer only initialises players not yet in the set.
     */
    public void start() {
        if (enabled) return;
        enabled = true;
        remainingTicks = totalTimeTicks;
        // Called with a null server, so the bar is created without any players attached.
        updateBossBar(null);
        playerSequenceIndex.clear();
        playerCooldown.clear();
        eventTriggerCounts.clear();
        luckyEventPools.clear();
        playerMonitors.clear();
        penalizedEvents.clear();
        globalRound = 0;
    }

    /**
     * Ends the run and drops every player and all per-player state. The bar is detached from every
     * viewer before the reference is cleared, so clients stop showing it.
     */
    public void stop() {
        enabled = false;
        activePlayers.clear();
        activeNormalEvents.clear();
        playerSequenceIndex.clear();
        playerCooldown.clear();
        eventTriggerCounts.clear();
        luckyEventPools.clear();
        playerMonitors.clear();
        penalizedEvents.clear();
        if (bossEvent != null) {
            bossEvent.removeAllPlayers();
            bossEvent.setVisible(false);
            bossEvent = null;
        }
    }

    /**
     * Sets the flag only. Unlike start, it resets neither the countdown nor any player state.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Raw setter with no bounds check and no bar update. While the system is running, tick reads
     * the countdown from saved data instead.
     */
    public void setTotalTimeTicks(int ticks) {
        this.totalTimeTicks = ticks;
    }

    public void setRemainingTicks(int ticks) {
        this.remainingTicks = ticks;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Integer division rounds down, so 39 ticks reports 1 second. updateBossBarDisplay rounds up
     * instead.
     */
    public int getRemainingSeconds() {
        return remainingTicks / 20;
    }

    public int getTotalSeconds() {
        return totalTimeTicks / 20;
    }

    /**
     * Clamps the length to at least one second and restarts the countdown at the new length, so 30
     * gives 600 ticks. Only these fields change, not RandomEventSavedData, which tick counts from.
     */
    public void setTotalTime(int seconds) {
        if (seconds < 1) seconds = 1;
        this.totalTimeTicks = seconds * 20;
        this.remainingTicks = totalTimeTicks;
        updateBossBar(null);
    }

    /**
     * Extends the local countdown, capped at ten full rounds: with a 1200-tick round the cap is
     * 12000. A negative argument shortens it, with no lower bound applied here.
     */
    public void addTime(int seconds) {
        remainingTicks += seconds * 20;
        if (remainingTicks > totalTimeTicks * 10) remainingTicks = totalTimeTicks * 10;
        updateBossBar(null);
    }

    /**
     * Adding a player turns the system on if it was off and resets the countdown. A player who is
     * already active is left as they are, so their pools and monitors keep their state.
     */
    public void addPlayer(ServerPlayer player) {
        UUID uuid = player.getUUID();
        if (!activePlayers.contains(uuid)) {
            activePlayers.add(uuid);
            if (!enabled) {
                enabled = true;
                remainingTicks = totalTimeTicks;
            }
            eventTriggerCounts.putIfAbsent(uuid, new HashMap<>());
            initLuckyPool(uuid);
            initPlayerMonitors(uuid);
            // The bar is rebuilt rather than updated so the new player is attached to it.
            forceRefreshBossBar(player.level().getServer());
        }
    }

    /**
     * Creates three monitors, all of event type 2, with starting chances of 5%, 15% and 15%. Any
     * list the player already had is replaced.
     */
    private void initPlayerMonitors(UUID uuid) {
        List<MonitorRecord> records = new ArrayList<>();
        records.add(new MonitorRecord("newbie_package", "newbie_package", 2, 0.05));
        records.add(new MonitorRecord("spawn_tp", "spawn_tp", 2, 0.15));
        records.add(new MonitorRecord("random_enchant", "random_enchant", 2, 0.15));
        playerMonitors.put(uuid, records);
    }

    /**
     * Removes the player from every per-player map. The system stays enabled even when this was
     * the last player.
     */
    public void removePlayer(ServerPlayer player) {
        UUID uuid = player.getUUID();
        activePlayers.remove(uuid);
        activeNormalEvents.remove(uuid);
        playerSequenceIndex.remove(uuid);
        playerCooldown.remove(uuid);
        eventTriggerCounts.remove(uuid);
        luckyEventPools.remove(uuid);
        playerMonitors.remove(uuid);
        if (bossEvent != null) {
            bossEvent.removePlayer(player);
        }
        // When no active players remain, the refresh removes the bar and does not build a new one.
        forceRefreshBossBar(player.level().getServer());
    }

    public boolean isPlayerActive(ServerPlayer player) {
        return activePlayers.contains(player.getUUID());
    }

    /**
     * Read-only view that still reflects later changes to the set.
     */
    public Set<UUID> getActivePlayers() {
        return Collections.unmodifiableSet(activePlayers);
    }

    /**
     * A death restarts the spawn_tp monitor's ten-round wait and sets its chance back to 15%.
     * Players without monitors are ignored.
     */
    public void onPlayerDeath(ServerPlayer player) {
        UUID uuid = player.getUUID();
        List<MonitorRecord> records = playerMonitors.get(uuid);
        if (records == null) return;
        for (MonitorRecord record : records) {
            if ("spawn_tp".equals(record.monitorId)) {
                record.roundsSinceDeath = 0;
                record.currentProbability = 0.15;
                LOGGER.info("玩家 {} 死亡，监测2概率重置", player.getName().getString());
            }
        }
    }

    /**
     * Meant to run once per server tick. It first makes sure the bar exists and shows every online
     * active player. It then counts down in saved data. When the count reaches zero it runs one
     * round in a fixed order: monitor checks in monitor mode, event triggering, a countdown reset,
     * expiry of cooldowns and penalties, and finally the round counter increases.
     */
    public void tick(MinecraftServer server) {
        // 持续检查所有活跃玩家是否都在 boss 列表中，如果有遗漏则刷新
        if (enabled && !activePlayers.isEmpty()) {
            boolean needRefresh = false;
            if (bossEvent == null || !bossEvent.isVisible()) {
                needRefresh = true;
            } else {
                for (UUID uuid : activePlayers) {
                    ServerPlayer player = server.getPlayerList().getPlayer(uuid);
                    // Players who are offline are skipped, so they never cause a refresh.
                    if (player != null && !bossEvent.getPlayers().contains(player)) {
                        needRefresh = true;
                        break;
                    }
                }
            }
            if (needRefresh) {
                forceRefreshBossBar(server);
            }
        }

        // Saved data holds the countdown that actually runs, and the local field only copies it.
        RandomEventSavedData savedData = RandomEventSavedData.get(server);
        if (enabled && !activePlayers.isEmpty()) {
            int remaining = savedData.getRemainingTicks();
            // A count that is already 0 is not decremented, and the round fires on this tick. A
            // count of 1 becomes 0 and the round also fires on this same tick.
            if (remaining > 0) {
                remaining--;
                savedData.setRemainingTicks(remaining);
                this.remainingTicks = remaining;
                if (bossEvent != null) {
                    updateBossBarDisplay();
                }
            }
            if (remaining <= 0) {
                ModConfig config = getConfig();
                // In monitor mode every monitor is checked here and may fire on its own, apart
                // from the replacement roll inside triggerRandomEvents. A player can therefore get
                // a monitor event and a regular event in the same round.
                if (config.triggerMode == TriggerMode.MONITOR) {
                    for (UUID uuid : activePlayers) {
                        ServerPlayer player = server.getPlayerList().getPlayer(uuid);
                        if (player != null && player.isAlive()) {
                            checkPlayerMonitors(player, uuid);
                        }
                    }
                }
                triggerRandomEvents(server);
                // The countdown resets to the total stored in saved data, not to totalTimeTicks.
                savedData.setRemainingTicks(savedData.getTotalTimeTicks());
                this.remainingTicks = savedData.getTotalTimeTicks();
                if (bossEvent != null) {
                    updateBossBarDisplay();
                }
                // Runs before globalRound increases. A newbie_package trigger at round 3 with 5
                // cooldown rounds ends at round 8: it is skipped in rounds 4 to 8 and can roll
                // again in round 9.
                updateCooldownsAndPenalties();
                globalRound++;
            }
        } else {
            // With the system off or no players, the bar is hidden but kept.
            if (bossEvent != null) {
                bossEvent.setVisible(false);
            }
        }
    }

    /**
     * Loads the enabled flag, the total and the remaining ticks from saved data and rebuilds the
     * bar. The per-player maps are not touched.
     */
    public void syncState(MinecraftServer server) {
        RandomEventSavedData savedData = RandomEventSavedData.get(server);
        this.enabled = savedData.isEnabled();
        this.totalTimeTicks = savedData.getTotalTimeTicks();
        this.remainingTicks = savedData.getRemainingTicks();
        forceRefreshBossBar(server);
    }

    // ================== 监测系统核心 ==================

    private static class MonitorRecord {
        /**
         * Key that selects the check in checkPlayerMonitors and the handling in
         * triggerMonitorEvent. Each record holds one monitor's state for one player.
         */
        String monitorId;
        String targetEventId;
        /**
         * How executeMonitorEvent starts the target: 0 for an effect id, 1 for a normal event
         * command, 2 for an emergency event command.
         */
        int eventType;
        /**
         * Chance used for each roll. The check methods raise it up to 0.4, and a trigger or the
         * end of a cooldown resets it.
         */
        double currentProbability;
        boolean isActive;
        /**
         * Only newbie_package records are ever put into cooldown. The other monitors are removed
         * when they fire instead.
         */
        boolean inCooldown;
        /**
         * Value of globalRound at which updateCooldownsAndPenalties lifts the cooldown.
         */
        int cooldownEndRound;
        /**
         * Rounds counted by checkSpawnTp since the record was created or since the player last
         * died.
         */
        int roundsSinceDeath;
        int lastTriggerRound;

        MonitorRecord(String monitorId, String targetEventId, int eventType, double baseProbability) {
            this.monitorId = monitorId;
            this.targetEventId = targetEventId;
            this.eventType = eventType;
            this.currentProbability = baseProbability;
            this.isActive = true;
            this.inCooldown = false;
            this.cooldownEndRound = 0;
            this.roundsSinceDeath = 0;
            this.lastTriggerRound = 0;
        }
    }

    /**
     * Runs the matching check for each active monitor that is not cooling down. The iterator is
     * passed down so a check can remove its own record during the loop without a
     * ConcurrentModificationException. Records with an unknown id are skipped.
     */
    private void checkPlayerMonitors(ServerPlayer player, UUID uuid) {
        List<MonitorRecord> records = playerMonitors.get(uuid);
        if (records == null) return;
        Iterator<MonitorRecord> iterator = records.iterator();
        while (iterator.hasNext()) {
            MonitorRecord record = iterator.next();
            if (!record.isActive || record.inCooldown) continue;
            switch (record.monitorId) {
                case "newbie_package":
                    checkNewbiePackage(player, record, iterator);
                    break;
                case "spawn_tp":
                    checkSpawnTp(player, record, iterator);
                    break;
                case "random_enchant":
                    checkRandomEnchant(player, record, iterator);
                    break;
            }
        }
    }

    /**
     * Drops the monitor once the player holds any item from hasIronItem's list. Otherwise the
     * chance rises by 5% before each roll, up to 40%, so a record starting at 0.05 first rolls at
     * 0.10.
     */
    private void checkNewbiePackage(ServerPlayer player, MonitorRecord record, Iterator<MonitorRecord> iterator) {
        if (hasIronItem(player)) {
            record.isActive = false;
            iterator.remove();
            LOGGER.info("玩家 {} 已获得铁，新手礼包监测移除", player.getName().getString());
            return;
        }
        record.currentProbability = Math.min(record.currentProbability + 0.05, 0.4);
        if (random.nextDouble() < record.currentProbability) {
            triggerMonitorEvent(player, record, iterator);
        }
    }

    /**
     * Waits ten checked rounds: roundsSinceDeath reaches 10 on the tenth call. After that it rolls
     * each round, and only a miss raises the chance, by 2% up to 0.4.
     */
    private void checkSpawnTp(ServerPlayer player, MonitorRecord record, Iterator<MonitorRecord> iterator) {
        record.roundsSinceDeath++;
        if (record.roundsSinceDeath < 10) return;
        if (random.nextDouble() < record.currentProbability) {
            triggerMonitorEvent(player, record, iterator);
        } else {
            record.currentProbability = Math.min(record.currentProbability + 0.02, 0.4);
        }
    }

    /**
     * Uses the same growth as the newbie check, from 0.15 up to 0.4. It stops for good once
     * hasEnchantedEquipment reports an enchanted item.
     */
    private void checkRandomEnchant(ServerPlayer player, MonitorRecord record, Iterator<MonitorRecord> iterator) {
        if (hasEnchantedEquipment(player)) {
            record.isActive = false;
            iterator.remove();
            LOGGER.info("玩家 {} 装备全附魔，随机附魔监测移除", player.getName().getString());
            return;
        }
        record.currentProbability = Math.min(record.currentProbability + 0.05, 0.4);
        if (random.nextDouble() < record.currentProbability) {
            triggerMonitorEvent(player, record, iterator);
        }
    }

    /**
     * Scans each inventory slot up to getContainerSize and stops at the first item from the listed
     * iron set.
     */
    private boolean hasIronItem(ServerPlayer player) {
        Inventory inv = player.getInventory();
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack stack = inv.getItem(i);
            if (!stack.isEmpty()) {
                Item item = stack.getItem();
                if (item == Items.IRON_INGOT || item == Items.IRON_ORE ||
                        item == Items.RAW_IRON || item == Items.IRON_BLOCK ||
                        item == Items.IRON_NUGGET || item == Items.IRON_SWORD ||
                        item == Items.IRON_PICKAXE || item == Items.IRON_AXE ||
                        item == Items.IRON_SHOVEL || item == Items.IRON_HOE ||
                        item == Items.IRON_HELMET || item == Items.IRON_CHESTPLATE ||
                        item == Items.IRON_LEGGINGS || item == Items.IRON_BOOTS) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns true as soon as one armour slot, the main hand or the offhand holds an enchanted
     * item.
     */
    private boolean hasEnchantedEquipment(ServerPlayer player) {
        // 盔甲槽位 36-39
        int[] armorSlots = {36, 37, 38, 39};
        for (int slot : armorSlots) {
            ItemStack stack = player.getInventory().getItem(slot);
            if (!stack.isEmpty() && stack.isEnchanted()) {
                return true;
            }
        }
        if (player.getMainHandItem().isEnchanted()) return true;
        if (player.getOffhandItem().isEnchanted()) return true;
        return false;
    }

    /**
     * Starts the monitor's event first, then applies the follow-up for that monitor.
     * newbie_package and random_enchant also lower the target event's weight for
     * monitorCooldownRounds rounds.
     */
    private void triggerMonitorEvent(ServerPlayer player, MonitorRecord record, Iterator<MonitorRecord> iterator) {
        executeMonitorEvent(player, record.targetEventId, record.eventType);
        record.lastTriggerRound = globalRound;
        ModConfig config = getConfig();
        switch (record.monitorId) {
            case "newbie_package":
                record.inCooldown = true;
                record.cooldownEndRound = globalRound + config.monitorCooldownRounds;
                record.currentProbability = 0.05;
                applyWeightPenalty(record.targetEventId, config.monitorCooldownRounds);
                break;
            // newbie_package stays in the player's list while it cools down, and
            // updateCooldownsAndPenalties switches it on again. spawn_tp and random_enchant remove
            // their record, so each fires at most once until initPlayerMonitors rebuilds the list.
            case "spawn_tp":
                if (iterator != null) iterator.remove();
                else playerMonitors.get(player.getUUID()).remove(record);
                break;
            case "random_enchant":
                if (iterator != null) iterator.remove();
                else playerMonitors.get(player.getUUID()).remove(record);
                applyWeightPenalty(record.targetEventId, config.monitorCooldownRounds);
                break;
        }
        // An eventType outside 0 to 2 leaves the prefix empty.
        String typeName = "";
        switch (record.eventType) {
            case 0: typeName = "效果"; break;
            case 1: typeName = "普通"; break;
            case 2: typeName = "突发"; break;
        }
        // The type key here is built from the prefix plus a fixed suffix, so it matches none of
        // the colour cases in sendTitle and the title is drawn in white.
        sendTitle(player, record.targetEventId, typeName + "监测触发", null);
    }

    /**
     * Type 0 needs a "namespace:path" id, and any other format or an unknown effect does nothing.
     * Type 1 records the event so the next round stops it.
     */
    private void executeMonitorEvent(ServerPlayer player, String eventId, int eventType) {
        switch (eventType) {
            case 0:
                String[] parts = eventId.split(":");
                if (parts.length == 2) {
                    Identifier id = Identifier.fromNamespaceAndPath(parts[0], parts[1]);
                    Holder<MobEffect> effect = BuiltInRegistries.MOB_EFFECT.get(id).orElse(null);
                    if (effect != null) {
                        triggerEffectEvent(player, effect);
                    }
                }
                break;
            case 1:
                // Runs as the player with output suppressed and permission level 2, so the
                // randomevent command runs whatever the player's own level is.
                player.level().getServer().getCommands().performPrefixedCommand(
                        player.createCommandSourceStack().withSuppressedOutput().withPermission(2),
                        "randomevent normal " + eventId + " start " + player.getName().getString()
                );
                activeNormalEvents.put(player.getUUID(), eventId);
                break;
            case 2:
                player.level().getServer().getCommands().performPrefixedCommand(
                        player.createCommandSourceStack().withSuppressedOutput().withPermission(2),
                        "randomevent emergency " + eventId + " " + player.getName().getString()
                );
                break;
        }
    }

    /**
     * Stores the round at which the penalty ends, replacing any earlier end for the same event. A
     * penalty set at round 4 for 5 rounds ends at 9 and applies through round 8, because
     * isEventPenalized requires end > globalRound.
     */
    private void applyWeightPenalty(String eventId, int durationRounds) {
        penalizedEvents.put(eventId, globalRound + durationRounds);
        LOGGER.info("事件 {} 权重已降低，持续 {} 个周期", eventId, durationRounds);
    }

    private boolean isEventPenalized(String eventId) {
        return penalizedEvents.containsKey(eventId) &&
                penalizedEvents.get(eventId) > globalRound;
    }

    /**
     * Ends cooldowns that have reached their end round, restores the base chance and lifts that
     * event's penalty early. It then drops every penalty whose end round is at or before the
     * current round.
     */
    private void updateCooldownsAndPenalties() {
        for (UUID uuid : activePlayers) {
            List<MonitorRecord> records = playerMonitors.get(uuid);
            if (records == null) continue;
            Iterator<MonitorRecord> iterator = records.iterator();
            while (iterator.hasNext()) {
                MonitorRecord record = iterator.next();
                if (record.inCooldown && globalRound >= record.cooldownEndRound) {
                    record.inCooldown = false;
                    record.isActive = true;
                    record.currentProbability = getBaseProbability(record.monitorId);
                    penalizedEvents.remove(record.targetEventId);
                    LOGGER.info("监测 {} 冷却结束，重新激活", record.monitorId);
                }
            }
        }
        penalizedEvents.entrySet().removeIf(entry -> entry.getValue() <= globalRound);
    }

    /**
     * Unknown ids get 0, which tryMonitorReplacement treats as not ready.
     */
    private double getBaseProbability(String monitorId) {
        switch (monitorId) {
            case "newbie_package": return 0.05;
            case "spawn_tp": return 0.15;
            case "random_enchant": return 0.15;
            default: return 0.0;
        }
    }

    // ================== 事件触发核心 ==================

    private void triggerRandomEvents(MinecraftServer server) {
        // For each active, living player, a monitor may replace the round's event first. Otherwise
        // the config sequence picks a type, cooldowns of that type count down, one event is drawn
        // by weight, any running normal event is stopped, and the new event starts. The sequence
        // position advances even when the type has no candidates.
        ModConfig config = getConfig();
        // The sequence is read fresh each round. The bound check below handles a stored position
        // that is now past its end.
        int[] typeSequenceArray = config.getTypeSequenceList().stream().mapToInt(Integer::intValue).toArray();
        int sequenceLength = typeSequenceArray.length;

        for (UUID uuid : activePlayers) {
            ServerPlayer player = server.getPlayerList().getPlayer(uuid);
            if (player == null || !player.isAlive()) continue;

            boolean monitorReplaced = false;
            if (config.triggerMode == TriggerMode.MONITOR) {
                monitorReplaced = tryMonitorReplacement(player, uuid);
            }

            if (monitorReplaced) continue;

            int seqIndex = playerSequenceIndex.getOrDefault(uuid, 0);
            // Restarts at the beginning when a stored position no longer fits, for example after
            // the sequence became shorter.
            if (seqIndex >= sequenceLength) seqIndex = 0;
            int typeIndex = typeSequenceArray[seqIndex];

            List<String> candidates;
            int candidateType;
            switch (typeIndex) {
                case 0:
                    candidates = EFFECT_NAMES.stream()
                            .filter(config::isEffectEnabled)
                            .collect(Collectors.toList());
                    candidateType = 0;
                    break;
                case 1:
                    candidates = NORMAL_EVENTS.stream()
                            .filter(config::isNormalEnabled)
                            .collect(Collectors.toList());
                    candidateType = 1;
                    break;
                case 2:
                    candidates = EMERGENCY_EVENTS.stream()
                            .filter(config::isEmergencyEnabled)
                            .collect(Collectors.toList());
                    candidateType = 2;
                    break;
                // A type outside 0 to 2 gives no candidates, so this player is skipped for the
                // round and the position still advances.
                default:
                    candidates = new ArrayList<>();
                    candidateType = 0;
                    break;
            }

            if (candidates.isEmpty()) {
                playerSequenceIndex.put(uuid, (seqIndex + 1) % sequenceLength);
                continue;
            }

            Map<String, Integer> cooldownMap = playerCooldown.computeIfAbsent(uuid, k -> new HashMap<>());
            Map<String, Integer> triggerCounts = eventTriggerCounts.computeIfAbsent(uuid, k -> new HashMap<>());

            // Only candidates of this round's type count down, so cooldowns of the other types
            // stay frozen until their type comes up again.
            for (String event : candidates) {
                int current = cooldownMap.getOrDefault(event, 0);
                if (current > 0) cooldownMap.put(event, current - 1);
            }

            List<String> available = new ArrayList<>();
            for (String event : candidates) {
                if (cooldownMap.getOrDefault(event, 0) == 0) available.add(event);
            }
            // When every candidate is still cooling down, all of them are reset and made
            // available, so a round with candidates always picks something.
            if (available.isEmpty()) {
                for (String event : candidates) cooldownMap.put(event, 0);
                available.addAll(candidates);
            }

            // Every available event has a cooldown of 0 at this point, so its base weight is 1.
            // Only trigger counts and monitor penalties change the odds.
            String selectedEvent = selectWeightedEventWithPenalty(available, cooldownMap, triggerCounts);
            // The value drops by one each time this type is rolled, so it counts rounds of this
            // type.
            cooldownMap.put(selectedEvent, config.cooldownTicks);
            triggerCounts.put(selectedEvent, triggerCounts.getOrDefault(selectedEvent, 0) + 1);

            // The previous normal event is stopped before the new event, whatever type the new one
            // is.
            String currentNormal = activeNormalEvents.get(uuid);
            if (currentNormal != null) {
                server.getCommands().performPrefixedCommand(
                        player.createCommandSourceStack().withSuppressedOutput().withPermission(2),
                        "randomevent normal " + currentNormal + " stop " + player.getName().getString()
                );
                activeNormalEvents.remove(uuid);
            }

            switch (candidateType) {
                case 0:
                    // The index found in EFFECT_NAMES selects the holder in EFFECTS, which works
                    // because both lists share the same order.
                    int index = EFFECT_NAMES.indexOf(selectedEvent);
                    if (index >= 0 && index < EFFECTS.size()) {
                        triggerEffectEvent(player, EFFECTS.get(index));
                    }
                    break;
                case 1:
                    boolean luckyTriggered = false;
                    // A normal round can become a lucky event instead. The normal event drawn
                    // above keeps the cooldown and count just recorded, but it is not started.
                    if (random.nextDouble() < config.luckyTriggerChance) {
                        List<String> pool = luckyEventPools.get(uuid);
                        if (pool != null && !pool.isEmpty()) {
                            String luckyEvent = selectAndRemoveLuckyEvent(uuid);
                            if (luckyEvent != null) {
                                luckyTriggered = true;
                                LuckyCommands.autoStartLuckyEvent(player, luckyEvent);
                                sendTitle(player, luckyEvent, "lucky", null);
                            }
                        }
                    }
                    if (!luckyTriggered) {
                        NormalCommands.RandomBlockItemData eventData = null;
                        if ("random_block_item".equals(selectedEvent)) {
                            // random_block_item is started by a direct call so that its returned
                            // block and item can fill in the subtitle.
                            eventData = NormalCommands.startRandomBlockItemEvent(player);
                        } else {
                            server.getCommands().performPrefixedCommand(
                                    player.createCommandSourceStack().withSuppressedOutput().withPermission(2),
                                    "randomevent normal " + selectedEvent + " start " + player.getName().getString()
                            );
                        }
                        // Recorded so that the next round's stop command reaches it.
                        activeNormalEvents.put(uuid, selectedEvent);
                        sendTitle(player, selectedEvent, "normal", eventData);
                    }
                    break;
                case 2:
                    server.getCommands().performPrefixedCommand(
                            player.createCommandSourceStack().withSuppressedOutput().withPermission(2),
                            "randomevent emergency " + selectedEvent + " " + player.getName().getString()
                    );
                    sendTitle(player, selectedEvent, "emergency", null);
                    break;
            }

            playerSequenceIndex.put(uuid, (seqIndex + 1) % sequenceLength);
        }
        // Updates the bar's progress and visibility after the round. tick then refreshes its name.
        updateBossBar(server);
    }

    /**
     * Collects monitors that are active, not cooling down, have a positive chance and, for
     * spawn_tp, have passed the ten-round wait. One uniform number is then compared against their
     * stacked chances: with chances 0.10 and 0.15, r below 0.10 picks the first, r from 0.10 to
     * below 0.25 picks the second, and anything else means no replacement. In monitor mode these
     * chances have already been raised by this round's checks.
     */
    private boolean tryMonitorReplacement(ServerPlayer player, UUID uuid) {
        List<MonitorRecord> records = playerMonitors.get(uuid);
        if (records == null || records.isEmpty()) return false;
        List<MonitorRecord> ready = new ArrayList<>();
        for (MonitorRecord record : records) {
            // spawn_tp waits out its ten rounds without a death here too, as in checkSpawnTp.
            if (record.isActive && !record.inCooldown && record.currentProbability > 0
                    && !("spawn_tp".equals(record.monitorId) && record.roundsSinceDeath < 10)) {
                ready.add(record);
            }
        }
        if (ready.isEmpty()) return false;
        // Each ready monitor replaces the event with its own chance.
        double r = random.nextDouble();
        double cumulative = 0.0;
        for (MonitorRecord record : ready) {
            cumulative += record.currentProbability;
            if (r < cumulative) {
                // Passing a null iterator makes triggerMonitorEvent remove a spawn_tp or
                // random_enchant record from the player's list directly. That is allowed here
                // because the loop walks the separate ready list, not the player's records.
                triggerMonitorEvent(player, record, null);
                return true;
            }
        }
        return false;
    }

    /**
     * Computes the weight as (1 + cooldown) / (1 + count × weightPenalty), with a floor of 0.1. A
     * penalised event is then scaled by (1 − monitorWeightPenalty) with a floor of 0.05. For
     * example, with a penalty of 0.5, two earlier picks give 0.5, and a monitor penalty of 0.8
     * then gives 0.1.
     */
    private String selectWeightedEventWithPenalty(List<String> available, Map<String, Integer> cooldownMap,
                                                  Map<String, Integer> triggerCounts) {
        double totalWeight = 0.0;
        double[] weights = new double[available.size()];
        ModConfig config = getConfig();
        for (int i = 0; i < available.size(); i++) {
            String event = available.get(i);
            int cooldown = cooldownMap.getOrDefault(event, 0);
            int triggerCount = triggerCounts.getOrDefault(event, 0);
            double baseWeight = 1.0 + cooldown;
            double penalty = 1.0 / (1.0 + triggerCount * config.weightPenalty);
            double weight = Math.max(0.1, baseWeight * penalty);
            if (isEventPenalized(event)) {
                weight *= (1.0 - config.monitorWeightPenalty);
                weight = Math.max(0.05, weight);
            }
            weights[i] = weight;
            totalWeight += weight;
        }
        double r = random.nextDouble() * totalWeight;
        double cumulative = 0.0;
        for (int i = 0; i < available.size(); i++) {
            cumulative += weights[i];
            if (r < cumulative) return available.get(i);
        }
        // Reached only when rounding leaves r at or above the final sum. The last event is
        // returned so a non-empty list always yields a result.
        return available.get(available.size() - 1);
    }

    /**
     * The instance is not ambient, shows particles and shows an icon. A permanent effect gets
     * Integer.MAX_VALUE ticks.
     */
    private void triggerEffectEvent(ServerPlayer player, Holder<MobEffect> effect) {
        int amplifier = EFFECT_AMPLIFIERS.getOrDefault(effect, 0);
        int duration = TEMPORARY_EFFECTS.contains(effect) ? TEMPORARY_DURATION_TICKS : Integer.MAX_VALUE;
        MobEffectInstance instance = new MobEffectInstance(effect, duration, amplifier, false, true, true);
        player.addEffect(instance);
        Identifier id = BuiltInRegistries.MOB_EFFECT.getKey(effect.value());
        String eventId = id.toString();
        sendTitle(player, eventId, "effect", null);
    }

    /**
     * The title comes from random_event.title.<type> wrapped around random_event.<type>.<id>, and
     * the subtitle from random_event.desc.<id>. Both are resolved to text on the server, and the
     * subtitle is sent as a literal string. The animation runs 20 ticks in, 60 ticks held and 20
     * ticks out.
     */
    private void sendTitle(ServerPlayer player, String eventId, String typeKey, NormalCommands.RandomBlockItemData extraData) {
        String displayName = Component.translatable("random_event." + typeKey + "." + eventId).getString();
        String description = Component.translatable("random_event.desc." + eventId).getString();

        if ("random_block_item".equals(eventId)) {
            // Uses the stored data for this player when the caller passed none.
            NormalCommands.RandomBlockItemData data = extraData != null ? extraData : NormalCommands.getRandomBlockItemData(player.getUUID());
            if (data != null) {
                Component blockNameComp = data.block.getName();
                Component itemNameComp = new ItemStack(data.item).getHoverName();
                description = Component.translatable("random_event.desc.random_block_item", blockNameComp, itemNameComp).getString();
            }
        }

        ChatFormatting color;
        switch (typeKey) {
            case "effect": color = ChatFormatting.YELLOW; break;
            case "normal": color = ChatFormatting.BLUE; break;
            case "emergency": color = ChatFormatting.RED; break;
            case "lucky": color = ChatFormatting.GREEN; break;
            default: color = ChatFormatting.WHITE; break;
        }
        Component title = Component.translatable("random_event.title." + typeKey, displayName)
                .withStyle(style -> style.withColor(color));
        Component subtitle = Component.literal(description)
                .withStyle(ChatFormatting.WHITE);

        player.connection.send(new ClientboundSetTitleTextPacket(title));
        player.connection.send(new ClientboundSetSubtitleTextPacket(subtitle));
        player.connection.send(new ClientboundSetTitlesAnimationPacket(20, 60, 20));
    }

    /**
     * Creates the bar if it does not exist, attaching players only when a server is given, then
     * sets progress clamped to the range 0 to 1: 300 of 1200 ticks gives 0.25. The bar is visible
     * only while the system is on and has players.
     */
    public void updateBossBar(MinecraftServer server) {
        if (bossEvent == null) {
            UUID id = UUID.randomUUID();
            Component name = Component.translatable("random_event.bossbar");
            bossEvent = new ServerBossEvent(id, name, BossEvent.BossBarColor.GREEN, BossEvent.BossBarOverlay.PROGRESS);
            bossEvent.setVisible(true);
            if (server != null) {
                for (UUID uuid : activePlayers) {
                    ServerPlayer player = server.getPlayerList().getPlayer(uuid);
                    if (player != null) bossEvent.addPlayer(player);
                }
            }
        }
        float progress = (float) remainingTicks / totalTimeTicks;
        bossEvent.setProgress(Math.max(0, Math.min(1, progress)));
        bossEvent.setVisible(enabled && !activePlayers.isEmpty());
    }

    /**
     * Re-adds an active player to the existing bar. It does nothing when no bar exists.
     */
    public void syncBossBarForPlayer(ServerPlayer player) {
        if (bossEvent != null && activePlayers.contains(player.getUUID())) {
            bossEvent.addPlayer(player);
        }
    }

    /**
     * Throws away the current bar and builds a new one with a new UUID. A new bar is built only
     * while the system is on and has players, and server must then be non-null. Its name is filled
     * in by updateBossBarDisplay.
     */
    public void forceRefreshBossBar(MinecraftServer server) {
        if (bossEvent != null) {
            bossEvent.removeAllPlayers();
            bossEvent.setVisible(false);
            bossEvent = null;
        }
        if (enabled && !activePlayers.isEmpty()) {
            UUID id = UUID.randomUUID();
            bossEvent = new ServerBossEvent(id, Component.literal(""), BossEvent.BossBarColor.GREEN, BossEvent.BossBarOverlay.PROGRESS);
            bossEvent.setVisible(true);
            for (UUID uuid : activePlayers) {
                ServerPlayer player = server.getPlayerList().getPlayer(uuid);
                if (player != null) bossEvent.addPlayer(player);
            }
            updateBossBarDisplay();
        }
    }

    private void updateBossBarDisplay() {
        if (bossEvent == null) return;
        // Rounds up, so the bar reads 1 second until the last tick: 1 and 20 ticks both show 1,
        // and 21 ticks show 2.
        int seconds = (remainingTicks + 19) / 20;
        Component name = Component.translatable("random_event.bossbar_with_time", seconds);
        bossEvent.setName(name);
        float progress = (float) remainingTicks / totalTimeTicks;
        bossEvent.setProgress(Math.max(0, Math.min(1, progress)));
    }

    private String getRomanNumeral(int number) {
        switch (number) {
            case 1: return "I";
            case 2: return "II";
            case 3: return "III";
            case 4: return "IV";
            case 5: return "V";
            case 6: return "VI";
            default: return "";
        }
    }

    /**
     * Forgets the player's normal event without sending a stop command, so the next round issues
     * no stop command for it.
     */
    public void clearNormalEvent(UUID playerUuid) {
        activeNormalEvents.remove(playerUuid);
    }
}
