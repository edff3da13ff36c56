/*
 * Copies a player's ServerOfferCache into plain records, writes them to the network, and rebuilds
 * them on the client into TradeOffers wrapped in ManagedOfferHolders that replace ClientOfferCache
 * as a whole. On the server, from builds the packet and encode writes it. On the client, decode
 * reads it, handle queues applyClient, and applyClient installs the result. Every encode method
 * and its decode counterpart must read and write fields in the same order, or all later fields are
 * misread.
 */
package top.dravivik.nitorijs.net;

import dev.xkmc.gensokyolegacy.content.rpg.core.IngredientEntry;
import dev.xkmc.gensokyolegacy.content.rpg.trade.TradeOffer;
import dev.xkmc.gensokyolegacy.content.rpg.trade.TradeRecurrence;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.jetbrains.annotations.NotNull;

import top.dravivik.nitorijs.trade.ClientOfferCache;
import top.dravivik.nitorijs.trade.ManagedOfferHolder;
import top.dravivik.nitorijs.trade.OfferId;
import top.dravivik.nitorijs.trade.ServerOfferCache;

/**
 * Carries the full set of effective offers held in {@link ServerOfferCache}
 * to the client. The {@link TradeOffer} fields are shipped as plain data and
 * rebuilt on the client into {@link ManagedOfferHolder}s stored in
 * {@link ClientOfferCache}.
 */
public record SyncedOffersPacket(List<SyncedOffer> offers) implements CustomPacketPayload {
    /**
     * The "synced_offers" id in the mod namespace must match on server and client for the payload
     * to be routed here.
     */
    public static final Type<SyncedOffersPacket> TYPE = new Type<>(NitoriJSNetwork.id("synced_offers"));

    /**
     * The encoder lambda forwards to the instance method, and the decoder is the static factory
     * below.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SyncedOffersPacket> STREAM_CODEC = StreamCodec.of(
            (buf, pkt) -> pkt.encode(buf),
            SyncedOffersPacket::decode
    );

    /**
     * Builds one SyncedOffer per cache entry. An empty cache gives an empty list, which on the
     * client empties ClientOfferCache.
     */
    public static SyncedOffersPacket from(ServerPlayer player) {
        List<SyncedOffer> list = new ArrayList<>();
        for (Map.Entry<ResourceLocation, ManagedOfferHolder> e : ServerOfferCache.of(player).entrySet()) {
            list.add(SyncedOffer.of(e.getKey(), e.getValue().value()));
        }
        return new SyncedOffersPacket(list);
    }

    @Override
    public @NotNull Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private void encode(RegistryFriendlyByteBuf buf) {
        // The count prefix tells decode exactly how many entries to read.
        buf.writeVarInt(offers.size());
        for (SyncedOffer so : offers) {
            so.encode(buf);
        }
    }

