/*
 * Drives the nitorijs selftest command through the server's command runner. Each test gets a fresh
 * server with one static Nitori offer, a gift entry, a default dialog and a GL.trade listener that
 * adds 'wrench', plus a player named Steve. run returns only the first feedback line.
 */
package top.dravivik.nitorijs.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static top.dravivik.nitorijs.Servers.json;

import dev.latvian.mods.kubejs.script.ScriptManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import top.dravivik.nitorijs.Servers;
import top.dravivik.nitorijs.api.GLTradeEventJS;
import top.dravivik.nitorijs.api.data.GLData;

class NitoriJSCommandsTest {

    private MinecraftServer server;

    private static void script(ScriptManager scripts) {
        scripts.generateData(event -> {
            GLData.tradeOffer(event, json("{id: 'nitori/coal', character: 'gensokyolegacy:kawashiro_nitori',"
                    + " output: 'minecraft:coal', coin: 1}"));
            GLData.giftData(event, "minecraft:cookie", json("{favor: 5, type: 'food'}"));
            GLData.defaultDialog(event, "gensokyolegacy:kawashiro_nitori", json("{greeting: 'hello'}"));
        });
        scripts.<GLTradeEventJS>listen("GL", "trade", event -> event.addOffer(Map.of(
                "id", "wrench", "output", "minecraft:diamond", "inputs", List.of("2x minecraft:emerald"), "coin", 5, "stock", 3)));
    }

    @BeforeEach
    void start() {
        server = Servers.start(NitoriJSCommandsTest::script);
        server.addPlayer("Steve");
    }

    /**
     * getFirst throws NoSuchElementException on an empty list, so a command that gives no feedback
     * fails the test here.
     */
    private String run(String line, int permission) {
        List<Component> feedback = new ArrayList<>();
        server.runCommand(line, permission, feedback::add);
        return feedback.getFirst().getString();
    }

    @Test
    void selftestPassesEveryPart() {
        // offers=2 counts the static nitori/coal offer plus the dynamic wrench, and dynamic=1 is
        // the wrench alone.
        assertEquals("NitoriJS selftest: offers=2 dynamic=1 datapackResolve=1/1 PASS registry=1 staticEntries=1"
                + " dataMaps=PASS settlement=PASS click=PASS", run("nitorijs selftest Steve", 2));
    }

    @Test
    void selftestRefusesUnknownAndNonYoukaiCharactersAndLowPermission() {
        // An optional trailing argument picks the character, which must be a registered entity
        // type and a YoukaiEntity.
        assertEquals("Unknown entity type: gensokyolegacy:nobody", run("nitorijs selftest Steve gensokyolegacy:nobody", 2));
        assertEquals("minecraft:pig is not a YoukaiEntity", run("nitorijs selftest Steve minecraft:pig", 2));
        // At permission 1 the command is not available, so the parser reports an unknown command
        // rather than a permission error.
        assertTrue(run("nitorijs selftest Steve", 1).startsWith("Unknown or incomplete command"));
    }
}
