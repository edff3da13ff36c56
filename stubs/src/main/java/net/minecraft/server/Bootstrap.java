// Stand-in for the game start (once per run): content registration, mod loading and KubeJS plugins.
package net.minecraft.server;

import dev.latvian.mods.kubejs.plugin.KubeJSPlugins;
import dev.xkmc.gensokyolegacy.init.GensokyoLegacy;

import net.minecraft.world.item.Items;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.fml.loading.ModLoader;

public final class Bootstrap {
    private static boolean done;

    private Bootstrap() {
    }

    public static synchronized void bootStrap() {
        if (done) return;
        done = true;
        Items.bootstrap();
        GensokyoLegacy.bootstrap();
        try {
            ModLoader.loadMods(BusBuilder.builder().build());
        } catch (Exception e) {
            throw new IllegalStateException("Mod loading failed", e);
        }
        KubeJSPlugins.load();
    }
}
