/*
 * Turns script-supplied JSON specs into generated data files for trades, dialogs, dialog starters,
 * quests and a set of named data maps. Each public writer first checks the event, then resolves
 * the key id. It then reads the fields it knows from the source object, checks types and ranges,
 * and builds a fresh output object holding only those fields. As its last step it hands that
 * object to DataFiles.registry or DataFiles.dataMap. Because checks throw through ScriptJson.fail
 * before that last call, a spec that fails writes nothing for its key. The private helpers share
 * the checks for typed entries, numeric ranges, gift types and bounding boxes, and the class keeps
 * no state beyond constants.
 */
package top.dravivik.nitorijs.api.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import dev.latvian.mods.kubejs.generator.KubeDataGenerator;

import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

/**
 * Script-facing generators for trade, dialog, quest and data map files.
 *
 * <p>Every value is validated before it is written, so mistakes fail at script time
 * with a readable message.
 */
public final class GLData {

    /** Accepted gift type names. */
    private static final Set<String> GIFT_TYPES =
            Set.of("TOY", "FOOD", "DRINK", "ALCOHOL", "BOOK", "MAGIC", "COLLECTION", "TOOL", "FROG");

    /**
     * Map names passed to DataFiles.dataMap, one for each typed writer below; the generic dataMap
     * method takes its map name from the caller instead.
     */
    private static final String GIFT_DATA = "gift_data";
    private static final String GIFT_PREFERENCE = "gift_preference";
    private static final String GIFT_DIALOG = "gift_dialog";
    private static final String DEFAULT_DIALOG = "default_dialog";
    private static final String CHARACTER_CONFIG = "character_config";
    private static final String STRUCTURE_CONFIG = "structure_config";
    private static final String PARTY_FOOD = "party_food";
    private static final String PARTY_TASTE = "party_taste";
    private static final String BED_DATA = "bed_data";
    private static final String DONATION_BOX = "donation_box";
    private static final String MORICHIKA_OFFER = "morichika_offer";

    /**
     * Fallback gift cooldown, used only when a gift_data spec omits `cooldown`.
     */
    private static final int GIFT_DEFAULT_COOLDOWN = 1000;
    /**
     * Fallbacks for the four characterConfig timing fields; nonNegative substitutes them only when
     * a field is absent, and an explicit negative value still fails.
     */
    private static final int DEFAULT_DISCARD_TIME = 6_000;
    private static final int DEFAULT_RESPAWN_TIME = 12_000;
    private static final int DEFAULT_WANDER_RADIUS = 12;
    private static final int DEFAULT_NO_PLAYER_VANISH_TIME = 30;
    /**
     * partyTaste fallbacks for fulfillment, hungrySeat and fullSeat; whether given or defaulted,
     * each is then clamped to at least 1.
     */
    private static final int DEFAULT_FULFILLMENT = 20;
    private static final int DEFAULT_HUNGRY_SEAT = 60;
    private static final int DEFAULT_FULL_SEAT = 160;
    /**
     * partyTaste fallbacks: leaveChance and repGain must end up in [0, 1], while repBonus is only
     * required to be non-negative.
     */
    private static final double DEFAULT_LEAVE_CHANCE = 0.05;
    private static final double DEFAULT_REP_GAIN = 0.05;
    private static final double DEFAULT_REP_BONUS = 0.5;

    /**
     * Static-only holder; never instantiated.
     */
    private GLData() {}

    /**
     * Writes trade offers. Accepts a single offer, an array of offers, or an object
     * holding an `offers` array.
     */
    public static void tradeOffers(KubeDataGenerator event, JsonElement specs) {
        // Every public method begins with this event check, so no parsing happens without a
        // generator to write to.
        ScriptJson.requireEvent(event);
        // Both a Java null and a JSON null are rejected here, before the shape of the spec is
        // examined.
        if (specs == null || specs.isJsonNull()) {
            throw ScriptJson.fail("tradeOffers: specs are missing");
        }
        // Array form: each element is parsed and written in turn, so when a later element fails,
        // the offers before it have already been written.
        if (specs.isJsonArray()) {
            for (JsonElement element : specs.getAsJsonArray()) {
                tradeOffer(event, element);
            }
            return;
        }
        // Anything that is not an array must be an object; a string or number fails inside
        // ScriptJson.object.
        JsonObject object = ScriptJson.object(specs, "tradeOffers");
        JsonElement offers = object.get("offers");
        // The `offers` key counts only when it holds an array; an object whose `offers` is, say, a
        // string falls through and is parsed as one offer itself.
        if (offers != null && offers.isJsonArray()) {
            for (JsonElement element : offers.getAsJsonArray()) {
                tradeOffer(event, element);
            }
            return;
        }
        tradeOffer(event, object);
    }

    /** Parses one trade offer and writes it to the trade registry. */
    public static void tradeOffer(KubeDataGenerator event, JsonElement spec) {
        ScriptJson.requireEvent(event);
        // StaticTrade.parse supplies both the registry id and the offer body, so the id comes from
        // inside the spec, not from a separate argument.
        StaticTrade.Parsed parsed = StaticTrade.parse(spec);
        DataFiles.registry(event, "trade", parsed.id(), parsed.offer());
    }

