/*
 * Tests the trade helpers one at a time. It checks how TradeSpecParser reads strings and maps into
 * stacks and inputs, and the kind, coin, clamping and validity rules of TradeOfferView. It also
 * checks OfferId sanitising, removal by id, the synced packet's byte round trip into the client
 * cache, and doTrade. Tests that need registries or tags first call Servers.start, and the view
 * helper builds each view against a shared TradeOfferList.
 */
package top.dravivik.nitorijs.trade;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static top.dravivik.nitorijs.Servers.json;

import dev.xkmc.gensokyolegacy.content.rpg.core.CodecRegistry;
import dev.xkmc.gensokyolegacy.init.GensokyoLegacy;

import io.netty.buffer.Unpooled;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

import top.dravivik.nitorijs.Servers;
import top.dravivik.nitorijs.api.GLTradeEventJS;
import top.dravivik.nitorijs.net.SyncedOffersPacket;

/** Rules of the trade helpers that TradeJobsTest does not pin down. */
class TradeRulesTest {

    /**
     * Assumes the test server's minecraft:logs tag holds exactly these two items in this order,
     * because assertInput compares lists in order.
     */
    private static final List<Item> LOGS = List.of(Items.OAK_LOG, Items.BIRCH_LOG);

    private static void assertStack(Item item, int count, ItemStack stack) {
        assertTrue(stack.is(item), stack.toString());
        assertEquals(count, stack.getCount());
    }

    private static void assertInput(List<Item> items, int count, String text, OfferInputView input) {
        assertEquals(items, Arrays.stream(input.getIngredient().getItems()).map(ItemStack::getItem).toList());
        assertEquals(count, input.getCount());
        assertEquals(text, input.getText());
    }

    /**
     * Adds each new view to list, so list-wide calls such as removeById see it.
     */
    private static TradeOfferView view(ServerPlayer player, TradeOfferList list, Map<?, ?> spec) {
        var view = TradeOfferView.fromScript(player, GensokyoLegacy.KAWASHIRO_NITORI, spec, list);
        list.add(view);
        return view;
    }

    @Test
    void specParserReadsStacks() {
        Servers.start();
        // A count can lead as 3x or trail as X2 in either case, outer spaces are trimmed, and a
        // bare path such as apple takes the minecraft namespace. Air, unknown items and text that
        // is not an id all give an empty stack.
        assertStack(Items.APPLE, 3, TradeSpecParser.stack("3x minecraft:apple"));
        assertStack(Items.APPLE, 2, TradeSpecParser.stack(" apple X2 "));
        for (String none : List.of("air", "minecraft:air", "minecraft:nope", "Not An Id", "4x minecraft:nope")) {
            assertTrue(TradeSpecParser.stack(none).isEmpty(), none);
        }
        var named = TradeSpecParser.stack(Map.of("item", "minecraft:apple", "count", 2,
                "components", Map.of("minecraft:custom_name", "Big")));
        var expected = ItemStack.CODEC.decode(json("{id: 'minecraft:apple', count: 2, components: {'minecraft:custom_name': 'Big'}}"));
        assertTrue(ItemStack.matches(expected.result().orElseThrow(), named), named.toString());
        // Two plain apples must not match, which shows that the components map really set the
        // custom name.
        assertFalse(ItemStack.matches(new ItemStack(Items.APPLE, 2), named));
        var badComponents = Map.of("id", "minecraft:apple", "count", 0, "components", Map.of("Bad Key", 1));
        // The id key works like item, a count of 0 becomes 1, and a component with a bad key is
        // dropped rather than failing the stack, which leaves one plain apple.
        assertTrue(ItemStack.matches(new ItemStack(Items.APPLE), TradeSpecParser.stack(badComponents)));
    }

