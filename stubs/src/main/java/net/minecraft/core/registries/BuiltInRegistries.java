// Stand-in for Minecraft's BuiltInRegistries, holding a handful of vanilla entries.
package net.minecraft.core.registries;

import java.util.List;

import net.minecraft.core.DefaultedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;

public final class BuiltInRegistries {
    public static final Registry<Item> ITEM = new Registry<>(Registries.ITEM);
    public static final Registry<Block> BLOCK = new Registry<>(Registries.BLOCK);
    public static final DefaultedRegistry<EntityType<?>> ENTITY_TYPE =
            new DefaultedRegistry<>(ResourceLocation.withDefaultNamespace("pig"), Registries.ENTITY_TYPE);
    public static final Registry<MobEffect> MOB_EFFECT = new Registry<>(Registries.MOB_EFFECT);

    static {
        Items.bootstrap();
        // Only these four blocks, three effects and two entity types exist. Any other vanilla id
        // gives null here, or pig for entity types, where the game would find it.
        for (String block : List.of("stone", "red_bed", "oak_planks", "cake")) {
            BLOCK.register(ResourceLocation.withDefaultNamespace(block), new Block());
        }
        for (String effect : List.of("speed", "regeneration", "luck")) {
            MOB_EFFECT.register(ResourceLocation.withDefaultNamespace(effect), new MobEffect());
        }
        ENTITY_TYPE.register(ResourceLocation.withDefaultNamespace("pig"), new EntityType<>(Entity::new));
        ENTITY_TYPE.register(ResourceLocation.withDefaultNamespace("player"), new EntityType<>((type, level) -> null));
    }

    private BuiltInRegistries() {
    }

    public static Registry<?> byKey(ResourceKey<?> key) {
        for (Registry<?> registry : List.of(ITEM, BLOCK, ENTITY_TYPE, MOB_EFFECT)) {
            if (registry.key().equals(key)) return registry;
        }
        return null;
    }
}
