// Stand-in for the game's client connection handler (net.minecraft.client.multiplayer.ClientPacketListener).
package net.minecraft.client.multiplayer;

import net.minecraft.network.Connection;

public class ClientPacketListener {
    private final Connection connection;

    /**
     * Keeps only the connection, unlike the game's listener, which also handles incoming packets.
     */
    public ClientPacketListener(Connection connection) {
        this.connection = connection;
    }

    public Connection getConnection() {
        return connection;
    }
}
