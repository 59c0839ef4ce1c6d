// Stand-in for DataFixerUpper's Codec: converts values to and from Gson JSON elements.
package com.mojang.serialization;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public interface Codec<A> {
    JsonElement encode(A value);

    A decode(JsonElement json);

    Codec<Boolean> BOOL = of(value -> new JsonPrimitive(value), json -> {
        if (!json.isJsonPrimitive() || !json.getAsJsonPrimitive().isBoolean()) {
            throw new JsonParseException("Not a boolean: " + json);
        }
        return json.getAsBoolean();
    });

    Codec<Integer> INT = of(value -> new JsonPrimitive(value), json -> {
        if (!json.isJsonPrimitive() || !json.getAsJsonPrimitive().isNumber()) {
            throw new JsonParseException("Not a number: " + json);
        }
        return json.getAsInt();
    });

    Codec<String> STRING = of(value -> new JsonPrimitive(value), json -> {
        if (!json.isJsonPrimitive() || !json.getAsJsonPrimitive().isString()) {
            throw new JsonParseException("Not a string: " + json);
        }
        return json.getAsString();
    });

    static <A> Codec<A> of(Function<A, JsonElement> enc, Function<JsonElement, A> dec) {
        return new Codec<A>() {
            @Override
            public JsonElement encode(A value) {
                return enc.apply(value);
            }

            @Override
            public A decode(JsonElement json) {
                return dec.apply(json);
            }
        };
    }

    static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> key, Codec<V> value) {
        return of(map -> {
            JsonObject object = new JsonObject();
            for (Map.Entry<K, V> entry : map.entrySet()) {
                JsonElement k = key.encode(entry.getKey());
                if (!k.isJsonPrimitive() || !k.getAsJsonPrimitive().isString()) {
                    throw new IllegalArgumentException("Map key must encode to a string: " + k);
                }
                object.add(k.getAsString(), value.encode(entry.getValue()));
            }
            return object;
        }, json -> {
            if (!json.isJsonObject()) {
                throw new JsonParseException("Not an object: " + json);
            }
            Map<K, V> map = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject().entrySet()) {
                map.put(key.decode(new JsonPrimitive(entry.getKey())), value.decode(entry.getValue()));
            }
            return map;
        });
    }

    static <E> Codec<List<E>> list(Codec<E> element) {
        return of(list -> {
            JsonArray array = new JsonArray();
            for (E e : list) {
                array.add(element.encode(e));
            }
            return array;
        }, json -> {
            if (!json.isJsonArray()) {
                throw new JsonParseException("Not an array: " + json);
            }
            List<E> list = new ArrayList<>();
            for (JsonElement e : json.getAsJsonArray()) {
                list.add(element.decode(e));
            }
            return list;
        });
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return of(value -> encode(from.apply(value)), json -> to.apply(decode(json)));
    }

    default MapCodec<A> fieldOf(String name) {
        return new MapCodec<>(name, this);
    }
}
