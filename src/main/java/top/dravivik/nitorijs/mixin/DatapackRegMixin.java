package top.dravivik.nitorijs.mixin;

import dev.xkmc.gensokyolegacy.content.rpg.core.CodecRegistry;
import dev.xkmc.l2core.init.reg.datapack.DatapackReg;

import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import top.dravivik.nitorijs.trade.DynamicOffers;
import top.dravivik.nitorijs.trade.ManagedOfferHolder;

/**
 * Redirects {@code DatapackReg.get} for the gensokyo_legacy {@code trade}
 * registry to {@link DynamicOffers}.
 *
 * <p>When the id is owned by NitoriJS, return the synthetic in-memory holder
 * instead of the real registry value. For any other id (or any other registry)
 * the method runs untouched.
 */
@Mixin(value = DatapackReg.class, remap = false)
public abstract class DatapackRegMixin {

    @Inject(method = "get", at = @At("HEAD"), cancellable = true, remap = false)
    private void nitorijs$resolveManagedOffer(RegistryAccess access, ResourceLocation id, CallbackInfoReturnable<Holder<?>> cir) {
        DatapackReg<?> self = (DatapackReg<?>) (Object) this;
        // The mixin applies to every DatapackReg, so only the gensokyo_legacy trade registry is
        // intercepted; every other registry falls through to the original lookup.
        if (!CodecRegistry.TRADE.key().equals(self.key())) {
            return;
        }
        ManagedOfferHolder holder = DynamicOffers.find(id);
        // A null result means NitoriJS does not manage this id, so no return value is set and the
        // original get runs unchanged.
        if (holder == null) {
            return;
        }
        // Remember which managed id was resolved last.
        DynamicOffers.setCurrentId(id);
        // Setting a return value in a cancellable HEAD inject skips the original body, so the real
        // registry is never consulted for a managed id.
        cir.setReturnValue(holder);
    }
}
