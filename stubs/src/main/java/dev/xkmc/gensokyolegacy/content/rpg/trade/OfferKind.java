// Stand-in for GensokyoLegacy's OfferKind.
package dev.xkmc.gensokyolegacy.content.rpg.trade;

public enum OfferKind {
    BUYING, TRADE, PROCESSING
}
