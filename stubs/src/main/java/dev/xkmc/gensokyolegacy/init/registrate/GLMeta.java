// Stand-in for GensokyoLegacy's GLMeta: its player attachment and data maps.
package dev.xkmc.gensokyolegacy.init.registrate;

import dev.xkmc.gensokyolegacy.content.rpg.trade.TradeAttachment;
import dev.xkmc.l2core.init.reg.simple.DataMapReg;
import dev.xkmc.l2core.init.reg.simple.PlayerAttachment;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;

public final class GLMeta {
    public static final PlayerAttachment<TradeAttachment> TRADE = new PlayerAttachment<>(TradeAttachment::new);
    public static final DataMapReg<Item> GIFT_DATA = new DataMapReg<>(Registries.ITEM,
            ResourceLocation.fromNamespaceAndPath("gensokyolegacy", "gift_data"));
    public static final DataMapReg<EntityType<?>> DIALOG_DATA = new DataMapReg<>(Registries.ENTITY_TYPE,
            ResourceLocation.fromNamespaceAndPath("gensokyolegacy", "default_dialog"));

    private GLMeta() {
    }
}
