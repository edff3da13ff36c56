// Stand-in for Minecraft's Items: a handful of vanilla items.
package net.minecraft.world.item;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public final class Items {
    public static final Item AIR = register("air");
    public static final Item COOKIE = register("cookie");
    public static final Item APPLE = register("apple");
    public static final Item COAL = register("coal");
    public static final Item DIAMOND = register("diamond");
    public static final Item EMERALD = register("emerald");
    public static final Item OAK_LOG = register("oak_log");
    public static final Item BIRCH_LOG = register("birch_log");

    static {
        BuiltInRegistries.ITEM.bindTag(TagKey.create(Registries.ITEM, ResourceLocation.withDefaultNamespace("logs")),
                List.of(OAK_LOG, BIRCH_LOG));
    }

    private Items() {
    }

    /** Makes sure the fields above are registered. */
    public static void bootstrap() {
    }

    public static Item register(ResourceLocation id, Item item) {
        BuiltInRegistries.ITEM.register(id, item);
        return item;
    }

    private static Item register(String name) {
        return register(ResourceLocation.withDefaultNamespace(name), new Item());
    }
}
