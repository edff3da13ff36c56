/*
 * Turns loose script values into item stacks, trade inputs, ints and JSON elements. Each entry
 * point first strips Rhino wrappers through unwrap and then branches on the Java type. stack
 * handles ready stacks, item-likes, id strings with an optional "N x" prefix or "x N" suffix, and
 * maps through stackOfMap. input builds an OfferInputView from maps, count strings or plain values
 * via ingredientOf and tagIngredient. Values that cannot be resolved come back as ItemStack.EMPTY,
 * Ingredient.EMPTY or null so callers can skip them, and json converts maps, iterables and arrays
 * recursively for codec parsing.
 */
package top.dravivik.nitorijs.trade;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;

import dev.latvian.mods.rhino.Wrapper;

import java.util.Map;
import java.util.regex.Pattern;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.ItemLike;

import top.dravivik.nitorijs.NitoriJS;

/**
 * Parses loose JS values into item stacks, ingredients and JSON elements
 * for trade specs: inputs carry a count and an optional {@code text} label.
 */
public final class TradeSpecParser {
    /**
     * Matches "3x minecraft:apple" or "3 X minecraft:apple" with a space needed after the x; group
     * 1 is the count and group 2 the rest.
     */
    private static final Pattern COUNT_PREFIX = Pattern.compile("^\\s*(\\d+)\\s*[xX]\\s+(.+)$");
    /**
     * Matches "minecraft:apple x3" with a space needed before the x; the lazy group with the end
     * anchor makes "a x b x 2" split into "a x b" and count 2.
     */
    private static final Pattern COUNT_SUFFIX = Pattern.compile("^(.+?)\\s+[xX]\\s*(\\d+)\\s*$");

    private TradeSpecParser() {}

    /** Item stack from an id string, map, {@link ItemStack} or item-like. */
    public static ItemStack stack(Object raw) {
        raw = unwrap(raw);
        if (raw == null) return ItemStack.EMPTY;
        // A given ItemStack is returned as is, without a copy.
        if (raw instanceof ItemStack stack) return stack;
        if (raw instanceof ItemLike itemLike) {
            return itemLike.asItem() == Items.AIR ? ItemStack.EMPTY : new ItemStack(itemLike);
        }
        if (raw instanceof CharSequence cs) {
            var id = cs.toString().trim();
            var matcher = COUNT_PREFIX.matcher(id);
            // The prefix form is tried before the suffix form, so "2x minecraft:diamond" resolves
            // minecraft:diamond by recursion and then sets its count to 2.
            if (matcher.matches()) {
                var stack = stack(matcher.group(2));
                return stack.isEmpty() ? ItemStack.EMPTY : stack.copyWithCount(Integer.parseInt(matcher.group(1)));
            }
            matcher = COUNT_SUFFIX.matcher(id);
            if (matcher.matches()) {
                var stack = stack(matcher.group(1));
                return stack.isEmpty() ? ItemStack.EMPTY : stack.copyWithCount(Integer.parseInt(matcher.group(2)));
            }
            return stackOfId(id);
        }
        if (raw instanceof Map<?, ?> map) return stackOfMap(map);
        return ItemStack.EMPTY;
    }

    /** Ingredient from an input-shaped spec (map with tag/item/ingredient, count-string, or item id). */
    public static Ingredient ingredient(Object raw) {
        // Only the ingredient is kept; the count and text label of the parsed input are dropped.
        var input = input(raw);
        return input == null ? Ingredient.EMPTY : input.getIngredient();
    }

