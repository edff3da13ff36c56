/*
 * Runs GLData's writers end to end, in two ways. Some tests collect output in a bare
 * KubeDataGenerator and read the generated JSON back with file. Others start a server whose
 * generateData handler writes through GLData, then check that the server's trade registry and data
 * maps hold what was written. fails is the shared check for script mistakes and is also used by
 * DataRulesTest.
 */
package top.dravivik.nitorijs.api.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static top.dravivik.nitorijs.Servers.json;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.latvian.mods.kubejs.generator.KubeDataGenerator;
import dev.latvian.mods.kubejs.script.data.GeneratedData;
import dev.xkmc.gensokyolegacy.content.rpg.core.CodecRegistry;
import dev.xkmc.gensokyolegacy.content.rpg.core.ServerCharacterDialogManager;
import dev.xkmc.gensokyolegacy.init.GensokyoLegacy;
import dev.xkmc.gensokyolegacy.init.registrate.GLMeta;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.Bootstrap;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

import top.dravivik.nitorijs.Servers;

/** Static trade offers, dialogs, dialog starters, quests and data maps through GLData, and GLData's own validation. */
class GLDataTest {

    /**
     * Entity id of the character that owns the trades, dialog starters and quests here and in
     * DataRulesTest.
     */
    static final String NITORI = "gensokyolegacy:kawashiro_nitori";

    /** The game start registers the content (the youkai among it) before any script runs. */
    @BeforeAll
    static void bootstrap() {
        Bootstrap.bootStrap();
    }

