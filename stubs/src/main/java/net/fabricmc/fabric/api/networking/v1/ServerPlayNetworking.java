// Stand-in for the loader API's server networking (ServerPlayNetworking): payload receivers and sending to one player.
package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import standin.Network;

public final class ServerPlayNetworking {
    private static final Map<Identifier, PlayPayloadHandler<?>> HANDLERS = new HashMap<>();

    private ServerPlayNetworking() {
    }

    /** False when the id already has a receiver. */
    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        return HANDLERS.putIfAbsent(type.id(), handler) == null;
    }

    /** Encodes the payload with its registered codec and hands the decoded copy to the player's client. */
    public static void send(ServerPlayer player, CustomPacketPayload payload) {
        Network.toClient(player, payload);
    }

    /** Stand-in: the receiver for the id, or null. */
    public static PlayPayloadHandler<?> handler(Identifier id) {
        return HANDLERS.get(id);
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    public record Context(MinecraftServer server, ServerPlayer player) {
    }
}
