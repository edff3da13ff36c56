package top.dravivik.nitorijs.mixin;

import dev.xkmc.gensokyolegacy.content.entity.youkai.YoukaiEntity;
import dev.xkmc.gensokyolegacy.content.rpg.core.ServerCharacterDialogManager;
import dev.xkmc.gensokyolegacy.content.rpg.trade.TradeOffer;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import top.dravivik.nitorijs.trade.TradeOfferResolver;

/**
 * Applies {@link TradeOfferResolver}: at {@code RETURN} of
 * {@code ServerCharacterDialogManager.getTradeOffers}, the offer list that
 * gensokyo_legacy assembled is replaced by the resolved list.
 *
 * <p>{@code remap = false} because the target class is a gensokyo_legacy
 * class, not a vanilla Minecraft class.
 */
@Mixin(value = ServerCharacterDialogManager.class, remap = false)
public abstract class ServerCharacterDialogManagerMixin {

    @Inject(method = "getTradeOffers", at = @At("RETURN"), cancellable = true, remap = false)
    private void nitorijs$resolveOffers(ServerPlayer player, YoukaiEntity entity,
                                        CallbackInfoReturnable<List<Holder<TradeOffer>>> cir) {
        // The RETURN hook reads the list gensokyo_legacy built and passes it to resolve as the
        // base. The result replaces it on every call, including the re-collection
        // TradeProviderMixin triggers before the screen opens.
        cir.setReturnValue(TradeOfferResolver.resolve(player, entity, cir.getReturnValue()));
    }
}
