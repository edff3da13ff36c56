/*
 * Gives each test a fresh server. start first checks that mixins applied cleanly, then resets both
 * offer caches, and only then builds the server with the given script handlers. json parses the
 * lenient, single-quoted JSON literals the tests use.
 */
package top.dravivik.nitorijs;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.latvian.mods.kubejs.script.ScriptManager;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.server.MinecraftServer;
import net.neoforged.fml.loading.MixinAgent;

import org.spongepowered.asm.mixin.MixinEnvironment;

import top.dravivik.nitorijs.trade.ClientOfferCache;
import top.dravivik.nitorijs.trade.ServerOfferCache;

/** Starts the stand-in server the way the host does, once every mixin target is woven without error. */
public final class Servers {

    private Servers() {
    }

    @SafeVarargs
    public static MinecraftServer start(Consumer<ScriptManager>... scripts) {
        // audit applies every pending mixin target now, so any weaving error is recorded before
        // the error list is checked on the next line.
        MixinEnvironment.getCurrentEnvironment().audit();
        assertEquals(List.of(), MixinAgent.errors());
        // The caches are reached through static methods rather than through the server, so each
        // start resets them; without this, offers from an earlier test would still be found.
        ServerOfferCache.clearAll();
        ClientOfferCache.clearAll();
        return new MinecraftServer(List.of(scripts));
    }

    public static JsonObject json(String text) {
        return JsonParser.parseString(text).getAsJsonObject();
    }
}
