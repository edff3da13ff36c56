/*
 * Wraps a script-built trade offer so code expecting registry holders can use it, even though the
 * offer is not in any registry. Every is(...) check and the unwrap methods rest on the ResourceKey
 * alone, never on the offer's content. It always presents itself as a bound reference holder with
 * no tags.
 */
package top.dravivik.nitorijs.trade;

import com.mojang.datafixers.util.Either;

import dev.xkmc.gensokyolegacy.content.rpg.trade.TradeOffer;

import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderOwner;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

/**
 * A {@link Holder} over a {@link TradeOffer} built from a script. These holders are not backed by
 * GL's {@code CodecRegistry}; their identity is the underlying {@link ResourceKey}.
 */
public final class ManagedOfferHolder implements Holder<TradeOffer> {

    private final ResourceKey<TradeOffer> key;
    private final TradeOffer value;

    public ManagedOfferHolder(ResourceKey<TradeOffer> key, TradeOffer value) {
        this.key = key;
        this.value = value;
    }

    public ResourceKey<TradeOffer> key() {
        return this.key;
    }

    @Override
    public TradeOffer value() {
        return this.value;
    }

    public boolean isBound() {
        return true;
    }

    public boolean is(ResourceLocation id) {
        return this.key.location().equals(id);
    }

    @Override
    public boolean is(ResourceKey<TradeOffer> other) {
        return this.key.equals(other);
    }

    /**
     * Asks the other holder whether it carries this key, so two holders with equal keys match even
     * when their offers differ; null gives false.
     */
    public boolean is(Holder<TradeOffer> other) {
        return other != null && other.is(this.key);
    }

    public boolean is(Predicate<ResourceKey<TradeOffer>> predicate) {
        return predicate.test(this.key);
    }

    public boolean is(TagKey<TradeOffer> tag) {
        // Script-built offers carry no tags.
        return false;
    }

    public Stream<TagKey<TradeOffer>> tags() {
        return Stream.empty();
    }

    /**
     * Left (the key) is what a reference holder yields, so callers that unwrap get the id rather
     * than the offer value.
     */
    public Either<ResourceKey<TradeOffer>, TradeOffer> unwrap() {
        return Either.left(this.key);
    }

    @Override
    public Optional<ResourceKey<TradeOffer>> unwrapKey() {
        return Optional.of(this.key);
    }

    public Holder.Kind kind() {
        return Holder.Kind.REFERENCE;
    }

    /**
     * Returning true for any owner lets the holder be written out by its key whatever lookup does
     * the serializing.
     */
    public boolean canSerializeIn(HolderOwner<TradeOffer> owner) {
        return true;
    }

    @Override
    public String toString() {
        return "NitoriJS[" + this.key.location() + "]";
    }
}
