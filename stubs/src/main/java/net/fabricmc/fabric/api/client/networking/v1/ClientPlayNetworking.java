// Stand-in for the loader API's client networking (ClientPlayNetworking): payload receivers and sending to the server.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

import standin.Network;

public final class ClientPlayNetworking {
    private static final Map<Identifier, PlayPayloadHandler<?>> HANDLERS = new HashMap<>();

    private ClientPlayNetworking() {
    }

    /** False when the id already has a receiver. */
    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        return HANDLERS.putIfAbsent(type.id(), handler) == null;
    }

    /** Encodes the payload with its registered codec; the server receiver gets the decoded copy with the client's player. */
    public static void send(CustomPacketPayload payload) {
        Minecraft client = Minecraft.getInstance();
        if (client.getConnection() == null) throw new IllegalStateException("Cannot send packets when not in game!");
        Network.toServer((ServerPlayer) client.player, payload);
    }

    /** Stand-in: hands a payload from the server to the receiver for its id; false when there is none. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static boolean receive(Minecraft client, CustomPacketPayload payload) {
        PlayPayloadHandler handler = HANDLERS.get(payload.type().id());
        if (handler == null) return false;
        handler.receive(payload, new Context(client, client.player));
        return true;
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    public record Context(Minecraft client, Player player) {
    }
}
