// Stand-in for KubeJS's plugin loading: plugins named in kubejs.plugins.txt, and the event groups they register.
package dev.latvian.mods.kubejs.plugin;

import dev.latvian.mods.kubejs.event.EventGroupRegistry;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class KubeJSPlugins {
    private static final List<KubeJSPlugin> PLUGINS = new ArrayList<>();
    private static final EventGroupRegistry EVENT_GROUPS = new EventGroupRegistry();

    private KubeJSPlugins() {
    }

    /** Creates every listed plugin, then calls {@code init} and {@code registerEvents} on each. */
    public static synchronized void load() {
        if (!PLUGINS.isEmpty()) return;
        try {
            for (URL url : Collections.list(ClassLoader.getSystemResources("kubejs.plugins.txt"))) {
                try (var reader = new BufferedReader(new InputStreamReader(url.openStream(), StandardCharsets.UTF_8))) {
                    for (String line : reader.lines().map(String::trim).toList()) {
                        if (line.isEmpty() || line.startsWith("#")) continue;
                        // The whole trimmed line is taken as the class name; KubeJS also allows
                        // required mod ids after it, which would make this lookup fail.
                        PLUGINS.add((KubeJSPlugin) Class.forName(line).getConstructor().newInstance());
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create a KubeJS plugin", e);
        }
        PLUGINS.forEach(KubeJSPlugin::init);
        PLUGINS.forEach(plugin -> plugin.registerEvents(EVENT_GROUPS));
    }

    public static List<KubeJSPlugin> plugins() { return PLUGINS; }

    public static EventGroupRegistry eventGroups() { return EVENT_GROUPS; }
}
