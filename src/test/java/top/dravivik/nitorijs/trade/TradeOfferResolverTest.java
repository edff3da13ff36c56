/*
 * Tests the trade offer resolver end to end. Each test starts a server whose generated data holds
 * the static Nitori offers a and b, and may register a GL.trade listener. It then reads Bob's
 * offers from a new Nitori through TradeJobsTest.offers. start fills the shared player and nitori
 * fields, so each test calls it before offers or ids. The offer and condition helpers build the
 * plain maps that addOffer takes, and ids shortens dynamic keys while static offers keep their
 * full ids.
 */
package top.dravivik.nitorijs.trade;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static top.dravivik.nitorijs.Servers.json;

import com.mojang.serialization.DataResult;

import dev.latvian.mods.kubejs.script.ScriptManager;
import dev.xkmc.gensokyolegacy.content.entity.youkai.YoukaiEntity;
import dev.xkmc.gensokyolegacy.content.rpg.core.CodecRegistry;
import dev.xkmc.gensokyolegacy.content.rpg.quest.QuestCondition;
import dev.xkmc.gensokyolegacy.content.rpg.trade.TradeOffer;
import dev.xkmc.gensokyolegacy.init.GensokyoLegacy;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

import top.dravivik.nitorijs.Servers;
import top.dravivik.nitorijs.api.GLTradeEventJS;
import top.dravivik.nitorijs.api.data.GLData;

/** The resolver's branches, reached through the woven {@code getTradeOffers}. */
class TradeOfferResolverTest {

    /** A condition whose test throws. */
    record Throwing() implements QuestCondition<Throwing> {
        /**
         * Throws on every call, so conditionsHideOffersThatFailOrThrow can check that an exception
         * in a condition hides the offer while ids() still returns normally.
         */
        @Override
        public boolean test(ServerPlayer player, YoukaiEntity entity) {
            throw new IllegalStateException("condition failed");
        }
    }

    static {
        // Runs when the class loads, before any test starts a server, so listener condition maps
        // can name this type; the decoder ignores its JSON and always succeeds.
        CodecRegistry.CONDITION.register(ResourceLocation.fromNamespaceAndPath("nitorijs_test", "throwing"),
                json -> DataResult.success(new Throwing()));
    }

    /**
     * Set by start and read by offers and ids.
     */
    private ServerPlayer player;
    private YoukaiEntity nitori;

    /** Starts a server with static offers "a" and "b" (b needs a diamond) and the given GL.trade listener. */
    private MinecraftServer start(Consumer<GLTradeEventJS> listener) {
        // The static offers come from generated data, not from the listener. Offer b requires a
        // diamond, which Bob never holds in these tests, so it stays hidden wherever conditions
        // apply.
        Consumer<ScriptManager> statics = scripts -> scripts.generateData(event -> {
            GLData.tradeOffer(event, json("{id: 'nitorijs:a', character: 'gensokyolegacy:kawashiro_nitori',"
                    + " output: 'minecraft:apple', inputs: ['minecraft:coal']}"));
            GLData.tradeOffer(event, json("{id: 'nitorijs:b', character: 'gensokyolegacy:kawashiro_nitori',"
                    + " output: 'minecraft:cookie', inputs: ['minecraft:coal'],"
                    + " conditions: [{type: 'gensokyolegacy:has_item', item: 'minecraft:diamond'}]}"));
        });
        // A null listener registers no GL.trade handler at all, which exercises the resolver's
        // no-listener path.
        MinecraftServer server = listener == null ? Servers.start(statics)
                : Servers.start(statics, scripts -> scripts.<GLTradeEventJS>listen("GL", "trade", listener));
        player = server.addPlayer("Bob");
        nitori = GensokyoLegacy.KAWASHIRO_NITORI.create(server.overworld());
        return server;
    }

    private List<Holder<TradeOffer>> offers() {
        return TradeJobsTest.offers(player, nitori);
    }

    /**
     * Strips the per-player dynamic prefix, so a listener offer reads as its short id, such as
     * needs_apple, while static offers keep ids like nitorijs:a.
     */
    private List<String> ids() {
        return offers().stream().map(h -> h.unwrapKey().orElseThrow().location().toString()
                .replace("nitorijs:dynamic/" + player.getUUID() + "/kawashiro_nitori/", "")).toList();
    }

