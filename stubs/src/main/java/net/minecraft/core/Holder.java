// Stand-in for Minecraft's Holder: a value, usually owned by a registry under a key.
package net.minecraft.core;

import com.mojang.datafixers.util.Either;

import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public interface Holder<T> {
    T value();

    boolean isBound();

    boolean is(ResourceLocation id);

    boolean is(ResourceKey<T> key);

    boolean is(Predicate<ResourceKey<T>> predicate);

    boolean is(TagKey<T> tag);

    boolean is(Holder<T> other);

    Stream<TagKey<T>> tags();

    Either<ResourceKey<T>, T> unwrap();

    Optional<ResourceKey<T>> unwrapKey();

    Kind kind();

    boolean canSerializeIn(HolderOwner<T> owner);

    enum Kind { REFERENCE, DIRECT }

    /** A registry entry: its key, its value and the registry that owns it. */
    final class Reference<T> implements Holder<T> {
        private final Registry<T> owner;
        private final ResourceKey<T> key;
        private final T value;

        Reference(Registry<T> owner, ResourceKey<T> key, T value) {
            this.owner = owner;
            this.key = key;
            this.value = value;
        }

        public ResourceKey<T> key() { return key; }

        @Override public T value() { return value; }

        /**
         * Always true, because the value is set at construction. Minecraft's references can exist
         * before their value is bound, and report false until then.
         */
        @Override public boolean isBound() { return true; }

        @Override public boolean is(ResourceLocation id) { return key.location().equals(id); }

        @Override public boolean is(ResourceKey<T> other) { return key.equals(other); }

        @Override public boolean is(Predicate<ResourceKey<T>> predicate) { return predicate.test(key); }

        @Override public boolean is(TagKey<T> tag) { return owner.isInTag(tag, value); }

        @Override public boolean is(Holder<T> other) { return other != null && other.is(key); }

        @Override public Stream<TagKey<T>> tags() { return owner.tagsOf(value); }

        @Override public Either<ResourceKey<T>, T> unwrap() { return Either.left(key); }

        @Override public Optional<ResourceKey<T>> unwrapKey() { return Optional.of(key); }

        @Override public Kind kind() { return Kind.REFERENCE; }

        @Override public boolean canSerializeIn(HolderOwner<T> holderOwner) { return holderOwner == owner; }

        @Override public String toString() { return "Reference{" + key.location() + "=" + value + "}"; }
    }
}
