/*
 * Mutable wrapper for one trade input that scripts can edit, converting to and from GL's
 * IngredientEntry. Null and empty text are both stored as null, so toEntry yields Optional.empty
 * for either.
 */
package top.dravivik.nitorijs.trade;

import dev.xkmc.gensokyolegacy.content.rpg.core.IngredientEntry;

import java.util.Optional;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

/**
 * Mutable view of one offer input: an {@link Ingredient}, a count and an optional text.
 */
public class OfferInputView {

    private Ingredient ingredient;
    private int count;
    private String text;

    public OfferInputView(Ingredient ingredient, int count, String text) {
        this.ingredient = ingredient;
        this.count = count;
        this.text = (text == null || text.isEmpty()) ? null : text;
    }

    public static OfferInputView fromEntry(IngredientEntry entry) {
        return new OfferInputView(entry.ingredient(), entry.count(), entry.text().orElse(null));
    }

    /** Representative stack for display — the first matching stack in the ingredient. */
    public ItemStack getItem() {
        var items = ingredient.getItems();
        // An ingredient that matches no items gives ItemStack.EMPTY instead of indexing an empty
        // array.
        return items.length == 0 ? ItemStack.EMPTY : items[0];
    }

    public Ingredient getIngredient() {
        return ingredient;
    }

    public void setIngredient(Object value) {
        var parsed = TradeSpecParser.ingredient(value);
        // Values the parser turns into Ingredient.EMPTY are ignored, so the previous ingredient
        // stays in place.
        if (parsed != Ingredient.EMPTY) {
            this.ingredient = parsed;
        }
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        // Clamps to at least one; setCount(0) or setCount(-5) both store 1.
        this.count = Math.max(1, count);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = (text == null || text.isEmpty()) ? null : text;
    }

    public IngredientEntry toEntry() {
        return new IngredientEntry(ingredient, count, Optional.ofNullable(text));
    }
}
