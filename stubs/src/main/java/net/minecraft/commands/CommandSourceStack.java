// Stand-in for the game's command source (CommandSourceStack): who runs a command; replies are printed.
package net.minecraft.commands;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;

import org.jetbrains.annotations.Nullable;

import standin.Host;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final Entity entity;

    /** entity is null for the server console. */
    public CommandSourceStack(MinecraftServer server, @Nullable Entity entity) {
        this.server = server;
        this.entity = entity;
    }

    public MinecraftServer getServer() {
        return server;
    }

    @Nullable
    public Entity getEntity() {
        return entity;
    }

    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        Host.print("[feedback] " + message.get().getString());
    }

    public void sendFailure(Component message) {
        Host.print("[error] " + message.getString());
    }
}
