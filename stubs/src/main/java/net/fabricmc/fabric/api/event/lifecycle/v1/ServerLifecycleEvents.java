// Stand-in for the loader API's server lifecycle events (ServerLifecycleEvents): SERVER_STOPPING fires when the server begins to stop.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;

public final class ServerLifecycleEvents {
    public static final Event<ServerStopping> SERVER_STOPPING =
            new Event<>(ls -> server -> ls.forEach(l -> l.onServerStopping(server)));

    private ServerLifecycleEvents() {
    }

    @FunctionalInterface
    public interface ServerStopping {
        void onServerStopping(MinecraftServer server);
    }
}
