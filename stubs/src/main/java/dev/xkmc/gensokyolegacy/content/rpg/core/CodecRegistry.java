// Stand-in for GensokyoLegacy's CodecRegistry: the trade data pack registry and the condition types.
package dev.xkmc.gensokyolegacy.content.rpg.core;

import dev.xkmc.gensokyolegacy.content.rpg.quest.HasItemCondition;
import dev.xkmc.gensokyolegacy.content.rpg.quest.QuestCondition;
import dev.xkmc.gensokyolegacy.content.rpg.trade.TradeOffer;
import dev.xkmc.l2core.init.reg.datapack.DatapackReg;
import dev.xkmc.l2core.init.reg.simple.CodecReg;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class CodecRegistry {
    public static final DatapackReg<TradeOffer> TRADE = new DatapackReg<>(
            ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("gensokyolegacy", "trade")), TradeOffer.CODEC);

    public static final CodecReg<QuestCondition<?>> CONDITION = new CodecReg<>();

    static {
        CONDITION.register(ResourceLocation.fromNamespaceAndPath("gensokyolegacy", "has_item"), HasItemCondition.CODEC);
    }

    private CodecRegistry() {
    }
}
