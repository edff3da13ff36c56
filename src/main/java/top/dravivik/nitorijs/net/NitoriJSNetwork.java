/*
 * Registers one server-to-client payload, SyncedOffersPacket, and sends it to a single player on
 * demand. register must run during the payload registration event so the type and codec are known
 * before syncOffers sends anything. id builds locations in the mod's namespace for packet types
 * such as the synced offers type.
 */
package top.dravivik.nitorijs.net;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import top.dravivik.nitorijs.NitoriJS;

/**
 * Server -> client payload channel for NitoriJS.
 */
public final class NitoriJSNetwork {

    private static final String VERSION = "1";

    private NitoriJSNetwork() {}

    public static void register(RegisterPayloadHandlersEvent event) {
        // The registrar is created with VERSION, the same string logged below, so both sides
        // register the channel under one version.
        PayloadRegistrar registrar = event.registrar(VERSION);
        registrar.playToClient(
                SyncedOffersPacket.TYPE,
                SyncedOffersPacket.STREAM_CODEC,
                SyncedOffersPacket::handle
        );
        NitoriJS.LOGGER.debug("NitoriJS payload channel registered (version {})", VERSION);
    }

    public static void syncOffers(ServerPlayer player) {
        // The packet is built when this is called, so it carries whatever ServerOfferCache holds
        // for the player at that moment.
        PacketDistributor.sendToPlayer(player, SyncedOffersPacket.from(player));
    }

    static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(NitoriJS.MOD_ID, path);
    }
}
