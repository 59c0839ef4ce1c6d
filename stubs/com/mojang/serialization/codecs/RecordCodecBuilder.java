// Stand-in for DataFixerUpper's RecordCodecBuilder: builds an object codec from named fields and getters.
package com.mojang.serialization.codecs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import java.util.function.Function;

public final class RecordCodecBuilder<O, F> {
    private final MapCodec<F> field;
    private final Function<O, F> getter;

    public RecordCodecBuilder(MapCodec<F> field, Function<O, F> getter) {
        this.field = field;
        this.getter = getter;
    }

    public static <O> Codec<O> create(Function<Instance<O>, Codec<O>> builder) {
        return builder.apply(new Instance<>());
    }

    private void encodeInto(JsonObject object, O value) {
        object.add(field.name(), field.codec().encode(getter.apply(value)));
    }

    private F decodeFrom(JsonObject object) {
        JsonElement json = object.get(field.name());
        // A missing field throws here, while DataFixerUpper reports it as an error DataResult.
        if (json == null) {
            throw new JsonParseException("Missing field '" + field.name() + "'");
        }
        return field.codec().decode(json);
    }

    public static final class Instance<O> {
        private Instance() {
        }

        /**
         * Only four-field groups exist here, while DataFixerUpper offers group overloads for one
         * to sixteen fields.
         */
        public <T1, T2, T3, T4> Group4<O, T1, T2, T3, T4> group(RecordCodecBuilder<O, T1> f1,
                RecordCodecBuilder<O, T2> f2, RecordCodecBuilder<O, T3> f3, RecordCodecBuilder<O, T4> f4) {
            return new Group4<>(f1, f2, f3, f4);
        }
    }

    public static final class Group4<O, T1, T2, T3, T4> {
        private final RecordCodecBuilder<O, T1> f1;
        private final RecordCodecBuilder<O, T2> f2;
        private final RecordCodecBuilder<O, T3> f3;
        private final RecordCodecBuilder<O, T4> f4;

        private Group4(RecordCodecBuilder<O, T1> f1, RecordCodecBuilder<O, T2> f2, RecordCodecBuilder<O, T3> f3,
                RecordCodecBuilder<O, T4> f4) {
            this.f1 = f1;
            this.f2 = f2;
            this.f3 = f3;
            this.f4 = f4;
        }

        public Codec<O> apply(Instance<O> instance, Function4<T1, T2, T3, T4, O> function) {
            return Codec.of(value -> {
                JsonObject object = new JsonObject();
                f1.encodeInto(object, value);
                f2.encodeInto(object, value);
                f3.encodeInto(object, value);
                f4.encodeInto(object, value);
                return object;
            }, json -> {
                JsonObject object = json.getAsJsonObject();
                return function.apply(f1.decodeFrom(object), f2.decodeFrom(object), f3.decodeFrom(object),
                        f4.decodeFrom(object));
            });
        }
    }

    @FunctionalInterface
    public interface Function4<T1, T2, T3, T4, R> {
        R apply(T1 a, T2 b, T3 c, T4 d);
    }
}