    /**
     * Defaults to one diamond for one coal. The map is copied into a HashMap because Map.of is
     * immutable. The entries in more are key, value pairs that override or add, so more needs an
     * even length and String keys.
     */
    private static Map<String, Object> offer(String id, Object... more) {
        var spec = new HashMap<String, Object>(Map.of("id", id, "output", "minecraft:diamond", "inputs", "minecraft:coal"));
        for (int i = 0; i < more.length; i += 2) spec.put((String) more[i], more[i + 1]);
        return spec;
    }

    private static Map<String, Object> condition(String type, String item) {
        // Map.of rejects null values, so a condition without an item leaves the key out.
        return item == null ? Map.of("type", type) : Map.of("type", type, "item", item);
    }

    /**
     * Bob has no diamond, yet the list still equals every registry holder in order, b included, so
     * with no listener no conditions are applied.
     */
    @Test
    void withoutListenersTheOriginalsComeBackUntouched() {
        start(null);
        var list = offers();
        var registry = player.serverLevel().registryAccess().registry(CodecRegistry.TRADE.key()).orElseThrow();
        assertEquals(registry.holders().toList(), list);
    }

    @Test
    void conditionsHideOffersThatFailOrThrow() {
        start(e -> {
            e.addOffer(offer("needs_apple", "conditions", List.of(condition("gensokyolegacy:has_item", "minecraft:apple"))));
            e.addOffer(offer("needs_diamond", "conditions", List.of(condition("gensokyolegacy:has_item", "minecraft:diamond"))));
            e.addOffer(offer("throws", "conditions", List.of(condition("nitorijs_test:throwing", null))));
        });
        player.getInventory().add(new ItemStack(Items.APPLE));
        // Only the apple condition passes: b and needs_diamond fail, throws is hidden, and static
        // offers come before listener ones.
        assertEquals(List.of("nitorijs:a", "needs_apple"), ids());
    }

    @Test
    void invalidOffersAreDroppedAndNonAsciiIdsSanitised() {
        start(e -> {
            e.addOffer(offer("no_inputs", "inputs", List.of("minecraft:air")));
            e.addOffer(offer("no_output", "output", "minecraft:nope"));
            e.forEachOffer(view -> {
                if (view.getId().equals("nitorijs:a")) view.setInputs(List.of());
            });
            e.addOffer(offer("ok"));
            e.addOffer(offer("caf\u00e9"));
        });
        // The air-only input, the unknown output item and a's emptied inputs each drop an offer,
        // and b stays hidden by its condition. In café the é becomes an underscore.
        assertEquals(List.of("ok", "caf_"), ids());
    }

    @Test
    void duplicateIdsKeepTheFirstOffer() {
        start(e -> {
            e.addOffer(offer("tea", "output", "minecraft:apple"));
            e.addOffer(offer("Tea", "output", "minecraft:cookie"));
            e.addOffer(offer("mypack:tea", "output", "minecraft:emerald"));
        });
        var list = offers();
        // tea, Tea and mypack:tea all sanitise to one id, so only the first, the apple, survives;
        // index 0 holds static a.
        assertEquals(2, list.size());
        assertTrue(list.get(1).value().result().is(Items.APPLE));
    }

    @Test
    void resolvesOncePerTickAndKeepsEqualHolders() {
        var posts = new AtomicInteger();
        MinecraftServer server = start(e -> {
            int n = posts.incrementAndGet();
            e.addOffer(offer("same"));
            e.addOffer(offer("changing", "stock", n));
        });
        var first = offers();
        // A second call in the same tick must reuse the resolved list rather than post the event
        // again.
        assertEquals(first, offers());
        assertEquals(1, posts.get());

        server.tick();
        var second = offers();
        assertEquals(2, posts.get());
        // After the tick the listener runs with n = 2. The unchanged offer same at index 1 keeps
        // its holder, while changing at index 2 gets a new stock and a new holder, which the
        // global cache then returns.
        assertSame(first.get(1), second.get(1));
        assertNotSame(first.get(2), second.get(2));
        assertEquals(2, second.get(2).value().recurrence().maxStock());
        assertSame(second.get(2), ServerOfferCache.findGlobal(second.get(2).unwrapKey().orElseThrow().location()));
    }

    @Test
    void removingDuringForEachOfferVisitsEveryOffer() {
        var visited = new AtomicInteger();
        start(e -> {
            e.addOffer(offer("x"));
            e.forEachOffer(view -> {
                visited.incrementAndGet();
                view.remove();
            });
        });
        assertEquals(List.of(), offers());
        // The three visits are a, b and x. Static offers are visited even when their condition
        // would hide them, and removing the current view must not skip the next one.
        assertEquals(3, visited.get());
    }
}
