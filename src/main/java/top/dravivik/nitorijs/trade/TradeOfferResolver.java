package top.dravivik.nitorijs.trade;

import dev.latvian.mods.kubejs.script.ScriptType;
import dev.xkmc.gensokyolegacy.content.entity.youkai.YoukaiEntity;
import dev.xkmc.gensokyolegacy.content.rpg.quest.QuestCondition;
import dev.xkmc.gensokyolegacy.content.rpg.trade.TradeOffer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

import top.dravivik.nitorijs.NitoriJS;
import top.dravivik.nitorijs.api.GLEvents;
import top.dravivik.nitorijs.api.GLTradeEventJS;

/**
 * Resolves a youkai's effective offer list: the original offers (minus removed ones) plus any
 * script-built offers, keeping only those whose conditions pass.
 *
 * <p>Results are memoized per {@code (player, entityType, gameTime)} via {@link ServerOfferCache}.
 */
public final class TradeOfferResolver {

    private TradeOfferResolver() {
    }

    /**
     * Server-side entry point. Returns {@code originals} unchanged when no script listens to the
     * trade event; otherwise posts the event and builds the resulting list, reusing it within the
     * same game tick.
     */
    public static List<Holder<TradeOffer>> resolve(
            ServerPlayer player, YoukaiEntity entity, List<Holder<TradeOffer>> originals) {
        // With no listeners, nothing is cached or replaced. Earlier dynamic holders for this
        // player stay in ServerOfferCache.
        if (!GLEvents.TRADE.hasListeners()) return originals;

        // The memo is keyed by entity type, not entity instance. Two youkai of the same type
        // queried in one tick share one result.
        var cached = ServerOfferCache.lastResolved(player, entity.getType());
        if (cached != null) return cached;

        var views = new TradeOfferList();
        for (var holder : originals) {
            views.add(TradeOfferView.fromOriginal(holder, views));
        }
        try {
            // A failing listener is only logged. Changes it made to the views before throwing are
            // still used below.
            GLEvents.TRADE.post(ScriptType.SERVER, new GLTradeEventJS(player, entity, views));
        } catch (Throwable t) {
            NitoriJS.LOGGER.error("NitoriJS: GL.trade listener failed for {}", entity.getType(), t);
        }

        var result = new ArrayList<Holder<TradeOffer>>(views.size());
        var managed = new HashMap<ResourceLocation, ManagedOfferHolder>();
        for (var view : views) {
            if (view.isRemoved()) continue;
            // Conditions filter unmodified originals too, not just script-built offers.
            if (!matchesConditions(view, player, entity)) continue;

            // Unmodified original offers stay as they are.
            if (!view.isModified() && view.getOriginal() != null) {
                result.add(view.getOriginal());
                continue;
            }

            if (!view.isValid()) {
                NitoriJS.LOGGER.warn("NitoriJS: dropping invalid script offer '{}' for {} (needs a result and at least one input)",
                        view.getId(), entity.getType());
                continue;
            }
            ResourceLocation id;
            try {
                var characterPath = OfferId.characterPath(BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()));
                // The raw script id is preferred, with getId as the fallback.
                var scriptId = view.getRawScriptId() != null ? view.getRawScriptId() : view.getId();
                id = OfferId.of(player.getUUID(), characterPath, scriptId);
            } catch (Exception ex) {
                // A script-supplied id can still be invalid for a ResourceLocation — drop just this
                // offer instead of failing the whole trade list.
                NitoriJS.LOGGER.error("NitoriJS: script produced an invalid offer id '{}', dropping it", view.getId());
                continue;
            }
            // Duplicates are detected after sanitizing. For example, "Tea" and "tea" both map to
            // .../tea.
            if (managed.containsKey(id)) {
                // Two offers that sanitize to the same id would overwrite each other; keep the first and warn.
                NitoriJS.LOGGER.warn("NitoriJS: duplicate script offer id '{}' for {}; keeping the first entry and dropping the later one (give the second offer a distinct id)",
                        id, entity.getType());
                continue;
            }
            // May return an existing holder if its content is equal to the new offer.
            var holder = ServerOfferCache.holder(player, id, view.toOffer());
            managed.put(id, holder);
            result.add(holder);
        }
        // Runs even when managed is empty. Ids not produced by this resolve are evicted from
        // GLOBAL.
        ServerOfferCache.replace(player, managed);
        // The memo holds the full result, including original holders.
        ServerOfferCache.rememberResolved(player, entity.getType(), result);
        return result;
    }

    private static boolean matchesConditions(TradeOfferView view, ServerPlayer player, YoukaiEntity entity) {
        // An empty condition list passes without entering the try block.
        if (view.getConditions().isEmpty()) return true;
        try {
            for (var c : view.getConditions()) {
                @SuppressWarnings({"unchecked", "rawtypes"})
                boolean pass = ((QuestCondition) c).test(player, entity);
                if (!pass) return false;
            }
            return true;
        } catch (Throwable t) {
            NitoriJS.LOGGER.error("NitoriJS: condition of offer '{}' failed, hiding it", view.getId(), t);
            return false;
        }
    }

}
