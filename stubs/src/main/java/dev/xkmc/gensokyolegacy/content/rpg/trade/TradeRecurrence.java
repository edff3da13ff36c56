// Stand-in for GensokyoLegacy's TradeRecurrence: how often an offer can be traded before it restocks.
package dev.xkmc.gensokyolegacy.content.rpg.trade;

public record TradeRecurrence(int maxStock, int restockTime) {
}
