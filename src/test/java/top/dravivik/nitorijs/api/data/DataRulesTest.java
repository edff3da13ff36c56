/*
 * Exercises the rules under GLData directly, mostly without a server. ScriptJson turns script
 * values into ids, counts, ingredients and whole ints; StaticTrade.parse builds the offer JSON and
 * its id; DataFiles.dataMap merges entries into one generated file per map. Bootstrap runs once
 * first so that item and entity lookups see registered content. Every failure case goes through
 * GLDataTest.fails, which checks the message prefix and a fragment of the message.
 */
package top.dravivik.nitorijs.api.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static top.dravivik.nitorijs.Servers.json;
import static top.dravivik.nitorijs.api.data.GLDataTest.NITORI;
import static top.dravivik.nitorijs.api.data.GLDataTest.fails;
import static top.dravivik.nitorijs.api.data.GLDataTest.file;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import dev.latvian.mods.kubejs.generator.KubeDataGenerator;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.Bootstrap;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The rules GLData rests on: ScriptJson ids, counts and ingredients, StaticTrade, DataFiles. */
class DataRulesTest {

    private static final ResourceLocation COAL = ResourceLocation.withDefaultNamespace("coal");

    /** The game start registers the content (the youkai among it) before any script runs. */
    @BeforeAll
    static void bootstrap() {
        Bootstrap.bootStrap();
    }

    /**
     * Parses one ingredient, passing 'input' as the field name the parser is given for its error
     * messages.
     */
    private static JsonObject ingredient(JsonElement element) {
        return ScriptJson.ingredientElement(element, "input");
    }

    /**
     * Wraps the fields in braces and returns only the offer JSON; the parsed id is read separately
     * through id().
     */
    private static JsonObject trade(String fields) {
        return StaticTrade.parse(json("{" + fields + "}")).offer();
    }

    @Test
    void idsGetTheNitoriNamespaceAndMustBeValidAndKnown() {
        // Ids are trimmed and get the nitorijs namespace when they have none, so ' shop/coal '
        // becomes nitorijs:shop/coal. Items must also exist, so bare 'coal' becomes nitorijs:coal
        // and fails as unknown.
        assertEquals("nitorijs:shop/coal", ScriptJson.rl(" shop/coal ", "id").toString());
        assertEquals(COAL, ScriptJson.item("minecraft:coal", "item"));
        fails("not a valid resource id: 'Shop Coal'", () -> ScriptJson.rl("Shop Coal", "id"));
        fails("unknown item 'nitorijs:coal'", () -> ScriptJson.item("coal", "item"));
        fails("unknown entity type 'minecraft:cow'", () -> ScriptJson.entity("minecraft:cow", "character"));
    }

    @Test
    void countsComeFromAPrefixOrASuffix() {
        // An item stack keys the item under id, while the ingredient on the next line keys it
        // under item. Both read a count of 4, whether it is written as the 4x prefix or the x4
        // suffix.
        assertEquals(json("{id: 'minecraft:coal', count: 4}"),
                ScriptJson.itemStackElement(new JsonPrimitive("4x minecraft:coal"), "result"));
        assertEquals(json("{item: 'minecraft:coal', count: 4}"), ingredient(new JsonPrimitive("minecraft:coal x4")));
        // A count of 0 is rejected, not silently raised to 1.
        fails("count must be at least 1", () -> ingredient(new JsonPrimitive("0x minecraft:coal")));
    }

    @Test
    void ingredientsAreOneItemOrOneTag() {
        // A leading # marks a tag, and the stored tag name drops the #.
        assertEquals(json("{tag: 'minecraft:logs', count: 2}"), ingredient(new JsonPrimitive("2x #minecraft:logs")));
        assertEquals(json("{tag: 'minecraft:logs', count: 3, text: 'wood'}"),
                ingredient(json("{tag: '#minecraft:logs', count: 3, text: 'wood'}")));
        // The object form accepts a #-prefixed name even under item and turns it into a tag; a
        // missing count becomes 1.
        assertEquals(json("{tag: 'minecraft:logs', count: 1}"), ingredient(json("{item: '#minecraft:logs'}")));
        // Multi-item lists, custom ingredient types and item components are each refused, leaving
        // exactly one item or one tag with a count and optional text.
        fails("'items' list", () -> ingredient(json("{items: ['minecraft:coal']}")));
        fails("custom ingredient types", () -> ingredient(json("{type: 'x:y', item: 'minecraft:coal'}")));
        fails("cannot carry item components", () -> ingredient(json("{item: 'minecraft:coal', components: {}}")));
    }

    @Test
    void numbersMustBeWholeInts() {
        // 2.0 passes as 2 because it has no fraction. 2.5 fails as not whole, and 3e9 fails
        // because it exceeds Integer.MAX_VALUE (2147483647).
        assertEquals(2, ScriptJson.asInt(json("{n: 2.0}").get("n"), "n"));
        fails("'n' must be a whole number", () -> ScriptJson.asInt(new JsonPrimitive(2.5), "n"));
        fails("'n' is out of integer range", () -> ScriptJson.asInt(new JsonPrimitive(3e9), "n"));
    }

