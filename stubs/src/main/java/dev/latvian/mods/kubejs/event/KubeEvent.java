// Stand-in for KubeJS's KubeEvent: what a script event handler receives.
package dev.latvian.mods.kubejs.event;

public interface KubeEvent {
}