    @Test
    void specParserReadsInputs() {
        Servers.start();
        // A leading # reads a tag, and the count can lead as 2x or trail as x4.
        assertInput(LOGS, 2, null, TradeSpecParser.input("2x #minecraft:logs"));
        assertInput(List.of(Items.COAL), 4, null, TradeSpecParser.input("minecraft:coal x4"));
        // In map form a count of 0 becomes 1, tag wins over item and may keep its #, a missing
        // count means 1, and empty text becomes null.
        assertInput(LOGS, 1, "wood", TradeSpecParser.input(Map.of("tag", "minecraft:logs", "count", 0, "text", "wood")));
        assertInput(LOGS, 3, null, TradeSpecParser.input(Map.of("tag", "#minecraft:logs", "item", "minecraft:coal", "count", 3)));
        assertInput(List.of(Items.COAL), 1, null, TradeSpecParser.input(Map.of("item", "minecraft:coal", "text", "")));
        // A bare #, an unknown tag, a map with an air item and a map with neither item nor tag all
        // give null.
        for (Object none : List.of("air", "minecraft:nope", "#", "#minecraft:no_such_tag", Map.of("item", "minecraft:air"), Map.of("count", 2))) {
            assertNull(TradeSpecParser.input(none), none.toString());
        }
    }

    @Test
    void offerViewKindCoinsClampsAndValidity() {
        var player = Servers.start().addPlayer("Eve");
        var list = new TradeOfferList();
        var buying = view(player, list, Map.of("output", "5x gensokyolegacy:coin", "inputs", "minecraft:apple"));
        // A coin output makes the offer BUYING, and its coin value is the output count, 5.
        assertEquals("BUYING", buying.getKind());
        assertEquals(5, buying.getCoin());
        buying.setCoin(0);
        // Setting 0 coins clamps the output to one coin.
        assertStack(GensokyoLegacy.COIN, 1, buying.getOutput());

        var trade = view(player, list, Map.of("output", "minecraft:diamond", "coin", 3,
                "inputs", List.of("2x gensokyolegacy:coin", "minecraft:coal")));
        assertEquals("TRADE", trade.getKind());
        // The coin value sums the coin key and the coin inputs: 3 + 2 = 5.
        assertEquals(5, trade.getCoin());
        trade.setCoin(4);
        assertEquals(4, trade.getCoin());
        // setCoin merges every coin into a single coin input of count 4 placed after the other
        // inputs, so coal moves to index 0.
        assertInput(List.of(Items.COAL), 1, null, trade.getInputs().get(0));
        assertInput(List.of(GensokyoLegacy.COIN), 4, null, trade.getInputs().get(1));
        trade.setCoin(0);
        // With 0 coins the coin input is removed, and with only coal left the offer becomes
        // PROCESSING.
        assertEquals(1, trade.getInputs().size());
        assertEquals("PROCESSING", trade.getKind());
        // An input from the currency tag is enough to make the offer TRADE.
        assertEquals("TRADE", view(player, list, Map.of("output", "minecraft:apple", "inputs", "#gensokyolegacy:currency")).getKind());

        var clamped = view(player, list, Map.of("output", "minecraft:apple", "inputs", "minecraft:coal", "stock", -2));
        assertEquals(0, clamped.getStock());
        clamped.setStock(-1);
        clamped.setRestockTime(-1);
        clamped.getInputs().get(0).setCount(-5);
        // Stock and restock time clamp at 0 and an input count at 1, so -2, -1, -1 and -5 become
        // 0, 0, 0 and 1.
        assertEquals(List.of(0, 0, 1), List.of(clamped.getStock(), clamped.getRestockTime(), clamped.getInputs().get(0).getCount()));

        // A stock of 0 is still valid, but an air output or null inputs are not.
        assertTrue(clamped.isValid());
        assertFalse(view(player, list, Map.of("output", "air", "inputs", "minecraft:coal")).isValid());
        clamped.setInputs(null);
        assertFalse(clamped.isValid());
    }

    @Test
    void offerIdsAreSanitisedAndNeverEmpty() {
        var uuid = UUID.fromString("0000000a-0000-0000-0000-00000000000b");
        var base = "nitorijs:dynamic/" + uuid + "/reimu/";
        // The namespace up to the first colon and the leading slash are dropped, the text is
        // lowercased, and spaces and dots become underscores. So Sell/Big Tea.v2 gives
        // sell/big_tea_v2, while a later colon, as in a:b:c, also becomes an underscore.
        assertEquals(base + "sell/big_tea_v2", OfferId.of(uuid, "reimu", "mypack:/Sell/Big Tea.v2").toString());
        assertEquals(base + "b_c", OfferId.of(uuid, "reimu", "a:b:c").toString());
        for (String empty : List.of("", "mypack:", "///")) {
            // An id that is empty after sanitising falls back to offer.
            assertEquals(base + "offer", OfferId.of(uuid, "reimu", empty).toString());
        }
        assertEquals("kawashiro_nitori", OfferId.characterPath(ResourceLocation.tryParse("gensokyolegacy:kawashiro_nitori")));
    }

