/*
 * Drives the mod through one full server session. main builds a MinecraftServer with serverScript
 * as its only script handler and prints each feedback line of the selftest command. serverScript
 * writes one static Nitori trade offer, one gift entry and one default dialog as generated data.
 * It also adds a dynamic "wrench" offer on each GL.trade event and prints the offer id, output and
 * character of each GL.tradeComplete event.
 */
package top.dravivik.nitorijs.example;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.latvian.mods.kubejs.script.ScriptManager;

import java.util.List;
import java.util.Map;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import top.dravivik.nitorijs.api.GLTradeCompleteEventJS;
import top.dravivik.nitorijs.api.GLTradeEventJS;
import top.dravivik.nitorijs.api.data.GLData;

/**
 * The start: a stand-in server with one player loads the mod and its KubeJS plugin, runs the server
 * script below, runs {@code /nitorijs selftest}, then the player leaves and the server stops.
 */
public final class ExampleServer {

    private ExampleServer() {
    }

    public static void main(String[] args) {
        MinecraftServer server = new MinecraftServer(List.of(ExampleServer::serverScript));
        ServerPlayer player = server.addPlayer("Nitori_Fan");
        // Permission level 2 is required; NitoriJSCommandsTest shows that at level 1 the command
        // is reported as unknown or incomplete.
        server.runCommand("nitorijs selftest Nitori_Fan", 2, feedback -> System.out.println(feedback.getString()));
        // Logout comes before stop: NitoriJSTest shows logout clears only that player's cached
        // offers, while stop clears the rest.
        server.logout(player);
        server.stop();
    }

    /** The server script, as a Java handler. */
    static void serverScript(ScriptManager scripts) {
        scripts.generateData(event -> {
            // '3x minecraft:apple' sets a result count of 3, coin 2 is appended as the last
            // ingredient and stock 4 becomes maxStock 4, as GLDataTest shows for the same fields.
            GLData.tradeOffer(event, json("{id: 'nitorijs:nitori/cucumbers', character: 'gensokyolegacy:kawashiro_nitori',"
                    + " output: '3x minecraft:apple', inputs: ['minecraft:coal'], coin: 2, stock: 4}"));
            GLData.giftData(event, "minecraft:cookie", json("{favor: 5, type: 'food'}"));
            GLData.defaultDialog(event, "gensokyolegacy:kawashiro_nitori", json("{greeting: 'nitorijs.dialog.nitori.greeting'}"));
        });
        // The bare id 'wrench' is resolved per player; TradeJobsTest shows such offers get ids
        // under nitorijs:dynamic/<player uuid>/<character path>/.
        scripts.<GLTradeEventJS>listen("GL", "trade", event -> event.addOffer(Map.of(
                "id", "wrench", "output", "minecraft:diamond", "inputs", List.of("2x minecraft:emerald"), "coin", 5, "stock", 3)));
        scripts.<GLTradeCompleteEventJS>listen("GL", "tradeComplete", event -> System.out.println(
                "GL.tradeComplete offer=" + event.getOfferId() + " output=" + event.getOutput() + " character=" + event.getCharacterId()));
    }

    /**
     * JsonParser.parseString parses leniently, which is what lets the script literals use single
     * quotes and unquoted keys.
     */
    private static JsonObject json(String text) {
        return JsonParser.parseString(text).getAsJsonObject();
    }
}
