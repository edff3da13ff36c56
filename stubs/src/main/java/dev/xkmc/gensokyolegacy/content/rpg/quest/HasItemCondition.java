// Stand-in for a GensokyoLegacy condition type: passes while the player carries the item.
package dev.xkmc.gensokyolegacy.content.rpg.quest;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import dev.xkmc.gensokyolegacy.content.entity.youkai.YoukaiEntity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;

/** {@code {"type": "gensokyolegacy:has_item", "item": id}}. */
public record HasItemCondition(Item item) implements QuestCondition<HasItemCondition> {

    public static final Codec<HasItemCondition> CODEC = json -> {
        var raw = json.getAsJsonObject().get("item");
        ResourceLocation id = raw == null ? null : ResourceLocation.tryParse(raw.getAsString());
        Item item = id == null ? null : BuiltInRegistries.ITEM.get(id);
        return item == null ? DataResult.error(() -> "Unknown item in condition: " + json) : DataResult.success(new HasItemCondition(item));
    };

    @Override
    public boolean test(ServerPlayer player, YoukaiEntity entity) {
        return player.getInventory().items.stream().anyMatch(stack -> stack.is(item));
    }
}
