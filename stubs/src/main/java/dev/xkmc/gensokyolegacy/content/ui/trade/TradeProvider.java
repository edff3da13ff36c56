// Stand-in for GensokyoLegacy's TradeProvider: opens a character's trade screen for a player.
package dev.xkmc.gensokyolegacy.content.ui.trade;

import dev.xkmc.gensokyolegacy.content.entity.youkai.YoukaiEntity;
import dev.xkmc.gensokyolegacy.content.rpg.core.ServerCharacterDialogManager;

import net.minecraft.server.level.ServerPlayer;

public record TradeProvider(ServerPlayer sp, YoukaiEntity ch) {

    public static void open(ServerPlayer sp, YoukaiEntity ch) {
        new TradeProvider(sp, ch).open();
    }

    public void open() {
        var offers = ServerCharacterDialogManager.get(sp.serverLevel(), ch.getType()).getTradeOffers(sp, ch);
        // Setting the field alone sends the client nothing, unlike Minecraft's openMenu.
        sp.containerMenu = new TradeMenu(sp, offers);
    }
}
