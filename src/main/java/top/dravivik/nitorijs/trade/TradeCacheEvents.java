package top.dravivik.nitorijs.trade;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * Event wiring for keeping the dynamic offer caches sane across player lifecycle changes.
 */
public final class TradeCacheEvents {

    private TradeCacheEvents() {
    }

    /**
     * Drops the per-player offer cache and the same-tick memo of a logged-out player.
     */
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        // Only server players have entries in ServerOfferCache.
        if (event.getEntity() instanceof ServerPlayer sp) {
            ServerOfferCache.clear(sp);
        }
    }
}
