package top.dravivik.nitorijs.mixin;

import dev.xkmc.gensokyolegacy.content.entity.youkai.YoukaiEntity;
import dev.xkmc.gensokyolegacy.content.rpg.core.ServerCharacterDialogManager;
import dev.xkmc.gensokyolegacy.content.ui.trade.TradeProvider;

import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import top.dravivik.nitorijs.api.GLEvents;
import top.dravivik.nitorijs.net.NitoriJSNetwork;
import top.dravivik.nitorijs.trade.ServerOfferCache;

/**
 * Syncs KubeJS-managed offers to the client before the trade screen opens.
 *
 * <p>At {@code open()} HEAD trade collection is re-run so {@link ServerOfferCache}
 * is populated, and the cache is then sent to the client.
 */
@Mixin(value = TradeProvider.class, remap = false)
public abstract class TradeProviderMixin {

    @Inject(method = "open()V", at = @At("HEAD"), remap = false)
    private void nitorijs$syncOffersBeforeOpen(CallbackInfo ci) {
        TradeProvider self = (TradeProvider) (Object) this;
        ServerPlayer player = self.sp();
        YoukaiEntity entity = self.ch();
        // Re-collect to refresh the cache. Skip when nobody listens,
        // but still clear stale state so no outdated offers are sent.
        if (GLEvents.TRADE.hasListeners()) {
            // The returned list is discarded. The call only runs the resolver again so that
            // ServerOfferCache holds this player's current offers.
            ServerCharacterDialogManager.get(player.serverLevel(), entity.getType()).getTradeOffers(player, entity);
        } else {
            ServerOfferCache.clear(player);
        }
        // The cache is sent in both branches. After a clear, the client receives an empty list and
        // drops offers from any earlier sync.
        NitoriJSNetwork.syncOffers(player);
    }
}
