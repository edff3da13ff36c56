// Stand-in for KubeJS's ScriptManager: runs the scripts of one type. Scripts are Java handlers here:
// each gets this manager, reads bindings, listens to events and adds data generation handlers.
package dev.latvian.mods.kubejs.script;

import dev.latvian.mods.kubejs.event.EventGroup;
import dev.latvian.mods.kubejs.event.EventHandler;
import dev.latvian.mods.kubejs.event.KubeEvent;
import dev.latvian.mods.kubejs.generator.KubeDataGenerator;
import dev.latvian.mods.kubejs.plugin.KubeJSPlugin;
import dev.latvian.mods.kubejs.plugin.KubeJSPlugins;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

public final class ScriptManager {
    private final ScriptType type;
    private final List<Consumer<ScriptManager>> scripts;
    private final List<Consumer<KubeDataGenerator>> dataHandlers = new ArrayList<>();
    private BindingRegistry bindings;

    public ScriptManager(ScriptType type, List<Consumer<ScriptManager>> scripts) {
        this.type = type;
        this.scripts = scripts;
    }

    public ScriptType type() { return type; }

    /** Binds each plugin's names, drops the old listeners of this script type and runs the scripts. */
    public void load() {
        KubeJSPlugins.load();
        bindings = new BindingRegistry(type);
        KubeJSPlugins.plugins().forEach(plugin -> plugin.registerBindings(bindings));
        dataHandlers.clear();
        for (EventGroup group : KubeJSPlugins.eventGroups().groups().values()) {
            group.getHandlers().values().stream().filter(h -> h.scriptType() == type).forEach(EventHandler::clearListeners);
        }
        scripts.forEach(script -> script.accept(this));
    }

    /** A script reload: each plugin clears its caches, then the scripts run again. */
    public void reload() {
        KubeJSPlugins.plugins().forEach(KubeJSPlugin::clearCaches);
        load();
    }

    public Map<String, Object> bindings() { return bindings.bindings(); }

    /** A script's {@code Group.name(event => ...)}. */
    public <E extends KubeEvent> void listen(String group, String name, Consumer<E> listener) {
        EventGroup eventGroup = KubeJSPlugins.eventGroups().groups().get(group);
        EventHandler handler = eventGroup == null ? null : eventGroup.getHandlers().get(name);
        if (handler == null) throw new IllegalArgumentException("Unknown event " + group + "." + name);
        handler.listen(listener);
    }

    /** A script's {@code ServerEvents.generateData(...)} handler. */
    public void generateData(Consumer<KubeDataGenerator> handler) {
        dataHandlers.add(handler);
    }

    public KubeDataGenerator runDataGeneration() {
        var generator = new KubeDataGenerator();
        dataHandlers.forEach(handler -> handler.accept(generator));
        return generator;
    }
}