    /**
     * Writes a dialog. Validated so `text` is present, `options` is a list whose entries
     * each carry a `type`, and no animation trigger is blank.
     */
    public static void dialog(KubeDataGenerator event, String id, JsonObject dialog) {
        ScriptJson.requireEvent(event);
        // The key is resolved first so every later error message can name the dialog.
        ResourceLocation key = ScriptJson.rl(id, "dialog id");
        JsonObject source = ScriptJson.object(dialog, "dialog '" + key + "'");
        JsonObject out = new JsonObject();
        // Only `text`, `options` and `animations` reach the output; any other keys in the script
        // object are dropped.
        out.addProperty("text", ScriptJson.requireString(source, "text", "dialog '" + key + "'"));
        JsonArray options = ScriptJson.requireArray(source, "options", "dialog '" + key + "'");
        // Every option must be an object with a non-empty `type` that parses as an id; the array
        // is then passed through ScriptJson.copy before being added.
        validateTypedArray(options, "dialog '" + key + "' options");
        out.add("options", ScriptJson.copy(options));
        // `animations` is optional; when absent, the output has no `animations` key at all.
        JsonArray animations = ScriptJson.optArray(source, "animations");
        if (animations != null) {
            // stringList requires each entry to be a string, and isBlank also rejects
            // whitespace-only triggers such as " ".
            for (String animation : ScriptJson.stringList(animations, "dialog '" + key + "' animations")) {
                if (animation.isBlank()) {
                    throw ScriptJson.fail("dialog '" + key + "' has a blank animation trigger");
                }
            }
            out.add("animations", ScriptJson.copy(animations));
        }
        DataFiles.registry(event, "dialog", key, out);
    }

    /**
     * Writes a dialog starter: `character`, one plural `conditions` array, optional
     * `text`, `weight` and `override`, and either an embedded `dialog` body or an
     * existing dialog id.
     */
    public static void dialogStarter(KubeDataGenerator event, String id, JsonObject starter) {
        ScriptJson.requireEvent(event);
        ResourceLocation key = ScriptJson.rl(id, "dialog_starter id");
        JsonObject source = ScriptJson.object(starter, "dialog_starter '" + key + "'");
        JsonObject out = new JsonObject();
        // The character must be a string that resolves through ScriptJson.entity; its normalized
        // id string is what gets written.
        out.addProperty("character", ScriptJson.entity(
                ScriptJson.requireString(source, "character", "dialog_starter '" + key + "'"),
                "dialog_starter '" + key + "' character").toString());
        // The raw `conditions` element, even when absent, is passed to conditionArray, which
        // decides what it accepts.
        out.add("conditions", ScriptJson.conditionArray(source.get("conditions"), "dialog_starter '" + key + "'"));
        String text = ScriptJson.optString(source, "text");
        if (text != null) {
            out.addProperty("text", text);
        }
        // `dialog` is required: dialogBodyValue throws when it is missing, and accepts either a
        // dialog id string or an embedded object.
        out.add("dialog", dialogBodyValue(source.get("dialog"), "dialog_starter '" + key + "' dialog"));
        // `weight` and `override` are written only when the source has them, so an absent key
        // leaves any default to whatever reads the file; a weight of 0 is allowed.
        if (source.has("weight")) {
            int weight = ScriptJson.optInt(source, "weight", 1);
            if (weight < 0) {
                throw ScriptJson.fail("dialog_starter '" + key + "' weight must not be negative, got " + weight);
            }
            out.addProperty("weight", weight);
        }
        if (source.has("override")) {
            out.addProperty("override", ScriptJson.optBool(source, "override", false));
        }
        DataFiles.registry(event, "dialog_starter", key, out);
    }

    /**
     * Writes a quest definition: `character`, one plural `conditions` array, title and
     * description, optional recurrence cooldown, requirement and reward entries, and the
     * lifecycle dialogs. Requirements and rewards are copied through once each entry has
     * been checked for a `type`.
     */
    public static void quest(KubeDataGenerator event, String id, JsonObject quest) {
        ScriptJson.requireEvent(event);
        ResourceLocation key = ScriptJson.rl(id, "quest id");
        JsonObject source = ScriptJson.object(quest, "quest '" + key + "'");
        JsonObject out = new JsonObject();
        out.addProperty("character", ScriptJson.entity(
                ScriptJson.requireString(source, "character", "quest '" + key + "'"),
                "quest '" + key + "' character").toString());
        out.add("conditions", ScriptJson.conditionArray(source.get("conditions"), "quest '" + key + "'"));
        out.addProperty("title", ScriptJson.requireString(source, "title", "quest '" + key + "'"));
        out.addProperty("description", ScriptJson.requireString(source, "description", "quest '" + key + "'"));

        // `recurrence` is optional; when given, it must hold a non-negative `cooldown`, and it is
        // rebuilt as {cooldown} alone, dropping any other keys.
        JsonObject recurrence = ScriptJson.optObject(source, "recurrence", null);
        if (recurrence != null) {
            int cooldown = ScriptJson.requireInt(recurrence, "cooldown", "quest '" + key + "' recurrence");
            if (cooldown < 0) {
                throw ScriptJson.fail("quest '" + key + "' recurrence cooldown must not be negative, got " + cooldown);
            }
            JsonObject normalized = new JsonObject();
            normalized.addProperty("cooldown", cooldown);
            out.add("recurrence", normalized);
        }

        // Requirements form an object map from a non-blank name to an entry with a `type`, while
        // rewards form an array of such entries; both are required.
        JsonObject requirements = ScriptJson.requireObject(source, "requirements", "quest '" + key + "'");
        validateTypedObjectMap(requirements, "quest '" + key + "' requirements");
        out.add("requirements", ScriptJson.copy(requirements));
        JsonArray rewards = ScriptJson.requireArray(source, "rewards", "quest '" + key + "'");
        validateTypedArray(rewards, "quest '" + key + "' rewards");
        out.add("rewards", ScriptJson.copy(rewards));

        // All three lifecycle dialogs are required and must be inline objects with a `type`;
        // dialogValue rejects dialog id strings.
        out.add("initialDialog", dialogValue(source.get("initialDialog"), "quest '" + key + "' initialDialog"));
        out.add("followUpDialog", dialogValue(source.get("followUpDialog"), "quest '" + key + "' followUpDialog"));
        out.add("completionDialog", dialogValue(source.get("completionDialog"), "quest '" + key + "' completionDialog"));
        DataFiles.registry(event, "quest", key, out);
    }

