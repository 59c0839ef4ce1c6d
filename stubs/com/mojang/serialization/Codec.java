// Stand-in for DataFixerUpper's Codec: converts values to and from Gson JSON elements.
package com.mojang.serialization;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * Works on Gson elements directly and throws on bad input, while DataFixerUpper's Codec works
 * through DynamicOps and reports errors as DataResult.
 */
public interface Codec<A> {
    JsonElement encode(A value);

    A decode(JsonElement json);

    Codec<Boolean> BOOL = of(JsonPrimitive::new, JsonElement::getAsBoolean);

    Codec<Integer> INT = of(JsonPrimitive::new, JsonElement::getAsInt);

    Codec<String> STRING = of(JsonPrimitive::new, JsonElement::getAsString);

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
                object.add(key.encode(entry.getKey()).getAsString(), value.encode(entry.getValue()));
            }
            return object;
        }, json -> {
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
