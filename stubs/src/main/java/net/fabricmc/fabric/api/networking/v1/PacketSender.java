// Stand-in for the loader API's packet sender (PacketSender): the mod's JOIN listener receives one and does not use it.
package net.fabricmc.fabric.api.networking.v1;

public interface PacketSender {
}
