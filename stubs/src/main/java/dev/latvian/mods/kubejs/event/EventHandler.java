// Stand-in for KubeJS's EventHandler: script listeners of one event, posted from Java.
package dev.latvian.mods.kubejs.event;

import dev.latvian.mods.kubejs.script.ScriptType;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.function.Supplier;

public final class EventHandler {
    private final EventGroup group;
    private final String name;
    private final ScriptType scriptType;
    private final Supplier<Class<? extends KubeEvent>> eventType;
    private final List<Consumer<KubeEvent>> listeners = new CopyOnWriteArrayList<>();

    EventHandler(EventGroup group, String name, ScriptType scriptType, Supplier<Class<? extends KubeEvent>> eventType) {
        this.group = group;
        this.name = name;
        this.scriptType = scriptType;
        this.eventType = eventType;
    }

    /** A script's {@code Group.name(event => ...)}. */
    @SuppressWarnings("unchecked")
    public <E extends KubeEvent> void listen(Consumer<E> listener) {
        listeners.add(event -> listener.accept((E) eventType.get().cast(event)));
    }

    public ScriptType scriptType() { return scriptType; }

    public boolean hasListeners() { return !listeners.isEmpty(); }

    public void clearListeners() { listeners.clear(); }

    /** Runs the listeners of the scripts of {@code type}; events of another script type reach none. */
    public void post(ScriptType type, KubeEvent event) {
        if (type != scriptType) return;
        for (Consumer<KubeEvent> listener : listeners) {
            listener.accept(event);
        }
    }

    @Override
    public String toString() { return group.name() + "." + name; }
}
