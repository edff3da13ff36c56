// Stand-in for L2Core's player data attachments: one value per player, made on first use.
package dev.xkmc.l2core.init.reg.simple;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Supplier;

import net.minecraft.world.entity.player.Player;

public record PlayerAttachment<T>(Type<T> type) {

    public PlayerAttachment(Supplier<T> factory) {
        this(new Type<>(factory));
    }

    public static final class Type<T> {
        private final Supplier<T> factory;
        private final Map<Player, T> values = new WeakHashMap<>();

        Type(Supplier<T> factory) {
            this.factory = factory;
        }

        public synchronized T getOrCreate(Player player) {
            return values.computeIfAbsent(player, p -> factory.get());
        }
    }
}
