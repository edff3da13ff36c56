/*
 * Validates values that scripts pass in as Gson elements and turns them into fresh Gson trees for
 * the data emitter. Every check reports through fail, which logs the prefixed message and returns
 * the exception for the caller to throw. The message goes to the KubeJS server console when one
 * exists, otherwise to the mod logger. Resource ids go through rl, and the entity, item, block and
 * mob-effect checks build on it. The field accessors read typed values from a JsonObject, with
 * defaults or required-field errors. itemStackElement, ingredientElement and conditionArray
 * combine these pieces into normalized stack, ingredient and condition JSON.
 */
package top.dravivik.nitorijs.api.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import dev.latvian.mods.kubejs.generator.KubeDataGenerator;
import dev.latvian.mods.kubejs.script.ConsoleJS;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

import top.dravivik.nitorijs.NitoriJS;

/**
 * Small helpers for validating script values (JS objects, arrays, strings and numbers
 * handed over as Gson elements) and copying them into detached Gson structures for the
 * static data emitter.
 *
 * <p>Copies contain only {@code JsonObject}, {@code JsonArray}, {@code JsonPrimitive} and
 * {@code JsonNull}; whole-valued numbers are re-wrapped as plain integral numbers.
 *
 * <p>All validation failures raise {@link IllegalArgumentException} with a
 * "[NitoriJS] GLData: " prefix and are also logged to the console.
 */
final class ScriptJson {

    /**
     * Prefix put before every message from fail and warn, so the exception text matches the logged
     * line.
     */
    static final String TAG = "[NitoriJS] GLData: ";

    private ScriptJson() {
    }

    // ------------------------------------------------------------------
    // Errors / logging
    // ------------------------------------------------------------------

    /** Wraps {@code msg} into an {@link IllegalArgumentException} and logs it to the console. */
    static RuntimeException fail(final String msg) {
        // fail returns the exception rather than throwing it, so callers write "throw fail(..)"
        // and the compiler sees that the branch ends.
        final String full = TAG + msg;
        // ConsoleJS.SERVER is checked for null; when it is absent the mod logger takes the
        // message, so it is still recorded.
        final ConsoleJS console = ConsoleJS.SERVER;
        if (console != null) {
            console.error(full);
        } else {
            NitoriJS.LOGGER.error(full);
        }
        return new IllegalArgumentException(full);
    }

    /** Logs a warning to the console (the generator keeps running). */
    static void warn(final String msg) {
        // Same routing as fail, but nothing is thrown.
        final String full = TAG + msg;
        final ConsoleJS console = ConsoleJS.SERVER;
        if (console != null) {
            console.warn(full);
        } else {
            NitoriJS.LOGGER.warn(full);
        }
    }

    /**
     * Unlike fail and warn, no prefix is added and only the mod logger is used; msg is the
     * logger's format string and args fill its placeholders.
     */
    static void debug(final String msg, final Object... args) {
        NitoriJS.LOGGER.debug(msg, args);
    }

    // ------------------------------------------------------------------
    // Resource locations / registry validation
    // ------------------------------------------------------------------

    /** Parses a (possibly bare) resource location, raising a clear error on malformed input. */
    static ResourceLocation rl(final String raw, final String what) {
        if (raw == null) {
            throw fail(what + " is missing");
        }
        // Surrounding whitespace is dropped before checking, though the error text below quotes
        // the raw input.
        String s = raw.trim();
        if (s.isEmpty()) {
            throw fail(what + " is empty");
        }
        // A bare path such as "coal" gets DataFiles.DEFAULT_NAMESPACE and a colon prepended; any
        // string that already contains a colon is left for tryParse to judge.
        if (s.indexOf(':') < 0) {
            s = DataFiles.DEFAULT_NAMESPACE + ":" + s;
        }
        // tryParse returns null instead of throwing on bad input, and that null becomes the
        // descriptive error below.
        final ResourceLocation id = ResourceLocation.tryParse(s);
        if (id == null) {
            throw fail(what + " is not a valid resource id: '" + raw
                + "' (expected 'namespace:path', lowercase, characters [a-z0-9/._-])");
        }
        return id;
    }

    /** Resolves an entity-type id and refuses anything the registry does not know. */
    static ResourceLocation entity(final String raw, final String what) {
        final ResourceLocation id = rl(raw, what);
        // Each registry check runs after rl, so a malformed id gets the shape error and only a
        // well-formed but unregistered id reaches this message.
        if (!BuiltInRegistries.ENTITY_TYPE.containsKey(id)) {
            throw fail(what + ": unknown entity type '" + id + "'");
        }
        return id;
    }

