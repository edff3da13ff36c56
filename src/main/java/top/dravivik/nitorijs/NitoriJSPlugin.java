package top.dravivik.nitorijs;

import dev.latvian.mods.kubejs.event.EventGroupRegistry;
import dev.latvian.mods.kubejs.plugin.KubeJSPlugin;
import dev.latvian.mods.kubejs.script.BindingRegistry;
import dev.latvian.mods.kubejs.script.ScriptType;

import top.dravivik.nitorijs.api.GLEvents;
import top.dravivik.nitorijs.api.data.GLData;
import top.dravivik.nitorijs.trade.ClientOfferCache;
import top.dravivik.nitorijs.trade.ServerOfferCache;

/**
 * NitoriJS KubeJS plugin entry point.
 *
 * <p>Besides the event registry it implements {@link KubeJSPlugin#clearCaches()}
 * to drop the cached trade offers when scripts are reloaded.
 */
public final class NitoriJSPlugin implements KubeJSPlugin {

    @Override
    public void init() {
        NitoriJS.LOGGER.info("NitoriJS KubeJS plugin initialised");
    }

    @Override
    public void registerEvents(EventGroupRegistry registry) {
        // All NitoriJS events hang off one group, so this single call registers every handler.
        GLEvents.register(registry);
    }

    @Override
    public void registerBindings(BindingRegistry bindings) {
        // GLData is only bound for server scripts.
        if (bindings.type() == ScriptType.SERVER) {
            // Client and startup scripts do not see the GLData name, only server scripts do.
            bindings.add("GLData", GLData.class);
        }
    }

    /**
     * Called by KubeJS when scripts are reloaded; clears the server and client
     * offer caches so offers are rebuilt from the reloaded scripts.
     */
    @Override
    public void clearCaches() {
        // Server and client caches are cleared together so neither keeps offers built from the old
        // scripts.
        ServerOfferCache.clearAll();
        ClientOfferCache.clearAll();
        NitoriJS.LOGGER.debug("NitoriJS offer caches cleared after script reload");
    }
}
