package top.dravivik.nitorijs.trade;

import dev.xkmc.gensokyolegacy.content.rpg.core.IngredientEntry;
import dev.xkmc.gensokyolegacy.content.rpg.trade.TradeOffer;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * Server-side registry of the per-player dynamic offers built by scripts, plus a same-tick memo
 * of the last resolved offer list per player.
 */
public final class ServerOfferCache {

    /**
     * Per-player id-to-holder maps. Every id held here is also in GLOBAL; replace and clear keep
     * the two in step. Ids embed the player UUID, so players never share an entry.
     */
    private static final Map<UUID, Map<ResourceLocation, ManagedOfferHolder>> BY_PLAYER = new ConcurrentHashMap<>();

    private static final Map<ResourceLocation, ManagedOfferHolder> GLOBAL = new ConcurrentHashMap<>();

    /**
     * One memo per player, overwritten by each resolve and removed by clear.
     */
    private static final Map<UUID, Resolved> LAST = new ConcurrentHashMap<>();

    private ServerOfferCache() {
    }

    /**
     * The offer map for {@code player}, created on demand.
     */
    public static Map<ResourceLocation, ManagedOfferHolder> of(ServerPlayer player) {
        return BY_PLAYER.computeIfAbsent(player.getUUID(), k -> new ConcurrentHashMap<>());
    }

    /**
     * Global lookup — used by {@link DynamicOffers#find} when the caller does not have a player.
     */
    @Nullable
    public static ManagedOfferHolder findGlobal(ResourceLocation id) {
        return GLOBAL.get(id);
    }

    @Nullable
    public static ManagedOfferHolder find(Player player, ResourceLocation id) {
        var map = BY_PLAYER.get(player.getUUID());
        return map == null ? null : map.get(id);
    }

    /**
     * Returns the existing holder for {@code id} if its content matches {@code offer}; otherwise
     * a new {@link ManagedOfferHolder} is built and stored. Holder identity is kept across resolves
     * when the script produces content-equal offers.
     */
    public static ManagedOfferHolder holder(ServerPlayer player, ResourceLocation id, TradeOffer offer) {
        // Writes to GLOBAL straight away, before replace runs for this resolve.
        var existing = GLOBAL.get(id);
        // Reusing the holder keeps its object identity stable across resolves that produce
        // content-equal offers.
        if (existing != null && contentEquals(existing.value(), offer)) {
            return existing;
        }
        var holder = new ManagedOfferHolder(OfferId.keyOf(id), offer);
        GLOBAL.put(id, holder);
        return holder;
    }

    /**
     * Replaces the per-player map after a fresh resolve. The player's previous ids are evicted from
     * {@link #GLOBAL} before the new holders are added.
     */
    public static void replace(ServerPlayer player, Map<ResourceLocation, ManagedOfferHolder> holders) {
        var map = of(player);
        // Old ids must be evicted before putAll. An id present in both the old and new sets is
        // removed and then re-added, so it ends up present. Reversing the order would drop it.
        for (var old : map.keySet()) {
            GLOBAL.remove(old);
        }
        map.clear();
        map.putAll(holders);
        GLOBAL.putAll(holders);
    }

    /**
     * Returns the result of the last resolve for {@code player} against this entity type if it was
     * produced on the current game tick, otherwise null.
     */
    @Nullable
    public static List<Holder<TradeOffer>> lastResolved(ServerPlayer player, EntityType<?> type) {
        var last = LAST.get(player.getUUID());
        // Valid only for the same player, the same entity type (compared by reference) and the
        // same game tick. Example: a memo stored at tick 1200 is returned at tick 1200 and gives
        // null at tick 1201.
        if (last == null || last.type != type || last.tick != player.level().getGameTime()) {
            return null;
        }
        return last.list;
    }

    /**
     * Records the result of the current resolve for {@code player}/{@code type}, keyed to this tick.
     */
    public static void rememberResolved(ServerPlayer player, EntityType<?> type, List<Holder<TradeOffer>> list) {
        // List.copyOf stores an unmodifiable snapshot, so later changes to the caller's list don't
        // reach the memo.
        LAST.put(player.getUUID(), new Resolved(player.level().getGameTime(), type, List.copyOf(list)));
    }

    public static void clear(ServerPlayer player) {
        // The player's ids are removed from GLOBAL as well, so findGlobal stops returning them.
        var map = BY_PLAYER.remove(player.getUUID());
        if (map != null) {
            for (var id : map.keySet()) {
                GLOBAL.remove(id);
            }
        }
        LAST.remove(player.getUUID());
    }

    public static void clearAll() {
        BY_PLAYER.clear();
        GLOBAL.clear();
        LAST.clear();
    }

    private record Resolved(long tick, EntityType<?> type, List<Holder<TradeOffer>> list) {
    }

    /**
     * Content-equality for {@link TradeOffer}, comparing the result stack with
     * {@link ItemStack#matches} and the inputs field by field.
     */
    private static boolean contentEquals(TradeOffer a, TradeOffer b) {
        if (a == b) return true;
        // ItemStack.matches compares item, count and components.
        if (!ItemStack.matches(a.result(), b.result())) return false;
        if (!a.recurrence().equals(b.recurrence())) return false;
        if (!a.conditions().equals(b.conditions())) return false;
        List<IngredientEntry> ia = a.ingredients();
        List<IngredientEntry> ib = b.ingredients();
        if (ia.size() != ib.size()) return false;
        for (int i = 0; i < ia.size(); i++) {
            var x = ia.get(i);
            var y = ib.get(i);
            // Optional equality treats two absent texts as equal.
            if (x.count() != y.count() || !x.text().equals(y.text())) return false;
            if (!x.ingredient().equals(y.ingredient())) return false;
        }
        return true;
    }
}
