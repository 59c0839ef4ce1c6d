// Stand-in for the game's Registry: values by id, in the order they were registered.
package net.minecraft.core;

import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.resources.Identifier;

public class Registry<T> implements Iterable<T> {
    private final Map<Identifier, Holder<T>> byId = new LinkedHashMap<>();
    private final Map<T, Identifier> keys = new IdentityHashMap<>();

    public static <T> Holder<T> registerForHolder(Registry<T> registry, Identifier id, T value) {
        Holder<T> holder = new Holder<>(value);
        // A second value under an id already used silently replaces the first here, where the
        // game's registry throws on a duplicate key.
        registry.byId.put(id, holder);
        registry.keys.put(value, id);
        return holder;
    }

    public static <T> T register(Registry<T> registry, Identifier id, T value) {
        return registerForHolder(registry, id, value).value();
    }

    public Identifier getKey(T value) {
        return keys.get(value);
    }

    public Optional<Holder<T>> get(Identifier id) {
        return Optional.ofNullable(byId.get(id));
    }

    public Stream<T> stream() {
        return byId.values().stream().map(Holder::value);
    }

    public Stream<Holder<T>> listElements() {
        return byId.values().stream();
    }

    @Override
    public Iterator<T> iterator() {
        return stream().iterator();
    }
}
