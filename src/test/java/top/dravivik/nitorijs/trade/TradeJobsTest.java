/*
 * Covers the trade path from script to finished trade. nitori writes three static Nitori offers
 * and a GL.trade listener that adds, removes and edits offers, and offers resolves them for one
 * player. The tests then check the resulting list, registry lookups by id, the GL.tradeComplete
 * event posted by doTrade, and the client sync when TradeProvider.open runs. An untouched static
 * offer stays a plain registry holder, while added or edited offers become ManagedOfferHolder
 * instances under per-player dynamic ids.
 */
package top.dravivik.nitorijs.trade;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static top.dravivik.nitorijs.Servers.json;

import dev.latvian.mods.kubejs.script.ScriptManager;
import dev.xkmc.gensokyolegacy.content.entity.youkai.YoukaiEntity;
import dev.xkmc.gensokyolegacy.content.rpg.core.CodecRegistry;
import dev.xkmc.gensokyolegacy.content.rpg.core.IngredientEntry;
import dev.xkmc.gensokyolegacy.content.rpg.core.ServerCharacterDialogManager;
import dev.xkmc.gensokyolegacy.content.rpg.trade.TradeOffer;
import dev.xkmc.gensokyolegacy.content.rpg.trade.TradeRecurrence;
import dev.xkmc.gensokyolegacy.content.ui.trade.TradeProvider;
import dev.xkmc.gensokyolegacy.init.GensokyoLegacy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

import top.dravivik.nitorijs.Servers;
import top.dravivik.nitorijs.api.GLTradeCompleteEventJS;
import top.dravivik.nitorijs.api.GLTradeEventJS;
import top.dravivik.nitorijs.api.data.GLData;

/** GL.trade, dynamic id resolution, GL.tradeComplete and the trade screen sync, each started where the game starts it. */
class TradeJobsTest {

    /** Three static offers of Nitori; GL.trade adds "wrench", removes "gone" and edits "edit". */
    static void nitori(ScriptManager scripts) {
        scripts.generateData(event -> {
            for (String spec : List.of(
                    "{id: 'nitorijs:nitori/keep', output: '3x minecraft:apple', inputs: ['minecraft:coal'], coin: 2, stock: 4}",
                    "{id: 'nitorijs:nitori/gone', output: 'minecraft:cookie', inputs: ['minecraft:coal']}",
                    "{id: 'nitorijs:nitori/edit', output: 'minecraft:diamond', inputs: ['minecraft:emerald'], stock: 2}")) {
                var offer = json(spec);
                // None of the specs names a character, so each gets Nitori here before it is
                // written.
                offer.addProperty("character", "gensokyolegacy:kawashiro_nitori");
                GLData.tradeOffer(event, offer);
            }
        });
        scripts.<GLTradeEventJS>listen("GL", "trade", e -> {
            // The inputs mix a suffix-count string with a tag object carrying display text; coin 5
            // is appended after them.
            e.addOffer(Map.of("id", "wrench", "output", "2x minecraft:diamond", "coin", 5, "stock", 3,
                    "inputs", List.of("minecraft:apple x2", Map.of("tag", "#minecraft:logs", "text", "logs"))));
            e.removeOffer("nitorijs:nitori/gone");
            // Changing coin and stock through the view turns the static edit offer into a managed
            // dynamic one, as the first test shows.
            e.forEachOffer(view -> {
                if (view.getId().equals("nitorijs:nitori/edit")) {
                    view.setCoin(7);
                    view.setStock(9);
                }
            });
        });
    }

    /**
     * Resolving offers for a player runs the GL.trade listener, so the tests call this before
     * looking up dynamic ids.
     */
    static List<Holder<TradeOffer>> offers(ServerPlayer player, YoukaiEntity nitori) {
        return ServerCharacterDialogManager.get(player.serverLevel(), nitori.getType()).getTradeOffers(player, nitori);
    }

    /**
     * Builds a dynamic offer's id, nitorijs:dynamic/<player uuid>/kawashiro_nitori/<path>, for
     * paths such as nitori/edit or wrench.
     */
    static ResourceLocation dynamic(ServerPlayer player, String path) {
        return ResourceLocation.tryParse("nitorijs:dynamic/" + player.getUUID() + "/kawashiro_nitori/" + path);
    }

    static List<Item> items(IngredientEntry entry) {
        return Arrays.stream(entry.ingredient().getItems()).map(ItemStack::getItem).toList();
    }

    /**
     * Each ingredient is compared as the triple [items, count, text], so expected inputs must be
     * built in that same form, as input does.
     */
    static void assertOffer(TradeOffer offer, ItemStack result, TradeRecurrence recurrence, Object... inputs) {
        assertTrue(ItemStack.matches(result, offer.result()), offer.result().toString());
        assertEquals(recurrence, offer.recurrence());
        var actual = new ArrayList<>();
        for (var entry : offer.ingredients()) {
            actual.add(List.of(items(entry), entry.count(), entry.text()));
        }
        assertEquals(List.of(inputs), actual);
    }

    /**
     * An expected ingredient with no display text.
     */
    static List<Object> input(int count, Item... items) {
        return List.of(List.of(items), count, Optional.empty());
    }

