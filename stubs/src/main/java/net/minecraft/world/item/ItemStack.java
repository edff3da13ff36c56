// Stand-in for Minecraft's ItemStack: an item, a count and data components kept as JSON.
package net.minecraft.world.item;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.ItemLike;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null, 0, new JsonObject());

    /** {@code {"id": "...", "count": N, "components": {...}}}; component keys must be resource ids. */
    public static final Codec<ItemStack> CODEC = json -> {
        if (!json.isJsonObject() || !json.getAsJsonObject().has("id")) return DataResult.error(() -> "Not an item stack: " + json);
        JsonObject object = json.getAsJsonObject();
        ResourceLocation id = ResourceLocation.tryParse(object.get("id").getAsString());
        Item item = id == null ? null : BuiltInRegistries.ITEM.get(id);
        if (item == null || item == Items.AIR) return DataResult.error(() -> "Unknown item: " + object.get("id"));
        int count = object.has("count") ? object.get("count").getAsInt() : 1;
        if (count < 1 || count > 99) return DataResult.error(() -> "Item count out of range [1;99]: " + count);
        JsonElement components = object.has("components") ? object.get("components") : new JsonObject();
        if (!components.isJsonObject()) return DataResult.error(() -> "Components must be an object: " + components);
        // Only checks that each key parses as an id. Minecraft's codec rejects component types
        // that are not registered and decodes each value.
        for (String key : components.getAsJsonObject().keySet()) {
            if (ResourceLocation.tryParse(key) == null) return DataResult.error(() -> "Unknown data component type: " + key);
        }
        return DataResult.success(new ItemStack(item, count, components.getAsJsonObject().deepCopy()));
    };

    /** Count (0 for empty), then item id and components. */
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> OPTIONAL_STREAM_CODEC = StreamCodec.of(
            (buf, stack) -> {
                buf.writeVarInt(stack.getCount());
                if (stack.isEmpty()) return;
                buf.writeResourceLocation(BuiltInRegistries.ITEM.getKey(stack.getItem()));
                buf.writeUtf(stack.components.toString());
            },
            buf -> {
                int count = buf.readVarInt();
                if (count <= 0) return EMPTY;
                Item item = BuiltInRegistries.ITEM.get(buf.readResourceLocation());
                return new ItemStack(item, count, JsonParser.parseString(buf.readUtf()).getAsJsonObject());
            });

    private final Item item;
    private int count;
    private final JsonObject components;

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this(item.asItem(), count, new JsonObject());
    }

    private ItemStack(Item item, int count, JsonObject components) {
        this.item = item;
        this.count = count;
        this.components = components;
    }

    public boolean isEmpty() {
        return item == null || item == Items.AIR || count <= 0;
    }

    public Item getItem() { return isEmpty() ? Items.AIR : item; }

    public int getCount() { return isEmpty() ? 0 : count; }

    public void setCount(int count) { this.count = count; }

    public void grow(int amount) { setCount(count + amount); }

    public void shrink(int amount) { setCount(count - amount); }

    /**
     * Fixed at 64 for every item. In Minecraft the limit depends on the item, for example 16 or 1,
     * so merges in Inventory.add can overfill such stacks here.
     */
    public int getMaxStackSize() { return 64; }

    public ItemStack copy() { return copyWithCount(getCount()); }

    public ItemStack copyWithCount(int count) {
        return isEmpty() ? EMPTY : new ItemStack(item, count, components.deepCopy());
    }

    public boolean is(Item other) { return getItem() == other; }

    public boolean is(TagKey<Item> tag) { return BuiltInRegistries.ITEM.isInTag(tag, getItem()); }

    public static boolean matches(ItemStack a, ItemStack b) {
        if (a.isEmpty() || b.isEmpty()) return a.isEmpty() && b.isEmpty();
        return a.getCount() == b.getCount() && isSameItemSameComponents(a, b);
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        return a.getItem() == b.getItem() && a.components.equals(b.components);
    }

    /** The stack as saved data; an empty stack saves as an empty object. */
    public JsonElement saveOptional(RegistryAccess access) {
        JsonObject json = new JsonObject();
        if (isEmpty()) return json;
        json.addProperty("id", String.valueOf(BuiltInRegistries.ITEM.getKey(item)));
        json.addProperty("count", count);
        if (!components.isEmpty()) json.add("components", components.deepCopy());
        return json;
    }

    @Override
    public String toString() { return getCount() + " " + getItem(); }
}
