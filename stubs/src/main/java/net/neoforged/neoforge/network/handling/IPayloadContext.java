// Stand-in for NeoForge's IPayloadContext: where a received payload's work runs.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;

@FunctionalInterface
public interface IPayloadContext {
    /** Runs {@code task} on the receiving side's main thread queue. */
    CompletableFuture<Void> enqueueWork(Runnable task);
}