    /** Writes an item's gift rule to the gift_data map. */
    public static void giftData(KubeDataGenerator event, String itemId, JsonObject value) {
        ScriptJson.requireEvent(event);
        // The key must resolve as an item; error messages then show the resolved id rather than
        // the raw string.
        ResourceLocation item = ScriptJson.item(itemId, "gift_data key");
        JsonObject source = ScriptJson.object(value, "gift_data '" + item + "'");
        int favor = ScriptJson.requireInt(source, "favor", "gift_data '" + item + "'");
        // `favor` is required, while `cooldown` falls back to 1000; both are checked as
        // non-negative before anything is built.
        int cooldown = ScriptJson.optInt(source, "cooldown", GIFT_DEFAULT_COOLDOWN);
        if (favor < 0) {
            throw ScriptJson.fail("gift_data '" + item + "' favor must not be negative, got " + favor);
        }
        if (cooldown < 0) {
            throw ScriptJson.fail("gift_data '" + item + "' cooldown must not be negative, got " + cooldown);
        }
        JsonObject out = new JsonObject();
        out.addProperty("favor", favor);
        out.addProperty("cooldown", cooldown);
        // giftType trims and upper-cases, so " food " is written as "FOOD".
        out.addProperty("type", giftType(ScriptJson.requireString(source, "type",
                "gift_data '" + item + "'"), item.toString()));
        DataFiles.dataMap(event, GIFT_DATA, item, out);
    }

    /**
     * Writes a character's gift preferences. The `preference` object maps each gift type
     * to a non-negative factor; the `override` object maps an item id to a factor. Both
     * default to empty, and an unknown type or an invalid factor fails here.
     */
    public static void giftPreference(KubeDataGenerator event, String characterId, JsonObject value) {
        ScriptJson.requireEvent(event);
        ResourceLocation character = ScriptJson.entity(characterId, "gift_preference key");
        JsonObject source = ScriptJson.object(value, "gift_preference '" + character + "'");
        // A missing `preference` or `override` becomes an empty object, so both keys always appear
        // in the output.
        JsonObject rawPreference = ScriptJson.optObject(source, "preference", new JsonObject());
        JsonObject preference = new JsonObject();
        for (Map.Entry<String, JsonElement> entry : rawPreference.entrySet()) {
            // The key is upper-cased but not trimmed, so "food" is stored as "FOOD" while " food"
            // fails. If "food" and "FOOD" are both given, the later one replaces the earlier under
            // "FOOD".
            String type = entry.getKey().toUpperCase(Locale.ROOT);
            if (!GIFT_TYPES.contains(type)) {
                throw ScriptJson.fail("gift_preference '" + character + "' has unknown gift type '"
                        + entry.getKey() + "'; expected one of " + GIFT_TYPES);
            }
            requireFactor(entry.getValue(), "gift_preference '" + character + "' preference "
                    + entry.getKey());
            // The original JSON number is stored as given, after requireFactor has checked it.
            preference.add(type, entry.getValue());
        }
        JsonObject rawOverride = ScriptJson.optObject(source, "override", new JsonObject());
        JsonObject override = new JsonObject();
        for (Map.Entry<String, JsonElement> entry : rawOverride.entrySet()) {
            // Each override key is normalized to an item id string, so two spellings that resolve
            // to the same id collapse to one entry, with the last one kept.
            String item = ScriptJson.item(entry.getKey(),
                    "gift_preference '" + character + "' override key").toString();
            requireFactor(entry.getValue(), "gift_preference '" + character + "' override "
                    + entry.getKey());
            override.add(item, entry.getValue());
        }
        JsonObject out = new JsonObject();
        out.add("preference", preference);
        out.add("override", override);
        DataFiles.dataMap(event, GIFT_PREFERENCE, character, out);
    }

