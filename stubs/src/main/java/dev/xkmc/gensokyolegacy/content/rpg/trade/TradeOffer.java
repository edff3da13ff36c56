// Stand-in for GensokyoLegacy's TradeOffer: what a character gives for which ingredients.
package dev.xkmc.gensokyolegacy.content.rpg.trade;

import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import dev.xkmc.gensokyolegacy.content.rpg.core.CodecRegistry;
import dev.xkmc.gensokyolegacy.content.rpg.core.IngredientEntry;
import dev.xkmc.gensokyolegacy.content.rpg.quest.QuestCondition;
import dev.xkmc.gensokyolegacy.init.GensokyoLegacy;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public record TradeOffer(EntityType<?> character, List<QuestCondition<?>> conditions, ItemStack result,
                         TradeRecurrence recurrence, List<IngredientEntry> ingredients) {

    /** The trade file JSON: character, conditions, ingredients, recurrence {maxStock, restockTime}, result. */
    public static final Codec<TradeOffer> CODEC = json -> {
        JsonObject object = json.getAsJsonObject();
        ResourceLocation characterId = ResourceLocation.tryParse(object.get("character").getAsString());
        EntityType<?> character = characterId == null ? null : BuiltInRegistries.ENTITY_TYPE.getOptional(characterId).orElse(null);
        if (character == null) return DataResult.error(() -> "Unknown character " + object.get("character"));
        var conditions = CodecRegistry.CONDITION.codec().listOf().decode(object.get("conditions"));
        var ingredients = IngredientEntry.CODEC.listOf().decode(object.get("ingredients"));
        var result = ItemStack.CODEC.decode(object.get("result"));
        for (var part : List.of(conditions, ingredients, result)) {
            if (part.error().isPresent()) return DataResult.error(() -> part.error().get().message());
        }
        JsonObject recurrence = object.getAsJsonObject("recurrence");
        return DataResult.success(new TradeOffer(character, conditions.result().orElseThrow(), result.result().orElseThrow(),
                new TradeRecurrence(recurrence.get("maxStock").getAsInt(), recurrence.get("restockTime").getAsInt()),
                ingredients.result().orElseThrow()));
    };

    public OfferKind kind() {
        if (result.is(GensokyoLegacy.CURRENCY)) return OfferKind.BUYING;
        for (IngredientEntry entry : ingredients) {
            for (ItemStack stack : entry.ingredient().getItems()) {
                if (stack.is(GensokyoLegacy.CURRENCY)) return OfferKind.TRADE;
            }
        }
        return OfferKind.PROCESSING;
    }

    /** The inventory holds every ingredient with its count. */
    public boolean canTrade(Player player) {
        for (IngredientEntry entry : ingredients) {
            int found = 0;
            for (ItemStack stack : player.getInventory().items) {
                if (entry.ingredient().test(stack)) found += stack.getCount();
            }
            if (found < entry.count()) return false;
        }
        return true;
    }

    /** Takes the ingredients and gives a copy of the result; does nothing when the player cannot pay. */
    public void doTrade(ServerPlayer player) {
        if (!canTrade(player)) return;
        for (IngredientEntry entry : ingredients) {
            int left = entry.count();
            for (ItemStack stack : player.getInventory().items) {
                if (left == 0) break;
                if (!entry.ingredient().test(stack)) continue;
                int taken = Math.min(left, stack.getCount());
                stack.shrink(taken);
                left -= taken;
            }
        }
        player.getInventory().add(result.copy());
    }
}
