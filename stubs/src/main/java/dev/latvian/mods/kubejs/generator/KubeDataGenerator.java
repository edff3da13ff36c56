// Stand-in for KubeJS's KubeDataGenerator: the data files scripts generate, kept in memory.
package dev.latvian.mods.kubejs.generator;

import com.google.gson.JsonElement;

import dev.latvian.mods.kubejs.script.data.GeneratedData;

import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

public class KubeDataGenerator {
    private final Map<ResourceLocation, GeneratedData> generated = new LinkedHashMap<>();

    /** Writes {@code data/<namespace>/<path>.json}; a path that already ends in .json keeps it. */
    public void json(ResourceLocation id, JsonElement json) {
        ResourceLocation file = id.getPath().endsWith(".json") ? id
                : ResourceLocation.fromNamespaceAndPath(id.getNamespace(), id.getPath() + ".json");
        byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
        generated.put(file, new GeneratedData(file, () -> bytes));
    }

    @Nullable
    public GeneratedData getGenerated(ResourceLocation id) {
        return generated.get(id);
    }

    public Collection<GeneratedData> getAll() { return generated.values(); }
}
