// Stand-in for the game's custom payload (net.minecraft.network.protocol.common.custom.CustomPacketPayload): a mod packet and its channel id.
package net.minecraft.network.protocol.common.custom;

import net.minecraft.resources.Identifier;

public interface CustomPacketPayload {
    Type<? extends CustomPacketPayload> type();

    record Type<T extends CustomPacketPayload>(Identifier id) {
    }
}
