// Stand-in for YACL's GsonConfigSerializerBuilder: saves the @SerialEntry fields as pretty JSON and reads them back leniently.
package dev.isxander.yacl3.config.v2.api.serializer;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.Strictness;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import dev.isxander.yacl3.config.v2.api.ConfigClassHandler;
import dev.isxander.yacl3.config.v2.api.SerialEntry;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public final class GsonConfigSerializerBuilder<T> {
    private final ConfigClassHandler<T> handler;
    private Path path;
    private boolean json5;

    private GsonConfigSerializerBuilder(ConfigClassHandler<T> handler) {
        this.handler = handler;
    }

    public static <T> GsonConfigSerializerBuilder<T> create(ConfigClassHandler<T> handler) {
        return new GsonConfigSerializerBuilder<>(handler);
    }

    public GsonConfigSerializerBuilder<T> setPath(Path path) {
        this.path = path;
        return this;
    }

    /** Accepted for compatibility; reading is always lenient and comments are not written. */
    public GsonConfigSerializerBuilder<T> setJson5(boolean json5) {
        this.json5 = json5;
        return this;
    }

    public ConfigSerializer<T> build() {
        return new GsonSerializer<>(handler, path);
    }

    private static final class GsonSerializer<T> implements ConfigSerializer<T> {
        private final ConfigClassHandler<T> handler;
        private final Path path;
        /**
         * Plain Gson with no adapters for game types such as Component, which YACL's serializer
         * registers by default.
         */
        private final Gson gson = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

        GsonSerializer(ConfigClassHandler<T> handler, Path path) {
            this.handler = handler;
            this.path = path;
        }

        @Override
        public void save() {
            JsonObject json = new JsonObject();
            try {
                for (Field field : serialFields(handler.configClass())) {
                    json.add(field.getName(), gson.toJsonTree(field.get(handler.instance()), field.getGenericType()));
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            try {
                Path parent = path.toAbsolutePath().getParent();
                if (parent != null) Files.createDirectories(parent);
                try (Writer writer = Files.newBufferedWriter(path, StandardCharsets.UTF_8);
                     JsonWriter jsonWriter = gson.newJsonWriter(writer)) {
                    gson.toJson(json, jsonWriter);
                }
            } catch (IOException e) {
                throw new UncheckedIOException("could not write config " + path, e);
            }
        }

        @Override
        public boolean load() {
            if (!Files.isRegularFile(path)) return false;
            T fresh;
            try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
                JsonReader jsonReader = new JsonReader(reader);
                jsonReader.setStrictness(Strictness.LENIENT);
                fresh = gson.fromJson(jsonReader, handler.configClass());
            } catch (IOException | JsonParseException e) {
                System.err.println("Could not read config " + path + ": " + e);
                return false;
            }
            if (fresh == null) return false;
            try {
                for (Field field : serialFields(handler.configClass())) {
                    field.set(handler.instance(), field.get(fresh));
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            return true;
        }

        /** The non-static @SerialEntry fields of the class and its superclasses. */
        private static List<Field> serialFields(Class<?> type) {
            List<Field> fields = new ArrayList<>();
            for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers()) || !field.isAnnotationPresent(SerialEntry.class)) continue;
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
            return fields;
        }
    }
}
