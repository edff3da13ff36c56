/*
 * KubeJS event handed to scripts after a trade finishes. It carries the player, the completed
 * offer and an optional offer id, and exposes them through getters only.
 */
package top.dravivik.nitorijs.api;

import dev.latvian.mods.kubejs.event.KubeEvent;
import dev.xkmc.gensokyolegacy.content.rpg.trade.TradeOffer;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

public class GLTradeCompleteEventJS implements KubeEvent {

    private final ServerPlayer player;
    private final TradeOffer offer;
    /**
     * May be null, so scripts must check it before use.
     */
    @Nullable
    private final ResourceLocation offerId;

    public GLTradeCompleteEventJS(ServerPlayer player, TradeOffer offer, @Nullable ResourceLocation offerId) {
        this.player = player;
        this.offer = offer;
        this.offerId = offerId;
    }

    // --- inspection ---

    public ServerPlayer getPlayer() { return player; }

    public TradeOffer getOffer() { return offer; }

    public ItemStack getOutput() { return offer.result(); }

    @Nullable
    public ResourceLocation getOfferId() { return offerId; }

    /**
     * Reads the registry key of the offer's character entity type and returns it in
     * "namespace:path" form.
     */
    public String getCharacterId() { return BuiltInRegistries.ENTITY_TYPE.getKey(offer.character()).toString(); }
}
