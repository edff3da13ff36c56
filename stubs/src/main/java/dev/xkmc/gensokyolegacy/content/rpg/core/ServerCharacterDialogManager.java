// Stand-in for GensokyoLegacy's ServerCharacterDialogManager: a character's offers on a server.
package dev.xkmc.gensokyolegacy.content.rpg.core;

import dev.xkmc.gensokyolegacy.content.entity.youkai.YoukaiEntity;
import dev.xkmc.gensokyolegacy.content.rpg.trade.TradeOffer;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;

public class ServerCharacterDialogManager {
    private final ServerLevel level;
    private final EntityType<?> type;

    private ServerCharacterDialogManager(ServerLevel level, EntityType<?> type) {
        this.level = level;
        this.type = type;
    }

    public static ServerCharacterDialogManager get(ServerLevel level, EntityType<?> type) {
        return new ServerCharacterDialogManager(level, type);
    }

    /** The trade registry's offers of this character, in registry order. */
    public List<Holder<TradeOffer>> getTradeOffers(ServerPlayer player, YoukaiEntity entity) {
        return level.registryAccess().registry(CodecRegistry.TRADE.key()).stream()
                .flatMap(registry -> registry.holders())
                .filter(holder -> holder.value().character() == type)
                .<Holder<TradeOffer>>map(holder -> holder)
                .toList();
    }
}
