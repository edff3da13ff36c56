/*
 * Constructor wiring for the mod: network payloads go on the mod bus, while the stop handler, the
 * logout handler from the trade cache and command registration go on the game bus. On server stop,
 * both offer caches are emptied.
 */
package top.dravivik.nitorijs;

import com.mojang.logging.LogUtils;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;

import org.slf4j.Logger;

import top.dravivik.nitorijs.command.NitoriJSCommands;
import top.dravivik.nitorijs.net.NitoriJSNetwork;
import top.dravivik.nitorijs.trade.ClientOfferCache;
import top.dravivik.nitorijs.trade.ServerOfferCache;
import top.dravivik.nitorijs.trade.TradeCacheEvents;

/**
 * NitoriJS entry point.
 *
 * <p>Registers the network payloads on the mod bus, and the server-stop cache
 * cleanup, player logout handling and commands on the game bus.
 */
@Mod(NitoriJS.MOD_ID)
public final class NitoriJS {

    public static final String MOD_ID = "nitorijs";
    public static final Logger LOGGER = LogUtils.getLogger();

    public NitoriJS(IEventBus modBus, ModContainer container) {
        modBus.addListener(NitoriJSNetwork::register);

        NeoForge.EVENT_BUS.addListener(this::onServerStopped);
        NeoForge.EVENT_BUS.addListener(TradeCacheEvents::onPlayerLoggedOut);
        NeoForge.EVENT_BUS.addListener(NitoriJSCommands::register);

        // The version string comes from the mod container's metadata, not from a constant in code.
        LOGGER.info("NitoriJS {} loading (NeoForge 1.21.1)",
                container.getModInfo().getVersion());
    }

    /**
     * Clearing both caches when the server stops keeps offers from the stopped server from being
     * reused by whatever world starts next in the same game process.
     */
    private void onServerStopped(ServerStoppedEvent event) {
        ServerOfferCache.clearAll();
        ClientOfferCache.clearAll();
        LOGGER.debug("NitoriJS offer caches cleared on server stop");
    }
}
