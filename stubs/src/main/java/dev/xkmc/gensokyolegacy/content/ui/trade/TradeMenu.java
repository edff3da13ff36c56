// Stand-in for GensokyoLegacy's TradeMenu: button i trades the i-th offer, looked up again by its id.
package dev.xkmc.gensokyolegacy.content.ui.trade;

import dev.xkmc.gensokyolegacy.content.rpg.core.CodecRegistry;
import dev.xkmc.gensokyolegacy.content.rpg.trade.TradeAttachment;
import dev.xkmc.gensokyolegacy.content.rpg.trade.TradeOffer;
import dev.xkmc.gensokyolegacy.init.registrate.GLMeta;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

public class TradeMenu extends AbstractContainerMenu {
    private final ServerPlayer player;
    private final List<ResourceLocation> offerIds;

    public TradeMenu(ServerPlayer player, List<Holder<TradeOffer>> offers) {
        this.player = player;
        this.offerIds = offers.stream().map(holder -> holder.unwrapKey().orElseThrow().location()).toList();
    }

    @Override
    public boolean clickMenuButton(Player clicker, int id) {
        if (id < 0 || id >= offerIds.size()) return false;
        Holder<TradeOffer> holder = CodecRegistry.TRADE.get(player.serverLevel().registryAccess(), offerIds.get(id));
        TradeAttachment attachment = GLMeta.TRADE.type().getOrCreate(player);
        if (holder == null || attachment.getRemainingTrades(player, holder) <= 0 || !holder.value().canTrade(player)) return false;
        holder.value().doTrade(player);
        attachment.onTrade(holder);
        return true;
    }
}
