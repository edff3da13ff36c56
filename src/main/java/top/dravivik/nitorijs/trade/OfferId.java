package top.dravivik.nitorijs.trade;

import dev.xkmc.gensokyolegacy.content.rpg.core.CodecRegistry;
import dev.xkmc.gensokyolegacy.content.rpg.trade.TradeOffer;

import java.util.UUID;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * Identity for script-built trade offers. An offer is keyed by a per-player dynamic id built from
 * the trading entity type and the script's offer id.
 *
 * <p>Canonical id: {@code nitorijs:dynamic/<playerUuid>/<character-path>/<offer-id>}.
 */
public final class OfferId {

    public static final String NAMESPACE = "nitorijs";
    public static final String PREFIX = "dynamic/";

    private OfferId() {
    }

    /**
     * A {@link ResourceKey} under GL's {@code CodecRegistry.TRADE} registry key; the offer itself is
     * not registered there.
     */
    public static ResourceKey<TradeOffer> keyOf(ResourceLocation id) {
        return ResourceKey.create(CodecRegistry.TRADE.key(), id);
    }

    /**
     * Builds a per-player dynamic offer id: {@code nitorijs:dynamic/<playerUuid>/<characterPath>/<scriptId>}.
     */
    public static ResourceLocation of(UUID player, String characterPath, String scriptId) {
        // Example: of(uuid, "reimu", "mypack:/sell/Tea") gives
        // nitorijs:dynamic/<uuid>/reimu/sell/tea.
        return ResourceLocation.fromNamespaceAndPath(NAMESPACE,
                PREFIX + sanitize(player.toString()) + "/" + sanitize(characterPath) + "/" + sanitizeScript(scriptId));
    }

    /**
     * Derives the per-character path segment from the trading entity's type id (e.g. {@code "reimu"}).
     */
    public static String characterPath(ResourceLocation entityType) {
        // The namespace is dropped. Entity types from different namespaces with the same path
        // share one segment.
        return entityType.getPath();
    }

    /**
     * True if {@code id} is a dynamic offer belonging to {@code player}.
     */
    public static boolean belongsTo(ResourceLocation id, UUID player) {
        // Uses the raw UUID string while of() sanitizes it. UUID.toString is lowercase hex and
        // '-', which sanitize leaves unchanged, so both agree.
        return NAMESPACE.equals(id.getNamespace()) && id.getPath().startsWith(PREFIX + player + "/");
    }

    private static String sanitize(String s) {
        var sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            var c = Character.toLowerCase(s.charAt(i));
            // Lowercases first, keeps ASCII letters and digits, '_', '-' and '/', and maps everything
            // else (non-ASCII letters included) to '_'. Example: "Big Coin.v2" becomes "big_coin_v2".
            sb.append((c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || c == '_' || c == '-' || c == '/' ? c : '_');
        }
        return sb.toString();
    }

    /** Sanitizes a script offer id into a path: drops the namespace and any leading '/'. */
    private static String sanitizeScript(String scriptId) {
        var path = scriptId;
        // Only the first ':' splits. For example, "a:b:c" keeps "b:c", which sanitizes to "b_c".
        var colon = path.indexOf(':');
        if (colon >= 0) {
            path = path.substring(colon + 1);
        }
        path = sanitize(path);
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        // Ids such as "mypack:" or "///" all end up as "offer" and therefore collide.
        return path.isEmpty() ? "offer" : path;
    }
}