    /** Build a trade input carrying its count and optional text label. */
    public static OfferInputView input(Object raw) {
        raw = unwrap(raw);
        if (raw == null) return null;

        int count = 1;
        String text = null;
        Ingredient ingredient;
        if (raw instanceof Map<?, ?> map) {
            // A "tag" key wins over the others; otherwise the first present of item, ingredient
            // and value is used, and a map with none of them is parsed whole as vanilla Ingredient
            // JSON, staying EMPTY if the codec fails.
            if (map.containsKey("tag")) {
                ingredient = tagIngredient(String.valueOf(unwrap(map.get("tag"))));
            } else {
                Object value = map.containsKey("item") ? map.get("item")
                        : map.containsKey("ingredient") ? map.get("ingredient")
                        : map.containsKey("value") ? map.get("value")
                        : null;
                if (value != null) ingredient = ingredientOf(value);
                else {
                    ingredient = Ingredient.EMPTY;
                    DataResult<Ingredient> parsed = Ingredient.CODEC.parse(JsonOps.INSTANCE, json(map));
                    if (parsed.result().isPresent()) {
                        ingredient = parsed.result().get();
                    }
                }
            }
            // "count" is preferred over "Count" and the result is clamped to at least 1; a
            // non-numeric count falls back to 1.
            count = Math.max(1, intValue(firstValue(map, "count", "Count"), 1));
            Object t = map.get("text");
            if (t != null) text = t.toString();
        } else if (raw instanceof CharSequence cs) {
            var id = cs.toString().trim();
            var matcher = COUNT_PREFIX.matcher(id);
            // Counts in a string are taken as written, without the at-least-1 clamp the map form
            // applies.
            if (matcher.matches()) {
                count = Integer.parseInt(matcher.group(1));
                id = matcher.group(2);
            } else {
                matcher = COUNT_SUFFIX.matcher(id);
                if (matcher.matches()) {
                    id = matcher.group(1);
                    count = Integer.parseInt(matcher.group(2));
                }
            }
            ingredient = ingredientOf(id);
        } else {
            ingredient = ingredientOf(raw);
        }

        // An empty ingredient yields null instead of an input, which is the signal callers use to
        // skip the entry.
        if (ingredient == Ingredient.EMPTY || ingredient.isEmpty()) return null;
        return new OfferInputView(ingredient, count, text);
    }

    /**
     * Numbers are truncated by intValue, so 2.9 gives 2; strings are trimmed and parsed, so " 12 "
     * gives 12 and "abc" the fallback, as do null and any other type.
     */
    public static int intValue(Object raw, int fallback) {
        if (raw instanceof Number number) return number.intValue();
        if (raw instanceof CharSequence cs) {
            try {
                return Integer.parseInt(cs.toString().trim());
            } catch (NumberFormatException ignored) {
                return fallback;
            }
        }
        return fallback;
    }

    /** Convert a Rhino object to a JSON element for codec parsing (e.g. quest conditions). */
    public static JsonElement json(Object raw) {
        raw = unwrap(raw);
        if (raw == null) return JsonNull.INSTANCE;
        if (raw instanceof JsonElement element) return element;
        if (raw instanceof CharSequence cs) return new JsonPrimitive(cs.toString());
        if (raw instanceof Boolean b) return new JsonPrimitive(b);
        if (raw instanceof Number n) return new JsonPrimitive(n);
        if (raw instanceof Character c) return new JsonPrimitive(c);
        // Map is tested before Iterable, so an object that is both becomes a JSON object; map keys
        // are unwrapped and turned into strings.
        if (raw instanceof Map<?, ?> map) {
            var object = new JsonObject();
            for (var entry : map.entrySet()) {
                object.add(String.valueOf(unwrap(entry.getKey())), json(entry.getValue()));
            }
            return object;
        }
        if (raw instanceof Iterable<?> iterable) {
            var array = new JsonArray();
            for (var element : iterable) array.add(json(element));
            return array;
        }
        if (raw instanceof Object[] array) {
            var jsonArray = new JsonArray();
            for (var element : array) jsonArray.add(json(element));
            return jsonArray;
        }
        // Any other type becomes a string primitive of its toString.
        return new JsonPrimitive(raw.toString());
    }

    private static ItemStack stackOfId(String id) {
        // An empty string, "-", "air" and "minecraft:air" all mean no item; an unparsable or
        // unregistered id also gives EMPTY, and a found item comes as its default instance.
        if (id.isEmpty() || id.equals("-") || id.equals("air") || id.equals("minecraft:air")) return ItemStack.EMPTY;
        var resourceId = ResourceLocation.tryParse(id);
        if (resourceId == null) return ItemStack.EMPTY;
        return BuiltInRegistries.ITEM.getOptional(resourceId).map(Item::getDefaultInstance).orElse(ItemStack.EMPTY);
    }

