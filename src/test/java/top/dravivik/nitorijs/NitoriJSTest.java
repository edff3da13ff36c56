/*
 * Checks mod start-up and how the two offer caches behave across the server lifecycle. Each test
 * starts a fresh server through Servers.start, which clears both caches first, so no test sees
 * another's cached offers. The addOffer handler adds one dynamic offer on every trade event, and
 * trade resolves a player's offers and opens the trade screen, which fills ServerOfferCache and
 * ClientOfferCache. The tests then check which of those entries survive a script reload, a logout
 * and a server stop.
 */
package top.dravivik.nitorijs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.latvian.mods.kubejs.plugin.KubeJSPlugins;
import dev.latvian.mods.kubejs.script.ScriptManager;
import dev.latvian.mods.kubejs.script.ScriptType;
import dev.xkmc.gensokyolegacy.content.rpg.core.ServerCharacterDialogManager;
import dev.xkmc.gensokyolegacy.content.ui.trade.TradeProvider;
import dev.xkmc.gensokyolegacy.init.GensokyoLegacy;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.junit.jupiter.api.Test;

import top.dravivik.nitorijs.api.GLTradeEventJS;
import top.dravivik.nitorijs.api.data.GLData;
import top.dravivik.nitorijs.trade.ClientOfferCache;
import top.dravivik.nitorijs.trade.ServerOfferCache;

/** Mod start, the KubeJS plugin and the offer caches' lifecycle. */
class NitoriJSTest {

    /**
     * The 'gear' offer gives inputs as a single string rather than a list, so the single-string
     * form is also exercised.
     */
    private static void addOffer(ScriptManager scripts) {
        scripts.<GLTradeEventJS>listen("GL", "trade", event -> event.addOffer(Map.of(
                "id", "gear", "output", "minecraft:diamond", "inputs", "minecraft:apple")));
    }

    /** Resolves the player's offers and opens the trade screen, filling both caches. */
    private static ResourceLocation trade(MinecraftServer server, ServerPlayer player) {
        var youkai = GensokyoLegacy.KAWASHIRO_NITORI.create(server.overworld());
        // Resolving the offers runs the GL.trade listener; opening the screen afterwards is what
        // puts the resolved offers into both caches.
        var offers = ServerCharacterDialogManager.get(server.overworld(), youkai.getType()).getTradeOffers(player, youkai);
        TradeProvider.open(player, youkai);
        // The key of the first resolved offer is returned so callers can look it up in both
        // caches.
        return offers.getFirst().unwrapKey().orElseThrow().location();
    }

    @Test
    void modStartRegistersThePayloadAndTheCommand() {
        var server = Servers.start();
        // A non-null result for the nitorijs:synced_offers clientbound id shows that mod start
        // registered the payload.
        assertNotNull(PayloadRegistrar.clientbound(ResourceLocation.fromNamespaceAndPath("nitorijs", "synced_offers")));
        List<Component> feedback = new ArrayList<>();
        // The player 'nobody' does not exist, yet the command still answers with a not-found
        // message, which shows the command tree was registered.
        server.runCommand("nitorijs selftest nobody", 2, feedback::add);
        assertEquals("No player was found", feedback.getFirst().getString());
    }

    @Test
    void pluginRegistersGLBindsGLDataForServerScriptsAndClearsCachesOnReload() {
        var server = Servers.start(NitoriJSTest::addOffer);
        // The GL group must hold exactly these two handlers, trade then tradeComplete, in this
        // order.
        assertEquals(List.of("trade", "tradeComplete"),
                List.copyOf(KubeJSPlugins.eventGroups().groups().get("GL").getHandlers().keySet()));
        // A client-type manager, loaded with no scripts, must not receive the GLData binding,
        // because it is bound only for server scripts.
        var client = new ScriptManager(ScriptType.CLIENT, List.of());
        client.load();
        assertFalse(client.bindings().containsKey("GLData"));

        List<Object> bound = new ArrayList<>();
        // The second handler records what the GLData binding holds when scripts run: the GLData
        // class itself, not an instance.
        server = Servers.start(NitoriJSTest::addOffer, scripts -> bound.add(scripts.bindings().get("GLData")));
        assertEquals(List.of(GLData.class), bound);
        var id = trade(server, server.addPlayer("Alice"));
        assertNotNull(ServerOfferCache.findGlobal(id));
        assertNotNull(ClientOfferCache.find(id));
        // A script reload drops the cached offers on both sides, so offers built by the old
        // scripts can no longer be found.
        server.reloadScripts();
        assertNull(ServerOfferCache.findGlobal(id));
        assertNull(ClientOfferCache.find(id));
    }

    @Test
    void logoutClearsThatPlayerAndStopClearsAll() {
        var server = Servers.start(NitoriJSTest::addOffer);
        var alice = server.addPlayer("Alice");
        var bob = server.addPlayer("Bob");
        var aliceOffer = trade(server, alice);
        var bobOffer = trade(server, bob);
        // Logout removes only Alice's entries; Bob's offer stays in both caches until stop clears
        // everything.
        server.logout(alice);
        assertTrue(ServerOfferCache.of(alice).isEmpty());
        assertNull(ServerOfferCache.findGlobal(aliceOffer));
        assertNotNull(ServerOfferCache.findGlobal(bobOffer));
        assertNotNull(ClientOfferCache.find(bobOffer));
        server.stop();
        assertNull(ServerOfferCache.findGlobal(bobOffer));
        assertNull(ClientOfferCache.find(bobOffer));
    }
}