    /**
     * Writes a character's gift dialogs. The like, neutral and dislike dialog ids are
     * validated; a positive `threshold` requires a `returnTable`.
     */
    public static void giftDialog(KubeDataGenerator event, String characterId, JsonObject value) {
        ScriptJson.requireEvent(event);
        ResourceLocation character = ScriptJson.entity(characterId, "gift_dialog key");
        JsonObject source = ScriptJson.object(value, "gift_dialog '" + character + "'");
        JsonObject out = new JsonObject();
        // The like, neutral and dislike dialogs are all required, and each is stored as a
        // normalized id string.
        out.addProperty("like", dialogRef(ScriptJson.requireString(source, "like",
                "gift_dialog '" + character + "'"), "gift_dialog '" + character + "' like"));
        out.addProperty("neutral", dialogRef(ScriptJson.requireString(source, "neutral",
                "gift_dialog '" + character + "'"), "gift_dialog '" + character + "' neutral"));
        out.addProperty("dislike", dialogRef(ScriptJson.requireString(source, "dislike",
                "gift_dialog '" + character + "'"), "gift_dialog '" + character + "' dislike"));
        // `threshold` defaults to 0 and must not be negative.
        int threshold = ScriptJson.optInt(source, "threshold", 0);
        if (threshold < 0) {
            throw ScriptJson.fail("gift_dialog '" + character + "' threshold must not be negative, got "
                    + threshold);
        }
        out.addProperty("threshold", threshold);
        // A return table is mandatory only when threshold > 0. With threshold 0 and no table, the
        // output has no `returnTable` key. A table that is given is validated even at threshold 0.
        String returnTable = ScriptJson.optString(source, "returnTable");
        if (returnTable == null) {
            if (threshold > 0) {
                throw ScriptJson.fail("gift_dialog '" + character + "' has threshold " + threshold
                        + " but no 'returnTable'; she would owe a gift she cannot roll");
            }
        } else {
            out.addProperty("returnTable", ScriptJson.rl(returnTable,
                    "gift_dialog '" + character + "' returnTable").toString());
        }
        DataFiles.dataMap(event, GIFT_DIALOG, character, out);
    }

    /** Writes a character's default dialog lines; the optional ones default to empty. */
    public static void defaultDialog(KubeDataGenerator event, String characterId, JsonObject value) {
        ScriptJson.requireEvent(event);
        ResourceLocation character = ScriptJson.entity(characterId, "default_dialog key");
        JsonObject source = ScriptJson.object(value, "default_dialog '" + character + "'");
        JsonObject out = new JsonObject();
        // Only `greeting` is required.
        out.addProperty("greeting", ScriptJson.requireString(source, "greeting",
                "default_dialog '" + character + "'"));
        // Absent optional lines are written as empty strings, so the output always carries all
        // four keys.
        out.addProperty("visitGreeting", orEmpty(ScriptJson.optString(source, "visitGreeting")));
        out.addProperty("partyGreeting", orEmpty(ScriptJson.optString(source, "partyGreeting")));
        out.addProperty("trade", orEmpty(ScriptJson.optString(source, "trade")));
        DataFiles.dataMap(event, DEFAULT_DIALOG, character, out);
    }

    /**
     * Writes a character's home structure and timings. The structure is validated as an
     * id; absent timing fields take the defaults.
     */
    public static void characterConfig(KubeDataGenerator event, String characterId, JsonObject value) {
        ScriptJson.requireEvent(event);
        ResourceLocation character = ScriptJson.entity(characterId, "character_config key");
        JsonObject source = ScriptJson.object(value, "character_config '" + character + "'");
        JsonObject out = new JsonObject();
        // The structure string must parse as an id, and its normalized form is written.
        out.addProperty("structure", ScriptJson.rl(
                ScriptJson.requireString(source, "structure", "character_config '" + character + "'"),
                "character_config '" + character + "' structure").toString());
        // Each timing takes the given value or its constant default; only an explicit negative
        // value fails.
        out.addProperty("discardTime", nonNegative(source, "discardTime",
                DEFAULT_DISCARD_TIME, "character_config '" + character + "'"));
        out.addProperty("respawnTime", nonNegative(source, "respawnTime",
                DEFAULT_RESPAWN_TIME, "character_config '" + character + "'"));
        out.addProperty("wanderRadius", nonNegative(source, "wanderRadius",
                DEFAULT_WANDER_RADIUS, "character_config '" + character + "'"));
        out.addProperty("noPlayerVanishTime", nonNegative(source, "noPlayerVanishTime",
                DEFAULT_NO_PLAYER_VANISH_TIME, "character_config '" + character + "'"));
        DataFiles.dataMap(event, CHARACTER_CONFIG, character, out);
    }

