/*
 * Holds the persisted state of the random event system for a world. That state is an on/off flag,
 * a countdown of total and remaining ticks, and, for each player UUID, the set of active event
 * names. One instance is kept in the overworld's data storage and encoded by CODEC, with each
 * event set written as a string list. Setters and event changes mark the data dirty so the game
 * saves it. applyToSystem copies the flag and both timers into the RandomEventSystem singleton.
 */
package random.event;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public class RandomEventSavedData extends SavedData {
    private static final String DATA_NAME = "random_event_data";

    private boolean enabled = false;
    /**
     * Defaults to 1200 ticks, which is one minute at the standard 20 ticks per second.
     */
    private int totalTimeTicks = 20 * 60;
    /**
     * Field initializers run in order, so this starts equal to the 1200 default above.
     */
    private int remainingTicks = totalTimeTicks;
    /**
     * Keyed by player UUID. removeEvent drops a key once its set empties, but getEvents can leave
     * empty sets behind.
     */
    private final Map<UUID, HashSet<String>> activeEvents = new HashMap<>();

    /**
     * Decodes into the private constructor. UUIDs are stored as strings and each set as a list, so
     * duplicate names in a hand-edited list collapse to one on load.
     */
    public static final Codec<RandomEventSavedData> CODEC = RecordCodecBuilder.create(instance ->
            instance.group(
                    Codec.BOOL.fieldOf("enabled").forGetter(data -> data.enabled),
                    Codec.INT.fieldOf("totalTimeTicks").forGetter(data -> data.totalTimeTicks),
                    Codec.INT.fieldOf("remainingTicks").forGetter(data -> data.remainingTicks),
                    Codec.unboundedMap(
                            Codec.STRING.xmap(UUID::fromString, UUID::toString),
                            Codec.list(Codec.STRING).xmap(
                                    list -> new HashSet<>(list),
                                    set -> new ArrayList<>(set)
                            )
                    ).fieldOf("events").forGetter(data -> data.activeEvents)
            ).apply(instance, (enabled, totalTimeTicks, remainingTicks, events) ->
                    new RandomEventSavedData(enabled, totalTimeTicks, remainingTicks, events)
            )
    );

    private RandomEventSavedData(boolean enabled, int totalTimeTicks, int remainingTicks,
                                 Map<UUID, HashSet<String>> events) {
        this.enabled = enabled;
        this.totalTimeTicks = totalTimeTicks;
        this.remainingTicks = remainingTicks;
        // Copies the entries into this instance's own map. The sets are the new HashSets made by
        // the codec's xmap, so they remain mutable.
        this.activeEvents.putAll(events);
    }

    /**
     * Creates fresh state: disabled, 1200 total and remaining ticks, and no events. TYPE uses it
     * when nothing is stored yet.
     */
    public RandomEventSavedData() {}

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        setDirty();
    }

    public int getTotalTimeTicks() {
        return totalTimeTicks;
    }

    public void setTotalTimeTicks(int totalTimeTicks) {
        this.totalTimeTicks = totalTimeTicks;
        setDirty();
    }

    public int getRemainingTicks() {
        return remainingTicks;
    }

    public void setRemainingTicks(int remainingTicks) {
        this.remainingTicks = remainingTicks;
        setDirty();
    }

    /**
     * Stops at zero and marks the data dirty only when the value actually changes. Calling it
     * every tick after the countdown ends therefore does not keep flagging a save.
     */
    public void decrementRemainingTicks() {
        if (remainingTicks > 0) {
            remainingTicks--;
            setDirty();
        }
    }

    /**
     * Returns the live set. For an unseen UUID it creates and stores an empty one without marking
     * the data dirty. Changes made directly to the returned set are not marked dirty either.
     */
    public Set<String> getEvents(UUID uuid) {
        return activeEvents.computeIfAbsent(uuid, k -> new HashSet<>());
    }

    public void addEvent(UUID uuid, String event) {
        getEvents(uuid).add(event);
        setDirty();
    }

    /**
     * Unlike addEvent, this never creates an entry, so an unknown UUID changes nothing. The UUID's
     * key is removed once its last event is gone.
     */
    public void removeEvent(UUID uuid, String event) {
        HashSet<String> events = activeEvents.get(uuid);
        if (events != null) {
            events.remove(event);
            if (events.isEmpty()) {
                activeEvents.remove(uuid);
            }
            setDirty();
        }
    }

    /**
     * Goes through getEvents, so checking an unseen UUID leaves an empty set stored for it.
     */
    public boolean hasEvent(UUID uuid, String event) {
        return getEvents(uuid).contains(event);
    }

    /**
     * The default constructor supplies new data when storage has none. DataFixTypes.LEVEL selects
     * the data fixers applied on load.
     */
    public static final SavedDataType<RandomEventSavedData> TYPE = new SavedDataType<>(
            Identifier.fromNamespaceAndPath(RandomEvent.MOD_ID, DATA_NAME),
            RandomEventSavedData::new,
            CODEC,
            DataFixTypes.LEVEL
    );

    public static RandomEventSavedData get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(TYPE);
    }

    /**
     * Every caller passing a server shares the overworld's single instance, whatever dimension the
     * player is in. It throws IllegalStateException if the overworld is not loaded.
     */
    public static RandomEventSavedData get(MinecraftServer server) {
        ServerLevel overworld = server.getLevel(Level.OVERWORLD);
        if (overworld == null) {
            throw new IllegalStateException("主世界未加载");
        }
        return get(overworld);
    }

    /**
     * Pushes only the flag and the two timers. Per-player events stay here, and callers such as
     * the lucky commands read them directly.
     */
    public void applyToSystem() {
        RandomEventSystem system = RandomEventSystem.getInstance();
        system.setEnabled(enabled);
        system.setTotalTimeTicks(totalTimeTicks);
        system.setRemainingTicks(remainingTicks);
    }
}
