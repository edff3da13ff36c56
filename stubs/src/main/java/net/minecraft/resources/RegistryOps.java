// Stand-in for Minecraft's RegistryOps: ops that also carry the registries.
package net.minecraft.resources;

import com.google.gson.JsonElement;
import com.mojang.serialization.DynamicOps;

import net.minecraft.core.RegistryAccess;

public final class RegistryOps<T> implements DynamicOps<T> {
    private final DynamicOps<T> delegate;
    private final RegistryAccess access;

    private RegistryOps(DynamicOps<T> delegate, RegistryAccess access) {
        this.delegate = delegate;
        this.access = access;
    }

    public static <T> RegistryOps<T> create(DynamicOps<T> delegate, RegistryAccess access) {
        return new RegistryOps<>(delegate, access);
    }

    @Override
    public JsonElement toJson(T input) { return delegate.toJson(input); }
}