    /**
     * Writes a structure's configuration: resident entities, visitors, house and room
     * bounding boxes, interior, and optional block ids.
     *
     * <p>{@code outsideBlock}, {@code primaryFix} and {@code wouldFix} are only validated as
     * ids and copied through.
     */
    public static void structureConfig(KubeDataGenerator event, String structureId, JsonObject value) {
        ScriptJson.requireEvent(event);
        ResourceLocation structure = ScriptJson.rl(structureId, "structure_config key");
        JsonObject source = ScriptJson.object(value, "structure_config '" + structure + "'");
        JsonObject out = new JsonObject();

        // `entities` is required and must contain only strings that resolve as entity ids.
        JsonArray entities = ScriptJson.requireArray(source, "entities",
                "structure_config '" + structure + "'");
        JsonArray normalizedEntities = new JsonArray();
        for (String entity : ScriptJson.stringList(entities,
                "structure_config '" + structure + "' entities")) {
            normalizedEntities.add(ScriptJson.entity(entity,
                    "structure_config '" + structure + "' entity").toString());
        }
        out.add("entities", normalizedEntities);

        // `visitors` is optional and maps an entity id to {chance, minStay, maxStay}; every
        // normalized visitor key is written in id form.
        JsonObject visitors = ScriptJson.optObject(source, "visitors", new JsonObject());
        JsonObject normalizedVisitors = new JsonObject();
        for (Map.Entry<String, JsonElement> entry : visitors.entrySet()) {
            ResourceLocation guest = ScriptJson.entity(entry.getKey(),
                    "structure_config '" + structure + "' visitor key");
            if (!entry.getValue().isJsonObject()) {
                throw ScriptJson.fail("structure_config '" + structure + "' visitor '" + entry.getKey()
                        + "' must be an object {chance, minStay, maxStay}");
            }
            JsonObject visit = new JsonObject();
            JsonObject visitSource = entry.getValue().getAsJsonObject();
            // `chance` defaults to 1.0 and must lie in [0, 1].
            double chance = ScriptJson.optDouble(visitSource, "chance", 1.0);
            if (chance < 0 || chance > 1) {
                throw ScriptJson.fail("structure_config '" + structure + "' visitor '" + entry.getKey()
                        + "' chance must be between 0 and 1, got " + chance);
            }
            int minStay = ScriptJson.optInt(visitSource, "minStay", 2400);
            // The maxStay default follows minStay. With neither given, the values are 2400 and
            // 6000. With minStay 8000 and no maxStay, maxStay becomes max(8000, 6000) = 8000,
            // which keeps the range check below satisfied.
            int maxStay = ScriptJson.optInt(visitSource, "maxStay", Math.max(minStay, 6000));
            // minStay must be at least 1, and maxStay at least minStay; an explicit maxStay below
            // minStay fails rather than being raised.
            if (minStay < 1 || maxStay < minStay) {
                throw ScriptJson.fail("structure_config '" + structure + "' visitor '" + entry.getKey()
                        + "' needs 1 <= minStay <= maxStay");
            }
            visit.addProperty("chance", chance);
            visit.addProperty("minStay", minStay);
            visit.addProperty("maxStay", maxStay);
            normalizedVisitors.add(guest.toString(), visit);
        }
        out.add("visitors", normalizedVisitors);

        // `house` is required, but `rooms` is optional; a missing rooms list is written as an
        // empty array, so the key is always present.
        JsonArray house = ScriptJson.requireArray(source, "house",
                "structure_config '" + structure + "'");
        out.add("house", validateBoundBoxes(house,
                "structure_config '" + structure + "' house"));
        JsonArray rooms = ScriptJson.optArray(source, "rooms");
        out.add("rooms", rooms == null ? new JsonArray()
                : validateBoundBoxes(rooms, "structure_config '" + structure + "' rooms"));

        // `interior` is required and must be an object, but its contents are copied without
        // further checks.
        out.add("interior", ScriptJson.copy(ScriptJson.requireObject(source, "interior",
                "structure_config '" + structure + "'")));

        // Each optional block id is written only when the source gives it, in normalized id form.
        copyOptionalId(source, out, "outsideBlock", structure, "outsideBlock");
        copyOptionalId(source, out, "primaryFix", structure, "primaryFix");
        copyOptionalId(source, out, "wouldFix", structure, "wouldFix");

        DataFiles.dataMap(event, STRUCTURE_CONFIG, structure, out);
    }

    /** Writes a party dish's appeal to the party_food map. */
    public static void partyFood(KubeDataGenerator event, String blockId, JsonObject value) {
        ScriptJson.requireEvent(event);
        // The key must resolve as a block id; `appeal` is required and may be 0.
        ResourceLocation block = ScriptJson.block(blockId, "party_food key");
        JsonObject source = ScriptJson.object(value, "party_food '" + block + "'");
        int appeal = ScriptJson.requireInt(source, "appeal", "party_food '" + block + "'");
        if (appeal < 0) {
            throw ScriptJson.fail("party_food '" + block + "' appeal must not be negative, got " + appeal);
        }
        JsonObject out = new JsonObject();
        out.addProperty("appeal", appeal);
        DataFiles.dataMap(event, PARTY_FOOD, block, out);
    }