    private static SyncedOffersPacket decode(RegistryFriendlyByteBuf buf) {
        int count = buf.readVarInt();
        List<SyncedOffer> list = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            list.add(SyncedOffer.decode(buf));
        }
        return new SyncedOffersPacket(list);
    }

    public static void handle(SyncedOffersPacket pkt, IPayloadContext ctx) {
        // applyClient is queued rather than run here, so the cache is replaced on the client's
        // main thread.
        ctx.enqueueWork(pkt::applyClient);
    }

    private void applyClient() {
        // A new map is filled and then swapped in whole, so no offers from an earlier packet
        // survive. If two entries share an id, the later one wins.
        Map<ResourceLocation, ManagedOfferHolder> map = new HashMap<>();
        for (SyncedOffer so : offers) {
            map.put(so.id(), new ManagedOfferHolder(OfferId.keyOf(so.id()), so.toOffer()));
        }
        ClientOfferCache.replace(map);
    }

    /** Wire record: server-loaded TradeOffer reduced to encodable primitives. */
    private record SyncedOffer(ResourceLocation id,
                               ResourceLocation character,
                               ItemStack result,
                               int maxStock,
                               int restockTime,
                               List<SyncedInput> inputs) {

        static SyncedOffer of(ResourceLocation id, TradeOffer offer) {
            // The entity type is sent as its registry key and looked up again on the client in
            // toOffer.
            ResourceLocation character = BuiltInRegistries.ENTITY_TYPE.getKey(offer.character());
            List<SyncedInput> inputs = new ArrayList<>(offer.ingredients().size());
            for (IngredientEntry e : offer.ingredients()) {
                // Each ingredient is expanded to its concrete stacks. An ingredient with no stacks
                // is dropped, so the client can end up with fewer inputs than the server offer.
                ItemStack[] items = e.ingredient().getItems();
                if (items.length == 0) continue;
                // Missing text is sent as an empty string. toOffer maps an empty string back to
                // Optional.empty, so a present but empty text arrives as absent.
                inputs.add(new SyncedInput(Arrays.asList(items), e.count(), e.text().orElse("")));
            }
            // The result is copied so the packet does not hold the server offer's own ItemStack.
            return new SyncedOffer(id, character, offer.result().copy(),
                    offer.recurrence().maxStock(), offer.recurrence().restockTime(), inputs);
        }

        TradeOffer toOffer() {
            List<IngredientEntry> ingredientEntries = new ArrayList<>(inputs.size());
            for (SyncedInput in : inputs) {
                if (in.stacks().isEmpty()) continue;
                Ingredient ingredient = Ingredient.of(in.stacks().toArray(ItemStack[]::new));
                // The identity check drops any input that Ingredient.of turns into the shared
                // empty ingredient.
                if (ingredient == Ingredient.EMPTY) continue;
                ingredientEntries.add(new IngredientEntry(ingredient, in.count(),
                        in.text().isEmpty() ? Optional.empty() : Optional.of(in.text())));
            }
            // The packet does not carry the second constructor argument, so the rebuilt offer
            // always gets an empty list there.
            return new TradeOffer(
                    BuiltInRegistries.ENTITY_TYPE.get(character),
                    List.of(),
                    result.copy(),
                    new TradeRecurrence(maxStock, restockTime),
                    ingredientEntries
            );
        }

        void encode(RegistryFriendlyByteBuf buf) {
            // Write order: id, character, result, maxStock, restockTime, input count, then each
            // input. decode reads in exactly this order.
            buf.writeResourceLocation(id);
            buf.writeResourceLocation(character);
            // The optional codec also accepts an empty result stack.
            ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, result);
            buf.writeVarInt(maxStock);
            buf.writeVarInt(restockTime);
            buf.writeVarInt(inputs.size());
            for (SyncedInput in : inputs) {
                in.encode(buf);
            }
        }

        static SyncedOffer decode(RegistryFriendlyByteBuf buf) {
            ResourceLocation id = buf.readResourceLocation();
            ResourceLocation character = buf.readResourceLocation();
            ItemStack result = ItemStack.OPTIONAL_STREAM_CODEC.decode(buf);
            int maxStock = buf.readVarInt();
            int restockTime = buf.readVarInt();
            int n = buf.readVarInt();
            List<SyncedInput> inputs = new ArrayList<>(n);
            for (int i = 0; i < n; i++) {
                inputs.add(SyncedInput.decode(buf));
            }
            return new SyncedOffer(id, character, result, maxStock, restockTime, inputs);
        }
    }

    /**
     * One ingredient entry: its alternative stacks, the required count and the display text.
     */
    private record SyncedInput(List<ItemStack> stacks, int count, String text) {
        void encode(RegistryFriendlyByteBuf buf) {
            // Layout: stack count, each stack, then count and text. decode mirrors this exactly.
            buf.writeVarInt(stacks.size());
            for (ItemStack s : stacks) {
                ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, s);
            }
            buf.writeVarInt(count);
            buf.writeUtf(text);
        }

        static SyncedInput decode(RegistryFriendlyByteBuf buf) {
            int n = buf.readVarInt();
            List<ItemStack> stacks = new ArrayList<>(n);
            for (int i = 0; i < n; i++) {
                stacks.add(ItemStack.OPTIONAL_STREAM_CODEC.decode(buf));
            }
            int count = buf.readVarInt();
            String text = buf.readUtf();
            return new SyncedInput(stacks, count, text);
        }
    }
}