    @Test
    void tradeEventAddsRemovesAndEditsOffers() {
        MinecraftServer server = Servers.start(TradeJobsTest::nitori);
        var player = server.addPlayer("Alice");
        var list = offers(player, GensokyoLegacy.KAWASHIRO_NITORI.create(server.overworld()));

        // gone is removed, leaving keep, edit and wrench in that order; only keep, which the
        // script left alone, stays a plain holder.
        assertEquals(3, list.size());
        assertEquals(ResourceLocation.tryParse("nitorijs:nitori/keep"), list.get(0).unwrapKey().orElseThrow().location());
        assertEquals(false, list.get(0) instanceof ManagedOfferHolder);
        var edit = assertInstanceOf(ManagedOfferHolder.class, list.get(1));
        var wrench = assertInstanceOf(ManagedOfferHolder.class, list.get(2));
        assertEquals(dynamic(player, "nitori/edit"), edit.key().location());
        assertEquals(dynamic(player, "wrench"), wrench.key().location());
        var coin = GensokyoLegacy.COIN;
        // edit keeps its emerald input but now has coin 7 and maxStock 9; its restockTime stays
        // 24000.
        assertOffer(edit.value(), new ItemStack(Items.DIAMOND), new TradeRecurrence(9, 24000),
                input(1, Items.EMERALD), input(7, coin));
        // A script-added offer with no recurrence gets restockTime Integer.MAX_VALUE rather than
        // 24000. Its logs tag ingredient matches oak and birch logs and carries the text 'logs'.
        assertOffer(wrench.value(), new ItemStack(Items.DIAMOND, 2), new TradeRecurrence(3, Integer.MAX_VALUE),
                input(2, Items.APPLE), List.of(List.of(Items.OAK_LOG, Items.BIRCH_LOG), 1, Optional.of("logs")), input(5, coin));
        assertSame(GensokyoLegacy.KAWASHIRO_NITORI, wrench.value().character());
    }

    @Test
    void tradeRegistryResolvesDynamicAndStaticIds() {
        MinecraftServer server = Servers.start(TradeJobsTest::nitori);
        var player = server.addPlayer("Alice");
        var list = offers(player, GensokyoLegacy.KAWASHIRO_NITORI.create(server.overworld()));
        var access = server.overworld().registryAccess();

        for (var holder : list) {
            // The registry returns the very holder in the list, for static and dynamic ids alike.
            assertSame(holder, CodecRegistry.TRADE.get(access, holder.unwrapKey().orElseThrow().location()));
        }
        // Removal only drops the offer from this player's list; the static holder for gone is
        // still in the registry.
        var gone = CodecRegistry.TRADE.get(access, ResourceLocation.tryParse("nitorijs:nitori/gone"));
        assertNotNull(gone);
        assertEquals(false, gone instanceof ManagedOfferHolder);
    }

    @Test
    void doTradePostsTradeCompleteOnlyWhenItTrades() {
        var seen = new ArrayList<GLTradeCompleteEventJS>();
        MinecraftServer server = Servers.start(TradeJobsTest::nitori,
                scripts -> scripts.<GLTradeCompleteEventJS>listen("GL", "tradeComplete", seen::add));
        var player = server.addPlayer("Alice");
        offers(player, GensokyoLegacy.KAWASHIRO_NITORI.create(server.overworld()));
        var id = dynamic(player, "nitori/edit");
        var offer = CodecRegistry.TRADE.get(server.overworld().registryAccess(), id).value();

        // With an empty inventory the offer cannot be paid, so no event is posted.
        offer.doTrade(player);
        assertEquals(List.of(), seen);

        // One emerald and 7 coins exactly cover the edited offer.
        player.getInventory().add(new ItemStack(Items.EMERALD));
        player.getInventory().add(new ItemStack(GensokyoLegacy.COIN, 7));
        offer.doTrade(player);
        assertEquals(1, seen.size());
        var event = seen.get(0);
        assertSame(offer, event.getOffer());
        assertSame(player, event.getPlayer());
        assertTrue(ItemStack.matches(new ItemStack(Items.DIAMOND), event.getOutput()));
        assertEquals(id, event.getOfferId());
        assertEquals("gensokyolegacy:kawashiro_nitori", event.getCharacterId());
        // The diamond output ends up in the player's first inventory slot.
        assertTrue(player.getInventory().items.get(0).is(Items.DIAMOND));
    }

    @Test
    void openingTheTradeScreenSyncsOffersToTheClient() {
        MinecraftServer server = Servers.start(TradeJobsTest::nitori);
        var player = server.addPlayer("Alice");
        var stale = dynamic(player, "stale");
        // Seeds the client cache with a stale entry whose offer is null; opening the screen
        // replaces the whole cache, so the stale entry is gone afterwards.
        ClientOfferCache.replace(Map.of(stale, new ManagedOfferHolder(OfferId.keyOf(stale), null)));
        TradeProvider.open(player, GensokyoLegacy.KAWASHIRO_NITORI.create(server.overworld()));
        assertNull(ClientOfferCache.find(stale));

        var sent = Map.copyOf(ServerOfferCache.of(player));
        // Only the two managed offers, edit and wrench, are cached for the player; keep is a plain
        // static holder.
        assertEquals(2, sent.size());
        for (var entry : sent.entrySet()) {
            var client = ClientOfferCache.find(entry.getKey());
            assertNotNull(client, entry.getKey().toString());
            // The client holds its own holder objects, yet with the same key, content and
            // character as the server's.
            assertNotSame(entry.getValue(), client);
            assertEquals(entry.getKey(), client.key().location());
            var offer = entry.getValue().value();
            var inputs = offer.ingredients().stream().map(e -> List.of(items(e), e.count(), e.text())).toArray();
            assertOffer(client.value(), offer.result(), offer.recurrence(), inputs);
            assertSame(offer.character(), client.value().character());
        }
        // Once the server cache no longer holds the player, DynamicOffers.find returns exactly the
        // client cache's holder for each id.
        ServerOfferCache.clear(player);
        for (var id : sent.keySet()) {
            assertSame(ClientOfferCache.find(id), DynamicOffers.find(id));
        }
    }
}
