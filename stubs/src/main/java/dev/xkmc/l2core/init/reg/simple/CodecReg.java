// Stand-in for L2Core's codec registry: decodes JSON objects by their "type" id.
package dev.xkmc.l2core.init.reg.simple;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

public final class CodecReg<T> {
    private final Map<ResourceLocation, Codec<? extends T>> types = new ConcurrentHashMap<>();

    public void register(ResourceLocation type, Codec<? extends T> codec) {
        types.put(type, codec);
    }

    public Codec<T> codec() {
        return json -> {
            if (!json.isJsonObject() || !json.getAsJsonObject().has("type")) return DataResult.error(() -> "Missing 'type' in " + json);
            String raw = json.getAsJsonObject().get("type").getAsString();
            ResourceLocation type = ResourceLocation.tryParse(raw);
            Codec<? extends T> codec = type == null ? null : types.get(type);
            if (codec == null) return DataResult.error(() -> "Unknown type '" + raw + "'");
            var result = codec.decode(json);
            return result.result().isPresent() ? DataResult.success(result.result().get())
                    : DataResult.error(() -> result.error().orElseThrow().message());
        };
    }
}