    /** The generated {@code data/<ns>/<path>.json}, parsed. */
    static JsonObject file(KubeDataGenerator event, String ns, String path) {
        // Generated entries are keyed by namespace and by path with .json appended, so callers
        // pass paths without the extension.
        GeneratedData data = event.getGenerated(ResourceLocation.fromNamespaceAndPath(ns, path + ".json"));
        assertNotNull(data, ns + ":" + path);
        // The stored bytes are decoded as UTF-8 and must hold a JSON object.
        return JsonParser.parseString(new String(data.data().get(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    static void fails(String part, Executable call) {
        String message = assertThrows(IllegalArgumentException.class, call).getMessage();
        // Every rejection must be an IllegalArgumentException whose message starts with the GLData
        // prefix and contains part. The full message is the failure text, so a mismatch shows what
        // was actually thrown.
        assertTrue(message.startsWith("[NitoriJS] GLData: ") && message.contains(part), message);
    }

    @Test
    void tradeOffersAreWrittenAndServedByTheCharacter() {
        // A one-slot array lets the lambda hand out its generator, because a captured local must
        // be effectively final.
        KubeDataGenerator[] generated = new KubeDataGenerator[1];
        MinecraftServer server = Servers.start(scripts -> scripts.generateData(event -> {
            generated[0] = event;
            // shop/coal gets the nitorijs namespace, so its file sits under nitorijs at
            // gensokyolegacy/trade/shop/coal; ex:gem keeps its own namespace.
            GLData.tradeOffer(event, json("{id: 'shop/coal', character: '" + NITORI + "',"
                    + " output: '3x minecraft:apple', inputs: ['minecraft:coal'], coin: 2, stock: 4}"));
            // tradeOffers takes an object holding an offers list, and a single string is accepted
            // as inputs.
            GLData.tradeOffers(event, json("{offers: [{id: 'ex:gem', character: '" + NITORI + "',"
                    + " output: 'minecraft:diamond', inputs: '2x minecraft:emerald'}]}"));
        }));
        // '3x' becomes result count 3, stock 4 becomes maxStock 4, and coin 2 follows coal as the
        // last ingredient.
        assertEquals(json("{character: '" + NITORI + "', conditions: [],"
                + " ingredients: [{item: 'minecraft:coal', count: 1}, {item: 'gensokyolegacy:coin', count: 2}],"
                + " recurrence: {maxStock: 4, restockTime: 24000}, result: {id: 'minecraft:apple', count: 3}}"),
                file(generated[0], "nitorijs", "gensokyolegacy/trade/shop/coal"));

        ServerLevel level = server.overworld();
        ResourceLocation coal = ResourceLocation.tryParse("nitorijs:shop/coal");
        ResourceLocation gem = ResourceLocation.tryParse("ex:gem");
        // The trade registry holds exactly the two written ids, which shows generated data reached
        // the running server.
        assertEquals(Set.of(coal, gem), level.registryAccess().registry(CodecRegistry.TRADE.key()).orElseThrow().keySet());
        var offers = ServerCharacterDialogManager.get(level, GensokyoLegacy.KAWASHIRO_NITORI)
                .getTradeOffers(server.addPlayer("Kappa"), GensokyoLegacy.KAWASHIRO_NITORI.create(level));
        // The character serves both offers, and the test expects them in the order they were
        // written: coal, then gem.
        assertEquals(List.of(coal, gem), offers.stream().map(h -> h.unwrapKey().orElseThrow().location()).toList());
        var offer = offers.getFirst().value();
        assertEquals(3, offer.result().getCount());
        assertEquals(4, offer.recurrence().maxStock());
        // The last ingredient is the coin entry, with count 2.
        assertEquals(2, offer.ingredients().getLast().count());
    }

    @Test
    void dialogsStartersAndQuestsAreWrittenNormalized() {
        var event = new KubeDataGenerator();
        String options = "options: [{type: 'gensokyolegacy:close'}]";
        // The unknown key junk is dropped on write, as the expected file below shows.
        GLData.dialog(event, "nitori/hello", json("{text: 'lang.hello', " + options + ", animations: ['wave'], junk: 1}"));
        // The dialog reference nitori/hello is written as nitorijs:nitori/hello, weight 2.0 as 2,
        // and missing conditions as [].
        GLData.dialogStarter(event, "ex:start", json("{character: '" + NITORI + "', dialog: 'nitori/hello', weight: 2.0}"));
        String dialogs = "initialDialog: {type: 'a'}, followUpDialog: {type: 'b'}, completionDialog: {type: 'c'}";
        // The single conditions object is written as a one-element list, and the recurrence keeps
        // cooldown but drops extra.
        GLData.quest(event, "nitori/quest", json("{character: '" + NITORI + "', title: 't', description: 'd',"
                + " conditions: {type: 'gensokyolegacy:has_item'}, recurrence: {cooldown: 100, extra: 1},"
                + " requirements: {coal: {type: 'has_item'}}, rewards: [{type: 'give'}], " + dialogs + "}"));

        assertEquals(json("{text: 'lang.hello', " + options + ", animations: ['wave']}"),
                file(event, "nitorijs", "gensokyolegacy/dialog/nitori/hello"));
        assertEquals(json("{character: '" + NITORI + "', conditions: [], dialog: 'nitorijs:nitori/hello', weight: 2}"),
                file(event, "ex", "gensokyolegacy/dialog_starter/start"));
        assertEquals(json("{character: '" + NITORI + "', conditions: [{type: 'gensokyolegacy:has_item'}],"
                + " title: 't', description: 'd', recurrence: {cooldown: 100}, requirements: {coal: {type: 'has_item'}},"
                + " rewards: [{type: 'give'}], " + dialogs + "}"),
                file(event, "nitorijs", "gensokyolegacy/quest/nitori/quest"));
    }

    @Test
    void dataMapsMergeIntoOneFileAndTheServerReadsThem() {
        KubeDataGenerator[] generated = new KubeDataGenerator[1];
        MinecraftServer server = Servers.start(scripts -> scripts.generateData(event -> {
            generated[0] = event;
            // The gift type is trimmed and upper-cased, so ' food ' becomes FOOD; the missing
            // cooldown is filled with 1000.
            GLData.giftData(event, "minecraft:cookie", json("{favor: 5, type: ' food '}"));
            GLData.giftData(event, "minecraft:apple", json("{favor: 2, cooldown: 0, type: 'FROG'}"));
            GLData.defaultDialog(event, NITORI, json("{greeting: 'lang.greeting', trade: 'lang.trade'}"));
            // The explicit name block/glow is written under that folder as given.
            GLData.dataMap(event, "block/glow", "minecraft:stone", json("{level: 3}"));
        }));
        JsonObject cookie = json("{favor: 5, cooldown: 1000, type: 'FOOD'}");
        assertEquals(json("{values: {'minecraft:cookie': " + cookie + ","
                + " 'minecraft:apple': {favor: 2, cooldown: 0, type: 'FROG'}}}"),
                file(generated[0], "gensokyolegacy", "data_maps/item/gift_data"));
        assertEquals(json("{values: {'minecraft:stone': {level: 3}}}"),
                file(generated[0], "gensokyolegacy", "data_maps/block/glow"));

        var access = server.overworld().registryAccess();
        // Reading through the server's registry access returns the normalized cookie entry, so the
        // generated file reached the live data map.
        assertEquals(cookie, GLMeta.GIFT_DATA.get(access,
                BuiltInRegistries.ITEM.getHolder(ResourceLocation.tryParse("minecraft:cookie")).orElseThrow()));
        // Fields the script left out, visitGreeting and partyGreeting, come back as empty strings.
        assertEquals(json("{greeting: 'lang.greeting', visitGreeting: '', partyGreeting: '', trade: 'lang.trade'}"),
                GLMeta.DIALOG_DATA.get(access, BuiltInRegistries.ENTITY_TYPE.getHolder(ResourceLocation.tryParse(NITORI)).orElseThrow()));
    }

    @Test
    void scriptMistakesFailAndWriteNothing() {
        var event = new KubeDataGenerator();
        // 'weapon' is not a known gift type, so the call throws before writing.
        fails("unknown gift type 'weapon'",
                () -> GLData.giftData(event, "minecraft:cookie", json("{favor: 1, type: 'weapon'}")));
        String gifts = "like: 'a', neutral: 'b', dislike: 'c'";
        // A threshold needs a returnTable; the same dialog without a threshold is accepted on the
        // next line.
        fails("threshold 2 but no 'returnTable'", () -> GLData.giftDialog(event, NITORI, json("{" + gifts + ", threshold: 2}")));
        GLData.giftDialog(event, NITORI, json("{" + gifts + "}"));
        // minPrice 5 above maxPrice 4 breaks the price range, and minStock 0 breaks the stock
        // range; 0, 0, 1, 1 is accepted.
        fails("0 <= minPrice <= maxPrice", () -> GLData.morichikaOffer(event, "minecraft:coal",
                json("{minPrice: 5, maxPrice: 4, minStock: 1, maxStock: 1}")));
        fails("1 <= minStock <= maxStock", () -> GLData.morichikaOffer(event, "minecraft:coal",
                json("{minPrice: 0, maxPrice: 0, minStock: 0, maxStock: 1}")));
        GLData.morichikaOffer(event, "minecraft:coal", json("{minPrice: 0, maxPrice: 0, minStock: 1, maxStock: 1}"));
        // A quest dialog must be an inline object; a registry id string such as 'nitorijs:hello'
        // is refused.
        fails("cannot be dialog registry ids", () -> GLData.quest(event, "q", json("{character: '" + NITORI + "',"
                + " title: 't', description: 'd', requirements: {}, rewards: [], initialDialog: 'nitorijs:hello'}")));
        // Map names are checked for case, so 'Gift' fails.
        fails("map name must be lowercase", () -> GLData.dataMap(event, "Gift", "minecraft:coal", new JsonObject()));
        // Only the two valid calls wrote a file: gift_dialog and morichika_offer.
        assertEquals(2, event.getAll().size());
    }
}
