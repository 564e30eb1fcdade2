// Stand-in for the game's network connection (net.minecraft.network.Connection): the client's link to its player on the integrated server.
package net.minecraft.network;

import net.minecraft.server.level.ServerPlayer;

public class Connection {
    private final ServerPlayer player;

    public Connection(ServerPlayer player) {
        this.player = player;
    }

    /** Open while the server runs and the player is still online. */
    public boolean isConnected() {
        var server = player.level().getServer();
        return server.isRunning() && server.getPlayerList().getPlayer(player.getUUID()) == player;
    }
}
