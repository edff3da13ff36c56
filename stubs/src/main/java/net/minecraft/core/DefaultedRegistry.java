// Stand-in for Minecraft's DefaultedRegistry: get answers the default entry for an unknown id.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class DefaultedRegistry<T> extends Registry<T> {
    private final ResourceLocation defaultId;

    public DefaultedRegistry(ResourceLocation defaultId, ResourceKey<Registry<T>> key) {
        super(key);
        this.defaultId = defaultId;
    }

    @Override
    public T get(ResourceLocation id) {
        return getOptional(id).orElseGet(() -> super.get(defaultId));
    }
}
