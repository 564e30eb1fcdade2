// Stand-in host: the connection between the integrated server and its client; every payload is encoded to bytes and decoded again.
package standin;

import java.util.function.BiConsumer;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

public final class Network {
    private static BiConsumer<ServerPlayer, CustomPacketPayload> clientSink;

    private Network() {
    }

    /** Where decoded server-to-client payloads go (the client half sets it); with none they are printed and dropped. */
    public static void setClientSink(BiConsumer<ServerPlayer, CustomPacketPayload> sink) {
        clientSink = sink;
    }

    public static void toClient(ServerPlayer player, CustomPacketPayload payload) {
        CustomPacketPayload decoded = roundTrip(PayloadTypeRegistry.clientboundPlay(), payload);
        if (clientSink != null) clientSink.accept(player, decoded);
        else Host.print("[packet to " + player.getName().getString() + "] " + decoded);
    }

    /** A payload from the player's client: decoded, then handed to the receiver registered for its id. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void toServer(ServerPlayer player, CustomPacketPayload payload) {
        CustomPacketPayload decoded = roundTrip(PayloadTypeRegistry.serverboundPlay(), payload);
        ServerPlayNetworking.PlayPayloadHandler handler = ServerPlayNetworking.handler(decoded.type().id());
        if (handler == null) throw new IllegalStateException("No server receiver for " + decoded.type().id());
        handler.receive(decoded, new ServerPlayNetworking.Context(player.level().getServer(), player));
    }

    /** Writes the id and the payload into a netty buffer, then reads both back as the other side would. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static CustomPacketPayload roundTrip(PayloadTypeRegistry<RegistryFriendlyByteBuf> registry, CustomPacketPayload payload) {
        Identifier id = payload.type().id();
        StreamCodec codec = registry.codec(id);
        if (codec == null) throw new IllegalArgumentException("Unregistered payload type " + id);
        ByteBuf bytes = Unpooled.buffer();
        try {
            RegistryFriendlyByteBuf out = new RegistryFriendlyByteBuf(bytes);
            out.writeIdentifier(id);
            codec.encode(out, payload);

            RegistryFriendlyByteBuf in = new RegistryFriendlyByteBuf(bytes);
            StreamCodec received = registry.codec(in.readIdentifier());
            CustomPacketPayload decoded = (CustomPacketPayload) received.decode(in);
            if (in.readableBytes() != 0) {
                throw new IllegalStateException("Payload " + id + " left " + in.readableBytes() + " bytes unread");
            }
            return decoded;
        } finally {
            bytes.release();
        }
    }
}
