// Stand-in for GensokyoLegacy's own content: its coins, the currency tag and the youkai it registers.
package dev.xkmc.gensokyolegacy.init;

import dev.xkmc.gensokyolegacy.content.entity.youkai.YoukaiEntity;
import dev.xkmc.gensokyolegacy.content.rpg.core.CodecRegistry;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

public final class GensokyoLegacy {
    public static final String MODID = "gensokyolegacy";
    public static final Item COIN = Items.register(loc("coin"), new Item());
    public static final Item COIN_STACK = Items.register(loc("coin_stack"), new Item());
    public static final TagKey<Item> CURRENCY = TagKey.create(Registries.ITEM, loc("currency"));
    public static final EntityType<YoukaiEntity> KAWASHIRO_NITORI = new EntityType<>(YoukaiEntity::new);

    static {
        // Tag members are fixed in code here; in Minecraft an item tag is filled from data pack
        // tag files when data loads.
        BuiltInRegistries.ITEM.bindTag(CURRENCY, List.of(COIN, COIN_STACK));
        BuiltInRegistries.ENTITY_TYPE.register(loc("kawashiro_nitori"), KAWASHIRO_NITORI);
    }

    private GensokyoLegacy() {
    }

    /** Registers the content above and the data pack registries. */
    public static void bootstrap() {
        CodecRegistry.TRADE.key();
    }

    private static ResourceLocation loc(String path) {
        return ResourceLocation.fromNamespaceAndPath(MODID, path);
    }
}
