// Stand-in for GensokyoLegacy's IngredientEntry: an ingredient, how many, and an optional label.
package dev.xkmc.gensokyolegacy.content.rpg.core;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.Optional;

import net.minecraft.world.item.crafting.Ingredient;

public record IngredientEntry(Ingredient ingredient, int count, Optional<String> text) {

    /** {@code {"item"|"tag": id, "count": N, "text": "..."}}. */
    public static final Codec<IngredientEntry> CODEC = json -> {
        var ingredient = Ingredient.CODEC.decode(json);
        if (ingredient.result().isEmpty()) return DataResult.error(() -> ingredient.error().orElseThrow().message());
        var object = json.getAsJsonObject();
        int count = object.has("count") ? object.get("count").getAsInt() : 1;
        Optional<String> text = object.has("text") ? Optional.of(object.get("text").getAsString()) : Optional.empty();
        return DataResult.success(new IngredientEntry(ingredient.result().get(), count, text));
    };
}