    /** Resolves an item id and refuses anything the registry does not know. */
    static ResourceLocation item(final String raw, final String what) {
        final ResourceLocation id = rl(raw, what);
        if (!BuiltInRegistries.ITEM.containsKey(id)) {
            throw fail(what + ": unknown item '" + id + "'");
        }
        return id;
    }

    /** Resolves a block id and refuses anything the registry does not know. */
    static ResourceLocation block(final String raw, final String what) {
        final ResourceLocation id = rl(raw, what);
        if (!BuiltInRegistries.BLOCK.containsKey(id)) {
            throw fail(what + ": unknown block '" + id + "'");
        }
        return id;
    }

    /** Resolves a mob-effect id and refuses anything the registry does not know. */
    static ResourceLocation mobEffect(final String raw, final String what) {
        final ResourceLocation id = rl(raw, what);
        if (!BuiltInRegistries.MOB_EFFECT.containsKey(id)) {
            throw fail(what + ": unknown mob effect '" + id + "'");
        }
        return id;
    }

    // ------------------------------------------------------------------
    // Deep copies into detached Gson structures
    // ------------------------------------------------------------------

    /** Copies a {@code JsonElement}; the element must be a JS/JSON object. */
    static JsonObject object(final JsonElement element, final String what) {
        // Null and JSON null both count as absent. The result is always a new tree, so later edits
        // never reach the script's value.
        if (element == null || element.isJsonNull()) {
            throw fail(what + " must not be null");
        }
        if (!element.isJsonObject()) {
            throw fail(what + " must be a JS/JSON object, got " + typeOf(element));
        }
        return copy(element.getAsJsonObject());
    }

    /** Like {@link #object} but reports a missing value as "is missing". */
    static JsonObject requiredObject(final JsonElement element, final String what) {
        // Checked here first only to pick the "is missing" wording; object would otherwise report
        // "must not be null".
        if (element == null || element.isJsonNull()) {
            throw fail(what + " is missing");
        }
        return object(element, what);
    }

    /** Copies a {@code JsonElement}; the element must be a JS/JSON array. */
    static JsonArray array(final JsonElement element, final String what) {
        if (element == null || element.isJsonNull()) {
            throw fail(what + " is missing");
        }
        if (!element.isJsonArray()) {
            throw fail(what + " must be a JS/JSON array, got " + typeOf(element));
        }
        return copy(element.getAsJsonArray());
    }

    /** Deep-copies an already-mutable {@link JsonObject}. */
    static JsonObject copy(final JsonObject object) {
        final JsonObject ans = new JsonObject();
        // Each value is copied recursively, so nested objects and arrays are fresh as well.
        for (final Map.Entry<String, JsonElement> entry : object.entrySet()) {
            ans.add(entry.getKey(), copy(entry.getValue()));
        }
        return ans;
    }

    /** Deep-copies an already-mutable {@link JsonArray}. */
    static JsonArray copy(final JsonArray array) {
        // The size is only a capacity hint; the new array starts empty.
        final JsonArray ans = new JsonArray(array.size());
        for (final JsonElement element : array) {
            ans.add(copy(element));
        }
        return ans;
    }

    /** Deep-copies any value (leaves included) into pure Gson leaves. */
    static JsonElement copy(final JsonElement element) {
        // A Java null inside the tree becomes JsonNull.INSTANCE, so the copy never holds a null
        // reference.
        if (element == null || element.isJsonNull()) {
            return JsonNull.INSTANCE;
        }
        if (element.isJsonObject()) {
            return copy(element.getAsJsonObject());
        }
        if (element.isJsonArray()) {
            return copy(element.getAsJsonArray());
        }
        // Anything that is not null, an object or an array is a primitive here. String and boolean
        // primitives are reused as they are, and numbers are rewrapped.
        final JsonPrimitive primitive = element.getAsJsonPrimitive();
        return primitive.isNumber() ? number(primitive.getAsNumber()) : primitive;
    }

