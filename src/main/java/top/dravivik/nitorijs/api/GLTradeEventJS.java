/*
 * KubeJS event that lets scripts read and change a youkai's trade offers for one player. Every
 * mutation writes straight into the TradeOfferList passed in, so whoever fires the event sees the
 * edited list afterwards. New offers are built by TradeOfferView.fromScript from a script map,
 * using the player, the character type and the current list.
 */
package top.dravivik.nitorijs.api;

import dev.latvian.mods.kubejs.event.KubeEvent;
import dev.xkmc.gensokyolegacy.content.entity.youkai.YoukaiEntity;

import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;

import top.dravivik.nitorijs.trade.TradeOfferList;
import top.dravivik.nitorijs.trade.TradeOfferView;

public class GLTradeEventJS implements KubeEvent {

    private final ServerPlayer player;
    private final YoukaiEntity entity;
    private final TradeOfferList offers;

    public GLTradeEventJS(ServerPlayer player, YoukaiEntity entity, TradeOfferList offers) {
        this.player = player;
        this.entity = entity;
        this.offers = offers;
    }

    // --- inspection ---

    public ServerPlayer getPlayer() { return player; }

    public YoukaiEntity getEntity() { return entity; }

    /**
     * The cast only succeeds for an entity in a server level; a client-side entity would throw
     * ClassCastException.
     */
    public ServerLevel getLevel() { return (ServerLevel) entity.level(); }

    public EntityType<?> getCharacter() { return entity.getType(); }

    public String getCharacterId() {
        return BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()).toString();
    }

    public TradeOfferList getOffers() { return offers; }

    // --- mutation ---

    public void addOffer(Map<?, ?> spec) {
        offers.add(TradeOfferView.fromScript(player, entity.getType(), spec, offers));
    }

    public void removeOffer(Object id) {
        // String.valueOf turns any script value into an id string; for example 3 becomes "3" and
        // null becomes "null".
        offers.removeById(String.valueOf(id));
    }

    public void forEachOffer(Consumer<TradeOfferView> action) {
        for (TradeOfferView view : offers) {
            action.accept(view);
        }
    }
}