    /** Writes a party guest's taste to the party_taste map. */
    public static void partyTaste(KubeDataGenerator event, String entityId, JsonObject value) {
        ScriptJson.requireEvent(event);
        ResourceLocation entity = ScriptJson.entity(entityId, "party_taste key");
        JsonObject source = ScriptJson.object(value, "party_taste '" + entity + "'");
        // weight, minReputation and minAppeal are required; all other fields have defaults.
        int weight = ScriptJson.requireInt(source, "weight", "party_taste '" + entity + "'");
        int minReputation = ScriptJson.requireInt(source, "minReputation", "party_taste '" + entity + "'");
        int minAppeal = ScriptJson.requireInt(source, "minAppeal", "party_taste '" + entity + "'");
        // Upper bounds are clamped rather than rejected. With minReputation 10 and maxReputation
        // 5, the written maxReputation is 10; an absent maximum equals its minimum.
        int maxReputation = Math.max(minReputation,
                ScriptJson.optInt(source, "maxReputation", minReputation));
        int maxAppeal = Math.max(minAppeal, ScriptJson.optInt(source, "maxAppeal", minAppeal));
        // These three are clamped up to 1, so a fulfillment of 0 or -5 is written as 1.
        int fulfillment = Math.max(1, ScriptJson.optInt(source, "fulfillment", DEFAULT_FULFILLMENT));
        int hungrySeat = Math.max(1, ScriptJson.optInt(source, "hungrySeat", DEFAULT_HUNGRY_SEAT));
        int fullSeat = Math.max(1, ScriptJson.optInt(source, "fullSeat", DEFAULT_FULL_SEAT));
        double leaveChance = ScriptJson.optDouble(source, "leaveChance", DEFAULT_LEAVE_CHANCE);
        double repGain = ScriptJson.optDouble(source, "repGain", DEFAULT_REP_GAIN);
        double repBonus = ScriptJson.optDouble(source, "repBonus", DEFAULT_REP_BONUS);
        // Checks run only after every field has been read, so a missing required field is reported
        // before a bad range.
        if (weight < 0) {
            throw ScriptJson.fail("party_taste '" + entity + "' weight must not be negative, got " + weight);
        }
        // leaveChance and repGain must lie in [0, 1], and NaN is rejected as well; repBonus has no
        // upper bound.
        requireUnitInterval(leaveChance, "party_taste '" + entity + "' leaveChance");
        requireUnitInterval(repGain, "party_taste '" + entity + "' repGain");
        if (repBonus < 0) {
            throw ScriptJson.fail("party_taste '" + entity + "' repBonus must not be negative, got " + repBonus);
        }
        JsonObject out = new JsonObject();
        out.addProperty("weight", weight);
        out.addProperty("minReputation", minReputation);
        out.addProperty("maxReputation", maxReputation);
        out.addProperty("repBonus", repBonus);
        out.addProperty("minAppeal", minAppeal);
        out.addProperty("maxAppeal", maxAppeal);
        out.addProperty("fulfillment", fulfillment);
        out.addProperty("hungrySeat", hungrySeat);
        out.addProperty("fullSeat", fullSeat);
        out.addProperty("leaveChance", leaveChance);
        out.addProperty("repGain", repGain);
        DataFiles.dataMap(event, PARTY_TASTE, entity, out);
    }

    /** Writes a bed's owner type to the bed_data map. */
    public static void bedData(KubeDataGenerator event, String blockId, JsonObject value) {
        ScriptJson.requireEvent(event);
        ResourceLocation block = ScriptJson.block(blockId, "bed_data key");
        JsonObject source = ScriptJson.object(value, "bed_data '" + block + "'");
        JsonObject out = new JsonObject();
        // The bed's `type` must resolve as an entity id; it is the only field written.
        out.addProperty("type", ScriptJson.entity(
                ScriptJson.requireString(source, "type", "bed_data '" + block + "'"),
                "bed_data '" + block + "' type").toString());
        DataFiles.dataMap(event, BED_DATA, block, out);
    }

    /** Writes a donation box's structure and weighted effects to the donation_box map. */
    public static void donationBox(KubeDataGenerator event, String blockId, JsonObject value) {
        ScriptJson.requireEvent(event);
        ResourceLocation block = ScriptJson.block(blockId, "donation_box key");
        JsonObject source = ScriptJson.object(value, "donation_box '" + block + "'");
        JsonObject out = new JsonObject();
        out.addProperty("structure", ScriptJson.rl(
                ScriptJson.requireString(source, "structure", "donation_box '" + block + "'"),
                "donation_box '" + block + "' structure").toString());
        // `effects` must be a non-empty array of objects; anything else fails before any effect is
        // built.
        JsonArray effects = ScriptJson.requireArray(source, "effects", "donation_box '" + block + "'");
        if (effects.isEmpty()) {
            throw ScriptJson.fail("donation_box '" + block + "' needs at least one effect");
        }
        JsonArray normalizedEffects = new JsonArray();
        for (JsonElement element : effects) {
            if (!element.isJsonObject()) {
                throw ScriptJson.fail("donation_box '" + block + "' effects must be objects {effect, level, weight}");
            }
            JsonObject effectSource = element.getAsJsonObject();
            JsonObject effect = new JsonObject();
            // The effect name must resolve through ScriptJson.mobEffect and is stored as its id
            // string.
            effect.addProperty("effect", ScriptJson.mobEffect(
                    ScriptJson.requireString(effectSource, "effect",
                            "donation_box '" + block + "' effect"),
                    "donation_box '" + block + "' effect").toString());
            // `level` defaults to 1 and must be at least 1. `weight` defaults to 1 and may be 0.
            int level = ScriptJson.optInt(effectSource, "level", 1);
            int effectWeight = ScriptJson.optInt(effectSource, "weight", 1);
            if (level < 1) {
                throw ScriptJson.fail("donation_box '" + block + "' effect level must be at least 1, got "
                        + level);
            }
            if (effectWeight < 0) {
                throw ScriptJson.fail("donation_box '" + block + "' effect weight must not be negative, got "
                        + effectWeight);
            }
            effect.addProperty("level", level);
            effect.addProperty("weight", effectWeight);
            normalizedEffects.add(effect);
        }
        out.add("effects", normalizedEffects);
        DataFiles.dataMap(event, DONATION_BOX, block, out);
    }

