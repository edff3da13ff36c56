// Stand-in for Minecraft's EntityType: a registered factory of entities.
package net.minecraft.world.entity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public final class EntityType<T extends Entity> {
    private final EntityFactory<T> factory;

    public EntityType(EntityFactory<T> factory) {
        this.factory = factory;
    }

    @Nullable
    public T create(Level level) {
        return factory.create(this, level);
    }

    /**
     * Gives, for example, entity.minecraft:pig with a colon, where Minecraft's description id
     * reads entity.minecraft.pig.
     */
    @Override
    public String toString() { return "entity." + BuiltInRegistries.ENTITY_TYPE.getKey(this); }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }
}
