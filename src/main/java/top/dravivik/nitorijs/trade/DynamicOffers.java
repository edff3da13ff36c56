package top.dravivik.nitorijs.trade;

import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/**
 * Lookup and per-thread context for dynamic trade offers.
 *
 * <p>{@link #find} checks the global {@link ServerOfferCache} first, then the client-side cache.
 *
 * <p>{@link #currentId} is a thread-local holding the offer id set by {@link #setCurrentId}.
 */
public final class DynamicOffers {

    /**
     * The value stays on this thread until clearThreadLocals runs. currentId returns null when
     * nothing was set.
     */
    private static final ThreadLocal<ResourceLocation> CURRENT_ID = new ThreadLocal<>();

    private DynamicOffers() {
    }

    /**
     * Compound lookup: server/global cache first, then the client-side cache.
     */
    @Nullable
    public static ManagedOfferHolder find(ResourceLocation id) {
        // If both caches hold the same id, the server's holder wins and the client copy is never
        // consulted.
        var server = ServerOfferCache.findGlobal(id);
        if (server != null) {
            return server;
        }
        return ClientOfferCache.find(id);
    }

    public static void setCurrentId(ResourceLocation id) {
        CURRENT_ID.set(id);
    }

    @Nullable
    public static ResourceLocation currentId() {
        return CURRENT_ID.get();
    }

    public static void clearThreadLocals() {
        // remove drops this thread's entry entirely rather than storing null.
        CURRENT_ID.remove();
    }
}