    /** Writes an item's price and stock ranges to the morichika_offer map. */
    public static void morichikaOffer(KubeDataGenerator event, String itemId, JsonObject value) {
        ScriptJson.requireEvent(event);
        ResourceLocation item = ScriptJson.item(itemId, "morichika_offer key");
        JsonObject source = ScriptJson.object(value, "morichika_offer '" + item + "'");
        // All four bounds are required; none has a default.
        int minPrice = ScriptJson.requireInt(source, "minPrice", "morichika_offer '" + item + "'");
        int maxPrice = ScriptJson.requireInt(source, "maxPrice", "morichika_offer '" + item + "'");
        int minStock = ScriptJson.requireInt(source, "minStock", "morichika_offer '" + item + "'");
        int maxStock = ScriptJson.requireInt(source, "maxStock", "morichika_offer '" + item + "'");
        // A price may be 0, but stock must be at least 1. For example, minStock 5 with maxStock 3
        // fails instead of being clamped, unlike partyTaste.
        if (minPrice < 0 || maxPrice < minPrice) {
            throw ScriptJson.fail("morichika_offer '" + item + "' needs 0 <= minPrice <= maxPrice");
        }
        if (minStock < 1 || maxStock < minStock) {
            throw ScriptJson.fail("morichika_offer '" + item + "' needs 1 <= minStock <= maxStock");
        }
        JsonObject out = new JsonObject();
        out.addProperty("minPrice", minPrice);
        out.addProperty("maxPrice", maxPrice);
        out.addProperty("minStock", minStock);
        out.addProperty("maxStock", maxStock);
        DataFiles.dataMap(event, MORICHIKA_OFFER, item, out);
    }

    /**
     * Writes any data map value as given, under a lowercase map name that may include a
     * registry folder.
     */
    public static void dataMap(KubeDataGenerator event, String mapName, String id, JsonObject value) {
        ScriptJson.requireEvent(event);
        // The name must be lowercase segments of [a-z0-9_] joined by single slashes. "gift_data"
        // and "item/gift_data" pass, while "Gift", "a//b" or "a/" fail. A null name is rejected
        // before the regex runs.
        if (mapName == null || !mapName.matches("[a-z0-9_]+(/[a-z0-9_]+)*")) {
            throw ScriptJson.fail("dataMap: map name must be lowercase [a-z0-9_] or '<registry folder>/"
                    + "<map name>', got '" + mapName + "'");
        }
        // The key only has to parse as an id, with no registry-specific lookup.
        ResourceLocation key = ScriptJson.rl(id, "dataMap key");
        // The value must be an object but is written as given, with no field checks.
        JsonObject object = ScriptJson.object(value, "dataMap '" + mapName + "' value");
        DataFiles.dataMap(event, mapName, key, object);
    }

    /** Quest dialogs must be inline option objects carrying a `type`; registry ids are rejected. */
    private static JsonElement dialogValue(JsonElement element, String what) {
        // Quest dialogs must be inline objects: a missing or null value, or any non-object such as
        // an id string, fails.
        if (element == null || element.isJsonNull()) {
            throw ScriptJson.fail(what + " is missing (an option object)");
        }
        if (!element.isJsonObject()) {
            throw ScriptJson.fail(what + " must be an option object with a 'type' "
                    + "(quest dialogs cannot be dialog registry ids)");
        }
        // The option must carry a non-empty `type` that parses as an id; the whole object,
        // including any other keys, is then copied.
        validateTypedObject(element.getAsJsonObject(), what);
        return ScriptJson.copy(element);
    }

