package top.dravivik.nitorijs.mixin;

import dev.latvian.mods.kubejs.script.ScriptType;
import dev.xkmc.gensokyolegacy.content.rpg.trade.TradeOffer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import top.dravivik.nitorijs.NitoriJS;
import top.dravivik.nitorijs.api.GLEvents;
import top.dravivik.nitorijs.api.GLTradeCompleteEventJS;
import top.dravivik.nitorijs.trade.DynamicOffers;

/**
 * Fires {@link GLEvents#TRADE_COMPLETE} around {@code TradeOffer.doTrade}. The
 * player's inventory is snapshotted before the trade and compared afterwards;
 * the event is only posted when the inventory changed.
 *
 * <p>The snapshot/diff cost is avoided when nobody listens.
 */
@Mixin(value = TradeOffer.class, remap = false)
public abstract class TradeOfferMixin {

    /**
     * The field is static and shared by all TradeOffer instances. ThreadLocal keeps each thread's
     * HEAD snapshot apart until the matching RETURN on that same thread.
     */
    private static final ThreadLocal<List<ItemStack>> NITORIJS_BEFORE = new ThreadLocal<>();

    @Inject(method = "doTrade", at = @At("HEAD"), remap = false)
    private void nitorijs$captureBefore(ServerPlayer player, CallbackInfo ci) {
        if (!GLEvents.TRADE_COMPLETE.hasListeners()) {
            return;
        }
        NITORIJS_BEFORE.set(snapshot(player));
    }

    @Inject(method = "doTrade", at = @At("RETURN"), remap = false)
    private void nitorijs$afterTrade(ServerPlayer player, CallbackInfo ci) {
        List<ItemStack> before = NITORIJS_BEFORE.get();
        // The snapshot is removed before any early return, so it cannot carry over into a later
        // trade on this thread.
        NITORIJS_BEFORE.remove();
        // before is null when there were no listeners at HEAD. The event is posted only if
        // listeners exist at both HEAD and RETURN.
        if (before == null || !GLEvents.TRADE_COMPLETE.hasListeners()) {
            return;
        }
        if (sameInventory(before, player)) {
            // unchanged inventory => the trade did not actually complete
            return;
        }
        // A failing script listener is logged rather than thrown, so the error cannot escape
        // doTrade after the inventory has already changed.
        try {
            // currentId() is whichever managed id DatapackRegMixin recorded last.
            GLEvents.TRADE_COMPLETE.post(ScriptType.SERVER,
                    new GLTradeCompleteEventJS(player, (TradeOffer) (Object) this, DynamicOffers.currentId()));
        } catch (Throwable t) {
            NitoriJS.LOGGER.error("NitoriJS: GL.tradeComplete listener failed", t);
        }
    }

    // Defensive copy: items in the player inventory are mutable, so the snapshot must hold
    // copies; otherwise it would reference the same ItemStack objects and always match.
    private static List<ItemStack> snapshot(ServerPlayer player) {
        List<ItemStack> list = new ArrayList<>(player.getInventory().items.size());
        for (ItemStack stack : player.getInventory().items) {
            list.add(stack.copy());
        }
        return list;
    }

    /**
     * A null snapshot or a slot-count mismatch counts as changed. Any slot differing in count or
     * item also counts, including items that merely moved between slots.
     */
    private static boolean sameInventory(@Nullable List<ItemStack> before, ServerPlayer player) {
        if (before == null || before.size() != player.getInventory().items.size()) {
            return false;
        }
        for (int i = 0; i < before.size(); i++) {
            ItemStack oldStack = before.get(i);
            ItemStack newStack = player.getInventory().items.get(i);
            if (oldStack.getCount() != newStack.getCount() || !ItemStack.matches(oldStack, newStack)) {
                return false;
            }
        }
        return true;
    }
}
