// Stand-in for NeoForge's PacketDistributor: encodes a payload with its registered codec, and the
// player's client decodes it, runs its handler and then its queued work.
package net.neoforged.neoforge.network;

import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class PacketDistributor {
    private PacketDistributor() {
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        deliver(player, payload);
        for (CustomPacketPayload more : payloads) {
            deliver(player, more);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void deliver(ServerPlayer player, CustomPacketPayload payload) {
        var registration = (PayloadRegistrar.Registration<T>) PayloadRegistrar.clientbound(payload.type().id());
        if (registration == null) throw new IllegalStateException("Unregistered payload " + payload.type().id());
        var buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), player.serverLevel().registryAccess());
        registration.codec().encode(buf, (T) payload);
        T received = registration.codec().decode(buf);
        List<Runnable> clientQueue = new ArrayList<>();
        // Unlike NeoForge, nothing crosses a network: the handler runs at once on the sending
        // thread, and enqueued work runs right after it, before sendToPlayer returns.
        registration.handler().handle(received, task -> {
            var done = new CompletableFuture<Void>();
            clientQueue.add(() -> {
                task.run();
                done.complete(null);
            });
            return done;
        });
        clientQueue.forEach(Runnable::run);
    }
}
