// Stand-in for Minecraft's Ingredient: a list of stacks or an item tag.
package net.minecraft.world.item.crafting;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

import org.jetbrains.annotations.Nullable;

public final class Ingredient implements Predicate<ItemStack> {
    public static final Ingredient EMPTY = new Ingredient(List.of(), null);

    /** {@code {"item": id}} or {@code {"tag": id}}. */
    public static final Codec<Ingredient> CODEC = json -> {
        if (!json.isJsonObject()) return DataResult.error(() -> "Not an ingredient: " + json);
        var object = json.getAsJsonObject();
        String key = object.has("tag") ? "tag" : object.has("item") ? "item" : null;
        ResourceLocation id = key == null ? null : ResourceLocation.tryParse(object.get(key).getAsString());
        if (id == null) return DataResult.error(() -> "Ingredient needs an 'item' or 'tag' id: " + json);
        if (key.equals("tag")) return DataResult.success(of(TagKey.create(Registries.ITEM, id)));
        Item item = BuiltInRegistries.ITEM.get(id);
        return item == null ? DataResult.error(() -> "Unknown item: " + id) : DataResult.success(of(item));
    };

    private final List<ItemStack> stacks;
    @Nullable
    private final TagKey<Item> tag;

    private Ingredient(List<ItemStack> stacks, @Nullable TagKey<Item> tag) {
        this.stacks = stacks;
        this.tag = tag;
    }

    public static Ingredient of(ItemLike... items) {
        return of(Arrays.stream(items).map(ItemStack::new).toArray(ItemStack[]::new));
    }

    public static Ingredient of(ItemStack... stacks) {
        var list = Arrays.stream(stacks).filter(s -> !s.isEmpty()).map(ItemStack::copy).toList();
        return list.isEmpty() ? EMPTY : new Ingredient(list, null);
    }

    public static Ingredient of(TagKey<Item> tag) {
        return new Ingredient(List.of(), tag);
    }

    public ItemStack[] getItems() {
        if (tag != null) {
            return BuiltInRegistries.ITEM.getTag(tag).stream().map(ItemStack::new).toArray(ItemStack[]::new);
        }
        return stacks.stream().map(ItemStack::copy).toArray(ItemStack[]::new);
    }

    public boolean isEmpty() { return getItems().length == 0; }

    @Override
    public boolean test(ItemStack stack) {
        if (stack.isEmpty()) return false;
        if (tag != null) return stack.is(tag);
        return stacks.stream().anyMatch(s -> s.getItem() == stack.getItem());
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Ingredient other) || !Objects.equals(tag, other.tag) || stacks.size() != other.stacks.size()) return false;
        for (int i = 0; i < stacks.size(); i++) {
            if (!ItemStack.matches(stacks.get(i), other.stacks.get(i))) return false;
        }
        return true;
    }

    @Override
    public int hashCode() { return Objects.hash(tag, stacks.stream().map(ItemStack::getItem).toList()); }

    @Override
    public String toString() { return tag != null ? "#" + tag.location() : stacks.toString(); }
}