    /** A dialog body is either an embedded dialog object or an existing dialog id. */
    private static JsonElement dialogBodyValue(JsonElement element, String what) {
        if (element == null || element.isJsonNull()) {
            throw ScriptJson.fail(what + " is missing (a dialog object or a dialog id)");
        }
        // A string is taken as an existing dialog id and written in normalized form. The lookup
        // does not check whether that dialog exists.
        if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()) {
            return new JsonPrimitive(ScriptJson.rl(element.getAsString(), what).toString());
        }
        if (!element.isJsonObject()) {
            throw ScriptJson.fail(what + " must be a dialog object or a dialog id string");
        }
        JsonObject body = element.getAsJsonObject();
        JsonElement text = body.get("text");
        // `text` must be a JSON string, so a number or an object fails here.
        if (text == null || !text.isJsonPrimitive() || !text.getAsJsonPrimitive().isString()) {
            throw ScriptJson.fail(what + " needs a 'text' lang key");
        }
        JsonElement options = body.get("options");
        if (options == null || !options.isJsonArray()) {
            throw ScriptJson.fail(what + " needs an 'options' array");
        }
        // Unlike dialog(), animations are not checked here; the embedded body is copied whole once
        // its options pass.
        validateTypedArray(options.getAsJsonArray(), what + " options");
        return ScriptJson.copy(body);
    }

    /**
     * Normalizes a dialog id by parsing it through ScriptJson.rl and returning its string form.
     */
    private static String dialogRef(String raw, String what) {
        return ScriptJson.rl(raw, what).toString();
    }

    /**
     * Validates that the object has a non-empty string `type` that parses as an id.
     */
    private static void validateTypedObject(JsonObject object, String what) {
        String type = ScriptJson.optString(object, "type");
        if (type == null || type.isEmpty()) {
            throw ScriptJson.fail(what + " is missing its 'type'");
        }
        // The parsed id is discarded; the call is made only for its failure on an unparseable
        // type.
        ScriptJson.rl(type, what + " type");
    }

    /**
     * Each element must be an object that passes validateTypedObject; an empty array passes.
     */
    private static void validateTypedArray(JsonArray array, String what) {
        for (JsonElement element : array) {
            if (element == null || !element.isJsonObject()) {
                throw ScriptJson.fail(what + " must contain objects with a 'type'");
            }
            validateTypedObject(element.getAsJsonObject(), what);
        }
    }

    /**
     * Checks each map entry: the key must not be blank, and the value must be an object with a
     * valid `type`.
     */
    private static void validateTypedObjectMap(JsonObject map, String what) {
        for (Map.Entry<String, JsonElement> entry : map.entrySet()) {
            if (entry.getKey().isBlank()) {
                throw ScriptJson.fail(what + " has a blank key");
            }
            // Error messages include the entry key so the failing requirement can be found.
            if (!entry.getValue().isJsonObject()) {
                throw ScriptJson.fail(what + " entry '" + entry.getKey() + "' must be an object with a 'type'");
            }
            validateTypedObject(entry.getValue().getAsJsonObject(), what + " entry '" + entry.getKey() + "'");
        }
    }

    /**
     * Maps an absent optional string to "", so callers always write a string value.
     */
    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }

    /** Gift factors must be finite and non-negative; there is no upper bound. */
    private static void requireFactor(JsonElement element, String what) {
        // A factor must be a JSON number; a numeric string such as "1.5" is rejected.
        if (!element.isJsonPrimitive() || !element.getAsJsonPrimitive().isNumber()) {
            throw ScriptJson.fail(what + " must be a number");
        }
        double factor = element.getAsDouble();
        // NaN and infinities are rejected explicitly, because NaN would pass a plain `< 0` test.
        if (Double.isNaN(factor) || Double.isInfinite(factor) || factor < 0) {
            throw ScriptJson.fail(what + " must be a non-negative finite number, got " + factor);
        }
    }

    /** Trims and upper-cases the type, then checks it against the accepted gift types. */
    private static String giftType(String raw, String what) {
        // The type is trimmed before being upper-cased, so " drink" becomes "DRINK". The error
        // message shows the raw input so the script author sees what they wrote.
        String type = raw.trim().toUpperCase(Locale.ROOT);
        if (!GIFT_TYPES.contains(type)) {
            throw ScriptJson.fail(what + " has unknown gift type '" + raw + "'; expected one of "
                    + GIFT_TYPES);
        }
        return type;
    }

    /**
     * Reads an optional int with a fallback and rejects negative values, naming the offending key
     * in the message.
     */
    private static int nonNegative(JsonObject source, String key, int fallback, String what) {
        int value = ScriptJson.optInt(source, key, fallback);
        if (value < 0) {
            throw ScriptJson.fail(what + " '" + key + "' must not be negative, got " + value);
        }
        return value;
    }

    /**
     * NaN is tested first because both range comparisons are false for NaN, so it would otherwise
     * slip through.
     */
    private static void requireUnitInterval(double value, String what) {
        if (Double.isNaN(value) || value < 0 || value > 1) {
            throw ScriptJson.fail(what + " must be between 0 and 1, got " + value);
        }
    }

    /**
     * Each box must be an array of exactly six JSON numbers, in the order shown in the error
     * message. Every number is rebuilt through ScriptJson.number into a new array, so the output
     * holds only the checked numbers.
     */
    private static JsonArray validateBoundBoxes(JsonArray boxes, String what) {
        JsonArray ans = new JsonArray();
        for (JsonElement element : boxes) {
            if (element == null || !element.isJsonArray()) {
                throw ScriptJson.fail(what + " must contain [minX,minY,minZ,maxX,maxY,maxZ] arrays");
            }
            JsonArray box = element.getAsJsonArray();
            // A box of five or seven numbers fails here, and the message reports the size it got.
            if (box.size() != 6) {
                throw ScriptJson.fail(what + " box must have exactly 6 numbers, got " + box.size());
            }
            JsonArray normalized = new JsonArray();
            for (int i = 0; i < 6; i++) {
                JsonElement value = box.get(i);
                if (!value.isJsonPrimitive() || !value.getAsJsonPrimitive().isNumber()) {
                    throw ScriptJson.fail(what + " box entries must be numbers");
                }
                normalized.add(ScriptJson.number(value.getAsNumber()));
            }
            ans.add(normalized);
        }
        return ans;
    }

    /**
     * `owner` and `what` are used only in the error message; a missing key adds nothing to the
     * target.
     */
    private static void copyOptionalId(JsonObject source, JsonObject target, String key,
            ResourceLocation owner, String what) {
        String raw = ScriptJson.optString(source, key);
        if (raw == null) {
            return;
        }
        target.addProperty(key, ScriptJson.rl(raw, "structure_config '" + owner + "' " + what).toString());
    }
}
