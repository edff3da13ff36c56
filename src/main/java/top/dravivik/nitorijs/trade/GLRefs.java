/*
 * Fixed ids for the coin items and the currency item tag; coin() looks the coin item up in the
 * built-in item registry on every call.
 */
package top.dravivik.nitorijs.trade;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;

/**
 * Resource-location constants for GL items and the {@code gensokyolegacy:currency} tag.
 */
public final class GLRefs {

    public static final ResourceLocation COIN_ID = ResourceLocation.fromNamespaceAndPath("gensokyolegacy", "coin");

    public static final ResourceLocation COIN_STACK_ID = ResourceLocation.fromNamespaceAndPath("gensokyolegacy", "coin_stack");

    public static final TagKey<Item> CURRENCY = TagKey.create(
            Registries.ITEM, ResourceLocation.fromNamespaceAndPath("gensokyolegacy", "currency"));

    private GLRefs() {
    }

    public static Item coin() {
        return BuiltInRegistries.ITEM.get(COIN_ID);
    }

    /**
     * Identity comparison is enough because each registered item is a single shared instance; if
     * the coin id is unregistered, the defaulted item registry returns air, which then counts as
     * the coin.
     */
    public static boolean isCoin(Item item) {
        return item == coin();
    }
}
