// Stand-in for L2Core's DatapackReg: a registry whose entries servers load from data packs.
package dev.xkmc.l2core.init.reg.datapack;

import com.mojang.serialization.Codec;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

public class DatapackReg<T> {
    /** Every data pack registry, for the server to create and fill. */
    public static final List<DatapackReg<?>> ALL = new CopyOnWriteArrayList<>();

    private final ResourceKey<Registry<T>> key;
    private final Codec<T> codec;

    public DatapackReg(ResourceKey<Registry<T>> key, Codec<T> codec) {
        this.key = key;
        this.codec = codec;
        ALL.add(this);
    }

    public ResourceKey<Registry<T>> key() { return key; }

    public Codec<T> codec() { return codec; }

    /** The entry {@code id} of this registry in {@code access}, or null. */
    @Nullable
    public Holder<T> get(RegistryAccess access, ResourceLocation id) {
        return access.registry(key).flatMap(registry -> registry.getHolder(id)).orElse(null);
    }
}
