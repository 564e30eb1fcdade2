// Stand-in for the game's play-phase packet buffer (net.minecraft.network.RegistryFriendlyByteBuf): the same buffer, used by payload codecs.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
    public RegistryFriendlyByteBuf(ByteBuf source) {
        super(source);
    }
}
