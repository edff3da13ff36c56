// Stand-in for KubeJS's EventGroup: the name scripts use, and its events by name.
package dev.latvian.mods.kubejs.event;

import dev.latvian.mods.kubejs.script.ScriptType;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

public final class EventGroup {
    private final String name;
    private final Map<String, EventHandler> handlers = new LinkedHashMap<>();

    private EventGroup(String name) {
        this.name = name;
    }

    public static EventGroup of(String name) {
        return new EventGroup(name);
    }

    public String name() { return name; }

    public Map<String, EventHandler> getHandlers() { return handlers; }

    /**
     * Only server handlers can be made here, while KubeJS also offers startup, client and common
     * ones.
     */
    public EventHandler server(String name, Supplier<Class<? extends KubeEvent>> eventType) {
        EventHandler handler = new EventHandler(this, name, ScriptType.SERVER, eventType);
        handlers.put(name, handler);
        return handler;
    }
}
