package top.dravivik.nitorijs.api;

import dev.latvian.mods.kubejs.event.EventGroup;
import dev.latvian.mods.kubejs.event.EventGroupRegistry;
import dev.latvian.mods.kubejs.event.EventHandler;

/**
 * Event registry for GensokyoLegacy-specific KubeJS events, grouped under
 * {@code GL}.
 */
public final class GLEvents {

    /**
     * Scripts reach the handlers through this group name, so renaming it breaks existing scripts.
     */
    public static final EventGroup GROUP = EventGroup.of("GL");

    /**
     * Server event that lets scripts inspect and modify a youkai's trade offers.
     */
    public static final EventHandler TRADE = GROUP.server("trade", () -> GLTradeEventJS.class);

    /**
     * Server event fired after a trade completes.
     */
    public static final EventHandler TRADE_COMPLETE = GROUP.server("tradeComplete", () -> GLTradeCompleteEventJS.class);

    /**
     * Holds constants only; never instantiated.
     */
    private GLEvents() {
    }

    /**
     * Register every NitoriJS event group with KubeJS. Called from
     * {@link top.dravivik.nitorijs.NitoriJSPlugin#registerEvents}.
     */
    public static void register(EventGroupRegistry registry) {
        // Only the group is registered; TRADE and TRADE_COMPLETE reach KubeJS because they were
        // created on it.
        registry.register(GROUP);
    }
}
