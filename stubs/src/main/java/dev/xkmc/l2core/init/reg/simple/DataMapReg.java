// Stand-in for L2Core's data map registration: values loaded from data/<ns>/data_maps/<registry>/<name>.json.
package dev.xkmc.l2core.init.reg.simple;

import com.google.gson.JsonElement;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

public record DataMapReg<K>(ResourceKey<Registry<K>> registry, ResourceLocation id) {

    /** The id under which the server keeps this map: {@code <ns>:<registry path>/<name>}. */
    public ResourceLocation fileId() {
        return ResourceLocation.fromNamespaceAndPath(id.getNamespace(), registry.location().getPath() + "/" + id.getPath());
    }

    /** The value for {@code holder}'s entry, or null when the map has none. */
    @Nullable
    public JsonElement get(RegistryAccess access, Holder<K> holder) {
        return holder.unwrapKey().map(key -> access.dataMap(fileId()).get(key.location())).orElse(null);
    }
}
