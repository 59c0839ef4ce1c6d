/*
 * Acts as the server-side entry point. It loads the config, registers the life_steal effect, sets
 * up every command group and connects game events to the RandomEventSystem singleton. Player
 * joins, disconnects and deaths go to that system, and each server tick drives its tick method.
 * The saved world data decides whether a joining player is enrolled. Damage dealt by a player with
 * life_steal heals that player, and the config is written back to file when the server stops.
 */
package random.event;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.Entity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import random.event.command.EmergencyCommands;
import random.event.command.LuckyCommands;
import random.event.command.ModCommands;
import random.event.command.NormalCommands;
import random.event.command.RandomEventCommand;
import random.event.config.ModConfig;
import random.event.effect.LifeStealEffect;

public class RandomEvent implements ModInitializer {
    public static final String MOD_ID = "random-event";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    /**
     * Holds the registered life_steal effect. It stays null until onInitialize registers it, so
     * nothing may read it before then.
     */
    public static Holder<MobEffect> LIFE_STEAL;

    @Override
    public void onInitialize() {
        LOGGER.info("Random Event mod initializing on 26.2!");

        // Loaded first so that the typeSequence logged next, and any later read of the config
        // instance, sees the file's values.
        ModConfig.HANDLER.load();
        LOGGER.info("配置已加载，typeSequence = {}", ModConfig.HANDLER.instance().typeSequence);

        // Registration must come before addCustomEffect and before the damage listener runs,
        // because both use the returned holder.
        LIFE_STEAL = Registry.registerForHolder(
                BuiltInRegistries.MOB_EFFECT,
                Identifier.fromNamespaceAndPath(MOD_ID, "life_steal"),
                new LifeStealEffect()
        );
        LOGGER.info("Registered custom effect: life_steal");

        RandomEventSystem.addCustomEffect(LIFE_STEAL, 0);
        LOGGER.info("Added life_steal to random effect pool");

        ModCommands.initialize();
        EmergencyCommands.initialize();
        NormalCommands.initialize();
        RandomEventCommand.initialize();
        LuckyCommands.initialize();

        // Registered for the end of each server tick, so the singleton advances exactly once per
        // server tick.
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            RandomEventSystem.getInstance().tick(server);
        });

        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            ServerPlayer player = handler.getPlayer();
            RandomEventSystem system = RandomEventSystem.getInstance();
            RandomEventSavedData savedData = RandomEventSavedData.get(server);
            // Players are enrolled only while the saved flag is on. The isPlayerActive check stops
            // a rejoining player from being added twice, and the boss bar is refreshed on every
            // enabled join, whether or not the player was added.
            if (savedData.isEnabled()) {
                if (!system.isPlayerActive(player)) {
                    system.addPlayer(player);
                }
                system.forceRefreshBossBar(server);
            }
        });

        // Removal runs whether or not the saved flag is on.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            ServerPlayer player = handler.getPlayer();
            RandomEventSystem.getInstance().removePlayer(player);
        });

        ServerLivingEntityEvents.AFTER_DEATH.register((entity, damageSource) -> {
            if (entity instanceof ServerPlayer player) {
                RandomEventSystem.getInstance().onPlayerDeath(player);
                LOGGER.debug("玩家 {} 死亡，监测系统已通知", player.getName().getString());
            }
        });
        // Only player attackers are checked, and source.getEntity() is the responsible entity. For
        // example, it is the shooter of an arrow rather than the arrow itself.
        ServerLivingEntityEvents.AFTER_DAMAGE.register((entity, source, baseDamageTaken, damageTaken, blocked) -> {
            Entity attacker = source.getEntity();
            if (attacker instanceof ServerPlayer player) {
                if (player.hasEffect(LIFE_STEAL)) {
                    // Heals 30% of the damage actually taken. For example, 10 damage taken heals
                    // 3, while a fully blocked hit with 0 taken heals nothing.
                    float healAmount = damageTaken * 0.3f;
                    if (healAmount > 0) {
                        player.heal(healAmount);
                    }
                }
            }
        });

        // Syncs the singleton with persisted state once the server has started, since reading
        // saved data through the server needs the overworld loaded.
        ServerLifecycleEvents.SERVER_STARTED.register(server -> RandomEventSystem.getInstance().syncState(server));

        // Saves the config on stop so that changes made to the config instance during play survive
        // a restart.
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> {
            ModConfig.HANDLER.save();
            LOGGER.info("配置已保存至文件");
        });

        LOGGER.info("Random Event mod initialized successfully!");
    }
}
