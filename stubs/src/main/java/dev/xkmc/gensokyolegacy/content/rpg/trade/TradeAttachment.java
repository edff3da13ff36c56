// Stand-in for GensokyoLegacy's TradeAttachment: a player's trades made per offer.
package dev.xkmc.gensokyolegacy.content.rpg.trade;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

public class TradeAttachment {
    private final Map<ResourceLocation, Integer> traded = new HashMap<>();

    /** The offer's {@code maxStock} less the trades this player made of it. */
    public int getRemainingTrades(Player player, Holder<TradeOffer> offer) {
        return offer.value().recurrence().maxStock() - traded.getOrDefault(id(offer), 0);
    }

    public void onTrade(Holder<TradeOffer> offer) {
        traded.merge(id(offer), 1, Integer::sum);
    }

    private static ResourceLocation id(Holder<TradeOffer> offer) {
        return offer.unwrapKey().orElseThrow().location();
    }
}