    private static ItemStack stackOfMap(Map<?, ?> map) {
        // The keys item, id and value are tried in that order, and the value may itself be any
        // form that stack accepts.
        var itemValue = firstValue(map, "item", "id", "value");
        if (itemValue == null) return ItemStack.EMPTY;
        var base = stack(itemValue);
        if (base.isEmpty()) return ItemStack.EMPTY;
        var count = Math.max(1, intValue(firstValue(map, "count", "Count"), 1));
        var components = map.containsKey("components") ? json(map.get("components")) : null;
        if (components == null) {
            // Old "tag" or "nbt" data only triggers a warning and is otherwise ignored.
            if (map.containsKey("tag") || map.containsKey("nbt")) {
                NitoriJS.LOGGER.warn("NitoriJS: item NBT ('tag'/'nbt') is no longer supported in 1.21.1 trade specs, use 'components' or Item.of(...)");
            }
            return base.copyWithCount(count);
        }
        // The full stack is rebuilt as codec JSON, for example
        // {"id":"minecraft:diamond","count":3,"components":{...}}; if the codec rejects it, the
        // error is logged and the plain stack with its count is returned without components.
        var json = new JsonObject();
        json.addProperty("id", BuiltInRegistries.ITEM.getKey(base.getItem()).toString());
        json.addProperty("count", count);
        json.add("components", components);
        DataResult<ItemStack> parsed = ItemStack.CODEC.parse(JsonOps.INSTANCE, json);
        if (parsed.result().isPresent()) {
            return parsed.result().get();
        }
        NitoriJS.LOGGER.warn("NitoriJS: could not parse 'components' for '{}': {}", base.getItem(),
                parsed.error().map(Object::toString).orElse("?"));
        return base.copyWithCount(count);
    }

    private static Ingredient ingredientOf(Object raw) {
        raw = unwrap(raw);
        if (raw == null) return Ingredient.EMPTY;
        // An Ingredient is passed through unchanged, and an empty ItemStack or an air item-like
        // becomes EMPTY.
        if (raw instanceof Ingredient ingredient) return ingredient;
        if (raw instanceof ItemStack stack) {
            return stack.isEmpty() ? Ingredient.EMPTY : Ingredient.of(stack);
        }
        if (raw instanceof ItemLike itemLike) {
            return itemLike.asItem() == Items.AIR ? Ingredient.EMPTY : Ingredient.of(itemLike);
        }
        if (raw instanceof CharSequence cs) {
            var id = cs.toString().trim();
            if (id.isEmpty() || id.equals("-") || id.equals("air") || id.equals("minecraft:air")) return Ingredient.EMPTY;
            // A leading "#" sends the string to tagIngredient; other strings must name a
            // registered item.
            if (id.startsWith("#")) return tagIngredient(id);
            var resourceId = ResourceLocation.tryParse(id);
            if (resourceId == null) return Ingredient.EMPTY;
            return BuiltInRegistries.ITEM.getOptional(resourceId).map(Ingredient::of).orElse(Ingredient.EMPTY);
        }
        return Ingredient.EMPTY;
    }

    private static Ingredient tagIngredient(String id) {
        if (id == null) return Ingredient.EMPTY;
        var raw = id.trim();
        // The "#" is optional here, since the map "tag" key may give the id without it;
        // TagKey.create does not check that the tag exists or has entries.
        if (raw.startsWith("#")) raw = raw.substring(1);
        if (raw.isEmpty()) return Ingredient.EMPTY;
        var resourceId = ResourceLocation.tryParse(raw);
        if (resourceId == null) return Ingredient.EMPTY;
        return Ingredient.of(TagKey.create(Registries.ITEM, resourceId));
    }

    private static Object firstValue(Map<?, ?> map, String... keys) {
        for (var key : keys) {
            // Presence of a key decides, not its value, so {count: null} stops the search and
            // returns null rather than trying "Count".
            if (map.containsKey(key)) return map.get(key);
        }
        return null;
    }

    /** Unwrap Rhino's boxed Java objects back to raw Java values for instanceof checks. */
    private static Object unwrap(Object raw) {
        var current = raw;
        while (current instanceof Wrapper wrapper) current = wrapper.unwrap();
        return current;
    }
}
