// Stand-in for the game's server world (net.minecraft.server.level.ServerLevel): the overworld with its saved data.
package net.minecraft.server.level;

import java.nio.file.Path;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;

    public ServerLevel(MinecraftServer server, Path worldDir) {
        super(false);
        this.server = server;
        this.dataStorage = new DimensionDataStorage(worldDir.resolve("data"));
    }

    public MinecraftServer getServer() {
        return server;
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }
}
