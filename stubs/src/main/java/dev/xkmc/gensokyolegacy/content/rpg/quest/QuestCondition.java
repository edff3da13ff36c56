// Stand-in for GensokyoLegacy's QuestCondition: a test on the player facing a character.
package dev.xkmc.gensokyolegacy.content.rpg.quest;

import dev.xkmc.gensokyolegacy.content.entity.youkai.YoukaiEntity;

import net.minecraft.server.level.ServerPlayer;

public interface QuestCondition<T extends QuestCondition<T>> {
    boolean test(ServerPlayer player, YoukaiEntity entity);
}
