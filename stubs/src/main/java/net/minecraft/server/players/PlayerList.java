// Stand-in for the game's player list (net.minecraft.server.players.PlayerList): who is online and who is an operator.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.Nullable;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Set<UUID> ops = new HashSet<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public List<ServerPlayer> getPlayers() {
        // Gives a copy taken now; the game's getPlayers returns its live list, so joins and leaves
        // after the call show up there but not here.
        return List.copyOf(players);
    }

    @Nullable
    public ServerPlayer getPlayer(UUID id) {
        for (ServerPlayer p : players) {
            if (p.getUUID().equals(id)) return p;
        }
        return null;
    }

    public boolean isOp(NameAndId player) {
        return ops.contains(player.id());
    }

    public void op(NameAndId player) {
        ops.add(player.id());
    }

    public void deop(NameAndId player) {
        ops.remove(player.id());
    }

    /** The player is online from here on; then the loader's JOIN event fires. */
    public void placeNewPlayer(ServerPlayer player) {
        players.add(player);
        PacketSender sender = new PacketSender() {
        };
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(player.connection, sender, server);
    }

    public void remove(ServerPlayer player) {
        players.remove(player);
    }
}
