// Stand-in for YACL's ConfigClassHandler: owns the one config instance and loads/saves it through a serializer.
package dev.isxander.yacl3.config.v2.api;

import dev.isxander.yacl3.config.v2.api.serializer.ConfigSerializer;

import java.util.function.Function;

import net.minecraft.resources.Identifier;

public final class ConfigClassHandler<T> {
    private final Class<T> configClass;
    private final Identifier id;
    private final T instance;
    private ConfigSerializer<T> serializer;

    private ConfigClassHandler(Class<T> configClass, Identifier id, T instance) {
        this.configClass = configClass;
        this.id = id;
        this.instance = instance;
    }

    public static <T> Builder<T> createBuilder(Class<T> configClass) {
        return new Builder<>(configClass);
    }

    /** The single config object; load() changes its fields but never replaces it. */
    public T instance() {
        return instance;
    }

    public Class<T> configClass() {
        return configClass;
    }

    public Identifier id() {
        return id;
    }

    public boolean load() {
        return serializer.load();
    }

    public void save() {
        serializer.save();
    }

    public static final class Builder<T> {
        private final Class<T> configClass;
        private Identifier id;
        private Function<ConfigClassHandler<T>, ConfigSerializer<T>> serializer;

        private Builder(Class<T> configClass) {
            this.configClass = configClass;
        }

        public Builder<T> id(Identifier id) {
            this.id = id;
            return this;
        }

        public Builder<T> serializer(Function<ConfigClassHandler<T>, ConfigSerializer<T>> serializer) {
            this.serializer = serializer;
            return this;
        }

        public ConfigClassHandler<T> build() {
            T instance;
            try {
                // Builds only this instance; YACL's handler also builds a separate defaults
                // instance through the same no-arg constructor.
                instance = configClass.getConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("config class needs a public no-arg constructor: " + configClass.getName(), e);
            }
            ConfigClassHandler<T> handler = new ConfigClassHandler<>(configClass, id, instance);
            handler.serializer = serializer.apply(handler);
            return handler;
        }
    }
}
