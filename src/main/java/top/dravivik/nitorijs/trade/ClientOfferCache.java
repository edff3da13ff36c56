package top.dravivik.nitorijs.trade;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/**
 * Client-side copy of the dynamic offers last handed over by the server.
 */
public final class ClientOfferCache {

    /**
     * Keyed by the full dynamic id. The whole map is swapped out by replace and is never merged
     * with a new set.
     */
    private static final Map<ResourceLocation, ManagedOfferHolder> BY_ID = new ConcurrentHashMap<>();

    private ClientOfferCache() {
    }

    /**
     * Looks up an offer by its {@code nitorijs:dynamic/...} id, or null if it is not cached.
     */
    @Nullable
    public static ManagedOfferHolder find(ResourceLocation id) {
        return BY_ID.get(id);
    }

    /**
     * Replaces the whole cached offer set.
     */
    public static void replace(Map<ResourceLocation, ManagedOfferHolder> holders) {
        // These two calls are not atomic, so a find on another thread can see an empty or partial
        // map between them.
        BY_ID.clear();
        BY_ID.putAll(holders);
    }

    public static void clearAll() {
        BY_ID.clear();
    }
}
