// Stand-in for KubeJS's EventGroupRegistry: the event groups plugins register, by name.
package dev.latvian.mods.kubejs.event;

import java.util.LinkedHashMap;
import java.util.Map;

public final class EventGroupRegistry {
    private final Map<String, EventGroup> groups = new LinkedHashMap<>();

    public void register(EventGroup group) {
        groups.put(group.name(), group);
    }

    public Map<String, EventGroup> groups() { return groups; }
}