    @Test
    void tradesDefaultToOneStockADayAndPutTheCoinLast() {
        String offer = "character: '" + NITORI + "', result: 'minecraft:apple'";
        // With no stock given, the recurrence is maxStock 1 with restockTime 24000, and missing
        // conditions become an empty list. coin 3 becomes a gensokyolegacy:coin ingredient of
        // count 3, placed after the listed coal and logs.
        assertEquals(json("{character: '" + NITORI + "', conditions: [], ingredients: [{item: 'minecraft:coal', count: 1},"
                + " {tag: 'minecraft:logs', count: 1}, {item: 'gensokyolegacy:coin', count: 3}],"
                + " recurrence: {maxStock: 1, restockTime: 24000}, result: {id: 'minecraft:apple', count: 1}}"),
                trade("id: 'a', coin: 3, ingredients: ['minecraft:coal', '#minecraft:logs'], " + offer));
        // An explicit recurrence wins over stock: stock 9 is ignored, and restockTime 0 is kept as
        // written.
        assertEquals(json("{maxStock: 3, restockTime: 0}"),
                trade("id: 'b', stock: 9, recurrence: {maxStock: 3, restockTime: 0}, " + offer).get("recurrence"));
        // The parsed id of 'a' carries the nitorijs namespace.
        assertEquals(ResourceLocation.fromNamespaceAndPath("nitorijs", "a"), StaticTrade.parse(json("{id: 'a', " + offer + "}")).id());
    }

    @Test
    void badTradesFail() {
        String offer = "character: '" + NITORI + "', result: 'minecraft:apple'";
        // A trade without an id fails first; once the id is known, messages name the trade, as in
        // 'nitorijs:a' is missing 'character'.
        fails("needs an 'id'", () -> trade(offer));
        fails("'nitorijs:a' is missing 'character'", () -> trade("id: 'a', result: 'minecraft:apple'"));
        // Stock must be at least 1, while coin must only be non-negative, so the two limits differ
        // by one.
        fails("stock must be at least 1, got 0", () -> trade("id: 'a', stock: 0, " + offer));
        fails("coin must not be negative, got -1", () -> trade("id: 'a', coin: -1, " + offer));
        fails("recurrence must be an object", () -> trade("id: 'a', recurrence: 5, " + offer));
        // A given recurrence needs both fields; here only maxStock is present, so restockTime is
        // reported missing.
        fails("missing required number 'restockTime'", () -> trade("id: 'a', recurrence: {maxStock: 2}, " + offer));
    }

    @Test
    void aRepeatedDataMapKeyReplacesOnlyItsOwnEntry() {
        // Three writes go to one map, the third repeating coal. Coal ends as {n: 3}, apple keeps
        // {n: 2}, and both sit in the one file. The short name morichika_offer resolves to the
        // item folder.
        var event = new KubeDataGenerator();
        var apple = ResourceLocation.withDefaultNamespace("apple");
        DataFiles.dataMap(event, "morichika_offer", COAL, json("{n: 1}"));
        DataFiles.dataMap(event, "morichika_offer", apple, json("{n: 2}"));
        DataFiles.dataMap(event, "morichika_offer", COAL, json("{n: 3}"));
        assertEquals(json("{values: {'minecraft:coal': {n: 3}, 'minecraft:apple': {n: 2}}}"),
                file(event, "gensokyolegacy", "data_maps/item/morichika_offer"));
    }

    @Test
    void explicitFoldersMustBeCleanPathsAndShortNamesKnown() {
        var event = new KubeDataGenerator();
        // A name containing slashes is read as folder plus map name, so worldgen/structure/x is
        // written to data_maps/worldgen/structure/x.
        DataFiles.dataMap(event, "worldgen/structure/x", COAL, new JsonObject());
        assertEquals(json("{values: {'minecraft:coal': {}}}"), file(event, "gensokyolegacy", "data_maps/worldgen/structure/x"));
        // The name is split at its last slash. 'a//b' leaves folder 'a/', '/item' leaves an empty
        // folder, and 'item/' leaves an empty map name; each of these fails.
        fails("registry folder must be lowercase [a-z0-9_/], got 'a/'", () -> DataFiles.dataMap(event, "a//b", COAL, new JsonObject()));
        fails("registry folder must be lowercase [a-z0-9_/], got ''", () -> DataFiles.dataMap(event, "/item", COAL, new JsonObject()));
        fails("map name must be lowercase [a-z0-9_], got ''", () -> DataFiles.dataMap(event, "item/", COAL, new JsonObject()));
        // A name without a slash must be one of the known short names, and gifts is not one of
        // them.
        fails("unknown data map 'gifts'", () -> DataFiles.dataMap(event, "gifts", COAL, new JsonObject()));
    }
}