    @Test
    void removeByIdRemovesEveryMatchingView() {
        var player = Servers.start().addPlayer("Eve");
        var list = new TradeOfferList();
        var a = view(player, list, Map.of("id", "a", "output", "minecraft:apple", "inputs", "minecraft:coal"));
        var b = view(player, list, Map.of("id", "b", "output", "minecraft:apple", "inputs", "minecraft:coal"));
        var again = view(player, list, Map.of("id", "A", "output", "minecraft:cookie", "inputs", "minecraft:coal"));
        list.removeById(a.getId());
        // a and A sanitise to one id, so both are removed and flagged, leaving only b.
        assertEquals(List.of(b), list);
        assertTrue(a.isRemoved() && again.isRemoved());
        assertFalse(b.isRemoved());
    }

    @Test
    void syncedOffersSurviveAByteRoundTrip() {
        // The custom-named output, an input count of 300 (more than one 64-item stack of coal) and
        // the input text must all survive the packet.
        MinecraftServer server = Servers.start(scripts -> scripts.<GLTradeEventJS>listen("GL", "trade", e -> e.addOffer(Map.of(
                "output", Map.of("item", "minecraft:apple", "count", 3, "components", Map.of("minecraft:custom_name", "Red")),
                "inputs", List.of(Map.of("item", "minecraft:coal", "count", 300, "text", "lots")), "restockTime", 0))));
        var player = server.addPlayer("Eve");
        var offers = TradeJobsTest.offers(player, GensokyoLegacy.KAWASHIRO_NITORI.create(server.overworld()));
        var bytes = Unpooled.buffer();
        var buf = new RegistryFriendlyByteBuf(bytes, server.overworld().registryAccess());
        SyncedOffersPacket.STREAM_CODEC.encode(buf, SyncedOffersPacket.from(player));
        var decoded = SyncedOffersPacket.STREAM_CODEC.decode(buf);
        // No bytes may remain, so the decoder reads exactly what the encoder wrote.
        assertEquals(0, bytes.readableBytes());

        // The executor runs each task at once on the calling thread, so the client cache is filled
        // before the lookup below.
        SyncedOffersPacket.handle(decoded, task -> CompletableFuture.runAsync(task, Runnable::run));
        var server0 = offers.get(0);
        var client = ClientOfferCache.find(server0.unwrapKey().orElseThrow().location()).value();
        TradeJobsTest.assertOffer(client, server0.value().result(), server0.value().recurrence(),
                List.of(List.of(Items.COAL), 300, Optional.of("lots")));
    }

    @Test
    void doTradeWithoutTradeCompleteListenerStillTrades() {
        MinecraftServer server = Servers.start(TradeJobsTest::nitori);
        var player = server.addPlayer("Eve");
        TradeJobsTest.offers(player, GensokyoLegacy.KAWASHIRO_NITORI.create(server.overworld()));
        var id = TradeJobsTest.dynamic(player, "wrench");
        var offer = CodecRegistry.TRADE.get(server.overworld().registryAccess(), id).value();
        player.getInventory().add(new ItemStack(Items.APPLE, 2));
        player.getInventory().add(new ItemStack(Items.BIRCH_LOG));
        player.getInventory().add(new ItemStack(GensokyoLegacy.COIN, 6));
        offer.doTrade(player);
        // Slot 0 only frees up for the two diamonds if both apples were taken, and slot 2 keeps
        // one of the six coins, so the trade spent five.
        assertStack(Items.DIAMOND, 2, player.getInventory().items.get(0));
        assertStack(GensokyoLegacy.COIN, 1, player.getInventory().items.get(2));
    }
}
