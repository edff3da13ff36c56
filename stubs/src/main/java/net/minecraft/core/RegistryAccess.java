// Stand-in for Minecraft's RegistryAccess: a server's data registries and data maps, over the built-in ones.
package net.minecraft.core;

import com.google.gson.JsonElement;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class RegistryAccess {
    private final Map<ResourceKey<?>, Registry<?>> registries = new HashMap<>();
    private final Map<ResourceLocation, Map<ResourceLocation, JsonElement>> dataMaps = new HashMap<>();

    public <T> void add(Registry<T> registry) {
        registries.put(registry.key(), registry);
    }

    @SuppressWarnings("unchecked")
    public <T> Optional<Registry<T>> registry(ResourceKey<? extends Registry<? extends T>> key) {
        Registry<?> registry = registries.get(key);
        return Optional.ofNullable((Registry<T>) (registry != null ? registry : BuiltInRegistries.byKey(key)));
    }

    /** The values of the data map {@code mapId}, keyed by entry id. */
    public Map<ResourceLocation, JsonElement> dataMap(ResourceLocation mapId) {
        return dataMaps.computeIfAbsent(mapId, k -> new HashMap<>());
    }
}
