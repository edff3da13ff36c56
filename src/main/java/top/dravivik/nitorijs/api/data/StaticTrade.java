/*
 * Turns one script trade spec into a registry id plus an offer object with character, conditions,
 * ingredients, recurrence and result fields. parse reads the id first so later errors can name the
 * offer, then checks the character against the entity registry. It then builds the result stack,
 * the ingredient list (script inputs followed by an optional coin entry), the condition array and
 * the recurrence object, all through ScriptJson checks. A trade with no inputs and no coin is
 * still produced, with only a warning.
 */
package top.dravivik.nitorijs.api.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.minecraft.resources.ResourceLocation;

/**
 * A validated legacy trade offer lowered to the 1.21.1 trade-data fields.
 *
 * <p>Legacy offers describe {@code character + inputs + coin + result + stock +
 * restockTime}; 1.21.1 uses {@code character + conditions + ingredients + recurrence +
 * result}. {@code coin} becomes an {@code ingredients[{item: coin, count}]} entry using the
 * GensokyoLegacy coin id, and {@code stock}/{@code restockTime} become
 * {@code recurrence.maxStock}/{@code restockTime}.
 */
final class StaticTrade {

    /**
     * Used when there is no recurrence object and neither "stock" nor "maxStock" is given.
     */
    static final int DEFAULT_STOCK = 1;
    /**
     * Used in the flat form when "restockTime" is absent.
     */
    static final int DEFAULT_RESTOCK_TIME = 24000;
    /**
     * Each positive coin amount becomes an ingredient with this item id.
     */
    private static final ResourceLocation COIN_ID =
        ResourceLocation.fromNamespaceAndPath("gensokyolegacy", "coin");

    private StaticTrade() {
    }

    /**
     * What parse returns: the offer's id and its finished JSON.
     */
    record Parsed(ResourceLocation id, JsonObject offer) {
    }

    /**
     * Validates a legacy trade spec and lowers it to a 1.21.1 offer JSON.
     *
     * @param spec JS object describing the offer
     * @return the registry path and the lowered offer
     */
    static Parsed parse(final JsonElement spec) {
        // object deep-copies the spec, so every lookup below reads a private copy.
        final JsonObject source = ScriptJson.object(spec, "trade offer");

        // The id is required before anything else, so every later error message can quote it.
        final String rawId = ScriptJson.optString(source, "id");
        if (rawId == null) {
            throw ScriptJson.fail("trade offer needs an 'id' (e.g. 'nitorijs:nitori/coal'); "
                + "it is the registry path and what JEI/commands use to address the offer");
        }
        final ResourceLocation id = ScriptJson.rl(rawId, "trade offer id");

        final String rawCharacter = ScriptJson.optString(source, "character");
        if (rawCharacter == null) {
            throw ScriptJson.fail("trade offer '" + id + "' is missing 'character' (an entity type id)");
        }
        final ResourceLocation character =
            ScriptJson.entity(rawCharacter, "trade offer '" + id + "' character");

        // "output" is preferred over "result". If neither is present, null reaches
        // itemStackElement, which reports the item as missing.
        final JsonObject result = ScriptJson.itemStackElement(
            firstPresent(source, "output", "result"), "trade offer '" + id + "' result");

        final JsonArray ingredients = buildIngredients(source, id);
        final JsonArray conditions = ScriptJson.conditionArray(source.get("conditions"),
            "trade offer '" + id + "'");
        final JsonObject recurrence = buildRecurrence(source, id);

        // Fields are added in this order, and Gson keeps insertion order when serializing.
        final JsonObject offer = new JsonObject();
        offer.addProperty("character", character.toString());
        offer.add("conditions", conditions);
        offer.add("ingredients", ingredients);
        offer.add("recurrence", recurrence);
        offer.add("result", result);

        // result.get("id") is always present because itemStackElement adds "id" on every path that
        // returns.
        if (ingredients.isEmpty()) {
            // A free offer is legal, so it only gets a warning.
            ScriptJson.warn("trade offer '" + id + "' has no inputs: it hands out '"
                + result.get("id").getAsString() + "' for free");
        }
        return new Parsed(id, offer);
    }

    private static JsonElement firstPresent(final JsonObject object, final String... keys) {
        for (final String key : keys) {
            final JsonElement element = object.get(key);
            if (element != null && !element.isJsonNull()) {
                return element;
            }
        }
        return null;
    }

    private static JsonObject buildRecurrence(final JsonObject source, final ResourceLocation id) {
        final JsonElement recurrenceElement = source.get("recurrence");
        int stock;
        int restockTime;
        // A recurrence object must give both maxStock and restockTime; defaults apply only to the
        // flat form.
        if (recurrenceElement != null && !recurrenceElement.isJsonNull()) {
            if (!recurrenceElement.isJsonObject()) {
                throw ScriptJson.fail("trade offer '" + id + "' recurrence must be an object "
                    + "{maxStock, restockTime}");
            }
            final JsonObject recurrence = recurrenceElement.getAsJsonObject();
            stock = ScriptJson.requireInt(recurrence, "maxStock", "trade offer '" + id + "' recurrence");
            restockTime = ScriptJson.requireInt(recurrence, "restockTime",
                "trade offer '" + id + "' recurrence");
        } else {
            // In the flat form, "stock" wins over "maxStock". For example, {stock: 4} gives
            // maxStock 4 and restockTime DEFAULT_RESTOCK_TIME.
            stock = ScriptJson.optInt(source, "stock",
                ScriptJson.optInt(source, "maxStock", DEFAULT_STOCK));
            restockTime = ScriptJson.optInt(source, "restockTime", DEFAULT_RESTOCK_TIME);
        }
        if (stock < 1) {
            throw ScriptJson.fail("trade offer '" + id + "' stock must be at least 1, got " + stock);
        }
        // A restock time of zero is allowed; only negative values fail.
        if (restockTime < 0) {
            throw ScriptJson.fail("trade offer '" + id + "' restockTime must not be negative, "
                + "got " + restockTime);
        }
        final JsonObject ans = new JsonObject();
        ans.addProperty("maxStock", stock);
        ans.addProperty("restockTime", restockTime);
        return ans;
    }

    private static JsonArray buildIngredients(final JsonObject source, final ResourceLocation id) {
        final JsonArray ans = new JsonArray();
        // "inputs" wins over "ingredients". A single non-array value counts as one input, and null
        // entries in an array are skipped.
        final JsonElement inputs = firstPresent(source, "inputs", "ingredients");
        if (inputs != null) {
            if (inputs.isJsonArray()) {
                for (final JsonElement input : inputs.getAsJsonArray()) {
                    if (input == null || input.isJsonNull()) {
                        continue;
                    }
                    ans.add(ScriptJson.ingredientElement(input, "trade offer '" + id + "' input"));
                }
            } else {
                ans.add(ScriptJson.ingredientElement(inputs, "trade offer '" + id + "' input"));
            }
        }
        // The coin entry goes after the script inputs. A coin of 0, or no coin key, adds nothing;
        // coin 5 adds {"item": coin id, "count": 5}.
        final int coin = ScriptJson.optInt(source, "coin", 0);
        if (coin < 0) {
            throw ScriptJson.fail("trade offer '" + id + "' coin must not be negative, got " + coin);
        }
        if (coin > 0) {
            final JsonObject coinEntry = new JsonObject();
            coinEntry.addProperty("item", COIN_ID.toString());
            coinEntry.addProperty("count", coin);
            ans.add(coinEntry);
        }
        return ans;
    }
}