    /** Re-wraps a number so that whole values within 2^53 serialise as integral JSON numbers. */
    static JsonPrimitive number(final Number number) {
        // Integral boxed types already serialize without a fraction, so they pass straight
        // through.
        if (number instanceof Integer || number instanceof Long
            || number instanceof Short || number instanceof Byte) {
            return new JsonPrimitive(number);
        }
        final double value = number.doubleValue();
        // NaN, infinities, fractional values and magnitudes above 2^53 keep their original form.
        // For example, 3.0 becomes 3, while 2.5 and 1e16 stay as given. Up to 2^53, the cast to
        // long below is exact for whole doubles.
        if (Double.isNaN(value) || Double.isInfinite(value)
            || value != Math.rint(value) || Math.abs(value) > 9.007199254740992E15) {
            return new JsonPrimitive(number);
        }
        return new JsonPrimitive((long) value);
    }

    // ------------------------------------------------------------------
    // Field accessors
    // ------------------------------------------------------------------

    static String optString(final JsonObject object, final String key) {
        final JsonElement element = object.get(key);
        // A missing key and an explicit null both give null, so callers cannot tell them apart; a
        // number or boolean fails rather than being converted.
        if (element == null || element.isJsonNull()) {
            return null;
        }
        if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()) {
            return element.getAsString();
        }
        throw fail("'" + key + "' must be a string");
    }

    static String requireString(final JsonObject object, final String key, final String what) {
        // Delegates to optString, so a non-string value fails with the type message before the
        // missing check is reached.
        final String value = optString(object, key);
        if (value == null) {
            throw fail(what + " is missing required string '" + key + "'");
        }
        return value;
    }

    static int optInt(final JsonObject object, final String key, final int def) {
        final JsonElement element = object.get(key);
        // Only absence uses def; a value that is present must pass asInt.
        if (element == null || element.isJsonNull()) {
            return def;
        }
        return asInt(element, key);
    }

    static int requireInt(final JsonObject object, final String key, final String what) {
        final JsonElement element = object.get(key);
        if (element == null || element.isJsonNull()) {
            throw fail(what + " is missing required number '" + key + "'");
        }
        return asInt(element, key);
    }

    static int asInt(final JsonElement element, final String key) {
        if (!element.isJsonPrimitive() || !element.getAsJsonPrimitive().isNumber()) {
            throw fail("'" + key + "' must be a whole number");
        }
        // The number is read as a double, so any numeric form is accepted if it is whole. For
        // example, 2.0 gives 2, 2.5 fails the whole-number check, and 3e9 fails the range check.
        final double value = element.getAsDouble();
        if (value != Math.rint(value)) {
            throw fail("'" + key + "' must be a whole number, got " + value);
        }
        if (value < Integer.MIN_VALUE || value > Integer.MAX_VALUE) {
            throw fail("'" + key + "' is out of integer range: " + value);
        }
        return (int) value;
    }

    static double optDouble(final JsonObject object, final String key, final double def) {
        final JsonElement element = object.get(key);
        if (element == null || element.isJsonNull()) {
            return def;
        }
        // Unlike the int accessors, fractional values are accepted and no range is checked.
        if (!element.isJsonPrimitive() || !element.getAsJsonPrimitive().isNumber()) {
            throw fail("'" + key + "' must be a number");
        }
        return element.getAsDouble();
    }

    static boolean optBool(final JsonObject object, final String key, final boolean def) {
        final JsonElement element = object.get(key);
        if (element == null || element.isJsonNull()) {
            return def;
        }
        // Strings such as "true" are rejected; only JSON booleans pass.
        if (!element.isJsonPrimitive() || !element.getAsJsonPrimitive().isBoolean()) {
            throw fail("'" + key + "' must be a boolean");
        }
        return element.getAsBoolean();
    }

    static JsonObject optObject(final JsonObject object, final String key, final JsonObject def) {
        final JsonElement element = object.get(key);
        if (element == null || element.isJsonNull()) {
            return def;
        }
        if (!element.isJsonObject()) {
            throw fail("'" + key + "' must be an object");
        }
        // The nested object itself is returned, not a copy, so callers that keep it share it with
        // the input.
        return element.getAsJsonObject();
    }

    static JsonObject requireObject(final JsonObject object, final String key, final String what) {
        // With null as the default, both absence and explicit null come back as null here.
        final JsonObject value = optObject(object, key, null);
        if (value == null) {
            throw fail(what + " is missing required object '" + key + "'");
        }
        return value;
    }

    static JsonArray optArray(final JsonObject object, final String key) {
        final JsonElement element = object.get(key);
        if (element == null || element.isJsonNull()) {
            return null;
        }
        if (!element.isJsonArray()) {
            throw fail("'" + key + "' must be an array");
        }
        // Returned without copying, like optObject.
        return element.getAsJsonArray();
    }

    static JsonArray requireArray(final JsonObject object, final String key, final String what) {
        final JsonArray value = optArray(object, key);
        if (value == null) {
            throw fail(what + " is missing required array '" + key + "'");
        }
        return value;
    }

    // ------------------------------------------------------------------
    // Static 1.21.1 brick JSON
    // ------------------------------------------------------------------

    /**
     * Builds a 1.21.1 {@code stack} level JSON ({@code {"id":..,"count":N[,"components":{..}]}}).
     *
     * <p>Accepts either an item string (optionally with an {@code "Nx item"} prefix or an
     * {@code "item xN"} suffix) or an object from {@code Item.of(..)}. Legacy
     * {@code tag} NBT without {@code components} is rejected with a hint.
     */
    static JsonObject itemStackElement(final JsonElement element, final String what) {
        if (element == null || element.isJsonNull()) {
            throw fail(what + ": item is missing");
        }
        // Strings take a separate path through parseCount and never carry components.
        if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()) {
            return itemStackFromString(element.getAsString(), what);
        }
        if (!element.isJsonObject()) {
            throw fail(what + ": must be an item string or an item object");
        }
        final JsonObject object = element.getAsJsonObject();
        // Only 'tag' without 'components' is refused; an object with both passes, and its 'tag' is
        // not copied into the result.
        if (object.has("tag") && !object.has("components")) {
            throw fail(what + ": 1.21.1 replaced item NBT ('tag') with data components; "
                + "pass an Item.of(...) stack or a 'components' object instead");
        }
        // 'id' wins over 'item' when it is a string. A non-string 'id' fails in optString rather
        // than falling back.
        String rawId = optString(object, "id");
        if (rawId == null) {
            rawId = optString(object, "item");
        }
        if (rawId == null) {
            throw fail(what + ": item object needs an 'id' or 'item' field");
        }
        final ResourceLocation id = item(rawId, what);
        // The inner optInt for "Count" is evaluated before the outer call, so a malformed "Count"
        // fails even when "count" is valid. Otherwise "count" wins, and the default is 1.
        final int count = optInt(object, "count", optInt(object, "Count", 1));
        // Both bounds are inclusive: 0, negatives and 100 fail.
        if (count < 1 || count > 99) {
            throw fail(what + ": item count must be between 1 and 99, got " + count);
        }

        final JsonObject ans = new JsonObject();
        ans.addProperty("id", id.toString());
        ans.addProperty("count", count);
        // Components are deep-copied as given; only the fact that they form an object is checked,
        // not their keys or values.
        final JsonElement components = object.get("components");
        if (components != null && !components.isJsonNull()) {
            if (!components.isJsonObject()) {
                throw fail(what + ": 'components' must be an object");
            }
            ans.add("components", copy(components));
        }
        return ans;
    }

    /** See {@link #itemStackElement(JsonElement, String)}; strings parse {@code "Nx item"} / {@code "item xN"}. */
    private static JsonObject itemStackFromString(final String raw, final String what) {
        final ParsedCount parsed = parseCount(raw, what);
        // parseCount already refuses counts below 1, so only the upper bound is checked here, and
        // it is checked before the id is resolved.
        if (parsed.count > 99) {
            throw fail(what + ": item count must be between 1 and 99, got " + parsed.count);
        }
        final ResourceLocation id = item(parsed.value, what);
        final JsonObject ans = new JsonObject();
        ans.addProperty("id", id.toString());
        ans.addProperty("count", parsed.count);
        return ans;
    }

    /**
     * Builds a 1.21.1 {@code simple} ingredient-with-count JSON
     * ({@code {"item":..,"count":N}} or {@code {"tag":..,"count":N}}).
     *
     * <p>Accepts {@code Ingredient.of(..)}-style objects and strings. An {@code items} list,
     * a custom {@code type} or {@code components} are rejected rather than silently dropped.
     * An {@code "Nx id"} / {@code "#tag xN"} string prefix or suffix becomes the count.
     */
    static JsonObject ingredientElement(final JsonElement element, final String what) {
        if (element == null || element.isJsonNull()) {
            throw fail(what + ": ingredient is missing");
        }
        if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()) {
            return ingredientFromString(element.getAsString(), what);
        }
        if (!element.isJsonObject()) {
            throw fail(what + ": ingredient must be an item/tag string or an object");
        }
        final JsonObject object = element.getAsJsonObject();
        // These three keys are checked before any field is read, so an object that uses one of
        // them fails even if it also has a valid item or tag.
        if (object.has("type")) {
            throw fail(what + ": custom ingredient types are not supported by the static emitter; "
                + "use an 'item' or 'tag' id");
        }
        if (object.has("items")) {
            throw fail(what + ": 1.21.1 ingredient JSON cannot express an 'items' list; "
                + "use a single 'item', a 'tag', or separate trade inputs");
        }
        if (object.has("components")) {
            throw fail(what + ": static ingredient entries cannot carry item components; "
                + "use an item or tag id");
        }
        // Same "count" then "Count" fallback as for stacks, but ingredients have no upper bound.
        final int count = optInt(object, "count", optInt(object, "Count", 1));
        if (count < 1) {
            throw fail(what + ": ingredient count must be at least 1, got " + count);
        }
        // An optional "text" string is copied to the output after the count; a non-string value
        // fails.
        final String text = optString(object, "text");
        final JsonObject ans = new JsonObject();
        final JsonElement tag = object.get("tag");
        // 'item' is preferred, and 'id' is read only when the 'item' key is absent altogether; an
        // explicit null 'item' does not fall back to 'id'.
        JsonElement itemValue = object.get("item");
        if (itemValue == null) {
            itemValue = object.get("id");
        }
        // 'tag' takes precedence: when both 'tag' and 'item' are present, the item is ignored
        // without being checked.
        if (tag != null && !tag.isJsonNull()) {
            if (!tag.isJsonPrimitive() || !tag.getAsJsonPrimitive().isString()) {
                throw fail(what + ": 'tag' must be a string");
            }
            ans.addProperty("tag", stripTagHash(tag.getAsString(), what));
        } else if (itemValue != null && !itemValue.isJsonNull()) {
            if (!itemValue.isJsonPrimitive() || !itemValue.getAsJsonPrimitive().isString()) {
                throw fail(what + ": 'item' must be an item id string");
            }
            final String rawItem = itemValue.getAsString().trim();
            // An item string starting with '#' is treated as a tag, matching the behaviour of the
            // string form.
            if (rawItem.startsWith("#")) {
                ans.addProperty("tag", stripTagHash(rawItem, what));
            } else {
                ans.addProperty("item", item(rawItem, what).toString());
            }
        } else {
            throw fail(what + ": ingredient object needs 'item' or 'tag'");
        }
        ans.addProperty("count", count);
        if (text != null) {
            ans.addProperty("text", text);
        }
        return ans;
    }

    private static JsonObject ingredientFromString(final String raw, final String what) {
        // Trimmed and checked here as well as in parseCount, so the error message names an
        // ingredient string.
        String s = raw.trim();
        if (s.isEmpty()) {
            throw fail(what + ": ingredient string is empty");
        }
        final ParsedCount parsed = parseCount(s, what);
        final JsonObject ans = new JsonObject();
        // For example, "2x #minecraft:logs" gives {"tag":"minecraft:logs","count":2}, and
        // "minecraft:coal" gives {"item":"minecraft:coal","count":1}.
        if (parsed.value.startsWith("#")) {
            ans.addProperty("tag", stripTagHash(parsed.value, what));
        } else {
            ans.addProperty("item", item(parsed.value, what).toString());
        }
        ans.addProperty("count", parsed.count);
        return ans;
    }

    /**
     * Prefix form: digits, then x or X, then at least one whitespace character before the rest.
     * "3x coal" matches; "3xcoal" does not.
     */
    private static final Pattern COUNT_PREFIX =
        Pattern.compile("^\\s*(\\d+)\\s*[xX]\\s+(.+)$");
    /**
     * Suffix form: whitespace is required before the x, so "coal x3" yields "coal" and 3, while
     * "coalx3" is left as a plain id.
     */
    private static final Pattern COUNT_SUFFIX =
        Pattern.compile("^(.+?)\\s+[xX]\\s*(\\d+)\\s*$");

    /**
     * The id text with any count marker removed, and the count, which is 1 when neither form
     * matches.
     */
    private record ParsedCount(String value, int count) {
    }

    private static ParsedCount parseCount(final String raw, final String what) {
        String s = raw.trim();
        if (s.isEmpty()) {
            throw fail(what + ": id string is empty");
        }
        int count = 1;
        // The prefix form is tried first, and the suffix form only if the prefix fails, so at most
        // one count is taken.
        Matcher m = COUNT_PREFIX.matcher(s);
        if (m.matches()) {
            count = Integer.parseInt(m.group(1));
            s = m.group(2).trim();
        } else {
            m = COUNT_SUFFIX.matcher(s);
            if (m.matches()) {
                s = m.group(1).trim();
                count = Integer.parseInt(m.group(2));
            }
        }
        // Catches cases such as "0x coal" or "coal x0"; with no marker the count stays 1.
        if (count < 1) {
            throw fail(what + ": count must be at least 1, got " + count);
        }
        return new ParsedCount(s, count);
    }

    /** Accepts both {@code "#minecraft:logs"} and {@code "minecraft:logs"}; returns the bare id. */
    static String stripTagHash(final String raw, final String what) {
        // For example, "#minecraft:logs" and "minecraft:logs" both give "minecraft:logs", and "#
        // logs" gives "logs".
        String s = raw.trim();
        if (s.startsWith("#")) {
            s = s.substring(1).trim();
        }
        if (s.isEmpty()) {
            throw fail(what + ": empty tag id");
        }
        // rl is used only as a shape check. The returned string keeps its original form, so a bare
        // tag gets no namespace added.
        rl(s, what + " tag");
        return s;
    }

    /**
     * Validates a condition list given either as an array of condition objects or as a
     * single condition object. Each condition needs a {@code type} resource id.
     */
    static JsonArray conditionArray(final JsonElement element, final String what) {
        final JsonArray ans = new JsonArray();
        // Absent conditions give an empty array rather than an error, so callers can always add
        // the result.
        if (element == null || element.isJsonNull()) {
            return ans;
        }
        // A lone condition object is wrapped into a one-element array.
        if (element.isJsonObject()) {
            validateCondition(element.getAsJsonObject(), what);
            ans.add(copy(element));
            return ans;
        }
        if (!element.isJsonArray()) {
            throw fail(what + ": conditions must be an array of condition objects or one condition object");
        }
        for (final JsonElement entry : element.getAsJsonArray()) {
            // Null entries in the array are dropped instead of failing.
            if (entry == null || entry.isJsonNull()) {
                continue;
            }
            if (!entry.isJsonObject()) {
                throw fail(what + ": every condition must be an object with a 'type'");
            }
            validateCondition(entry.getAsJsonObject(), what);
            ans.add(copy(entry));
        }
        return ans;
    }

    private static void validateCondition(final JsonObject condition, final String what) {
        // A non-string 'type' fails inside optString with its own message before this check.
        final String type = optString(condition, "type");
        if (type == null || type.isEmpty()) {
            throw fail(what + ": condition object is missing its 'type'");
        }
        // Only the shape of the type id is checked here, not whether it is registered.
        rl(type, what + " condition type");
    }

    // ------------------------------------------------------------------
    // Misc
    // ------------------------------------------------------------------

    static String describe(final Object value) {
        // Gives the runtime class name, or "null", for messages about unexpected Java values.
        if (value == null) {
            return "null";
        }
        return value.getClass().getName();
    }

    private static String typeOf(final JsonElement element) {
        // Wording for error messages. Objects are not named and fall through to "a value".
        if (element == null || element.isJsonNull()) {
            return "null";
        }
        if (element.isJsonArray()) {
            return "an array";
        }
        if (element.isJsonPrimitive()) {
            final JsonPrimitive primitive = element.getAsJsonPrimitive();
            if (primitive.isNumber()) {
                return "a number";
            }
            if (primitive.isBoolean()) {
                return "a boolean";
            }
            return "a string";
        }
        return "a value";
    }

    /** Throws a clear error when the generator API is hit without a data generation event. */
    static void requireEvent(final KubeDataGenerator event) {
        // Only null is checked; any non-null event passes.
        if (event == null) {
            throw fail("the data generation event is null; call GLData.* only inside "
                + "ServerEvents.generateData('<stage>', event => ...)");
        }
    }

    /** Converts a JSON array into a plain Java string list (throws on non-string entries). */
    static List<String> stringList(final JsonArray array, final String what) {
        final List<String> ans = new ArrayList<>(array.size());
        for (final JsonElement element : array) {
            // A JSON null entry is not a string primitive, so it fails too; the order of entries
            // is kept.
            if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()) {
                ans.add(element.getAsString());
            } else {
                throw fail(what + ": expected a string array");
            }
        }
        return ans;
    }
}
