// Stand-in for DataFixerUpper's Codec: decodes values from JSON, through any ops that can give JSON.
package com.mojang.serialization;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;

@FunctionalInterface
public interface Codec<A> {

    /**
     * Takes JSON only, while DataFixerUpper's decode takes ops and an input and returns a pair.
     */
    DataResult<A> decode(JsonElement json);

    default <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
        return decode(ops.toJson(input));
    }

    default Codec<List<A>> listOf() {
        return json -> {
            if (!json.isJsonArray()) return DataResult.error(() -> "Not a list: " + json);
            List<A> list = new ArrayList<>();
            for (JsonElement element : json.getAsJsonArray()) {
                DataResult<A> one = decode(element);
                if (one.result().isEmpty()) return DataResult.error(() -> one.error().orElseThrow().message());
                list.add(one.result().get());
            }
            return DataResult.success(List.copyOf(list));
        };
    }
}
