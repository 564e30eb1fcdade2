// Stand-in for the game's server (net.minecraft.server.MinecraftServer): one overworld, the players, commands, the task queue and the tick.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.Deque;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;

import standin.Clock;

public class MinecraftServer {
    private final ServerLevel overworld;
    private final PlayerList playerList = new PlayerList(this);
    private final Commands commands = new Commands();
    private final Deque<Runnable> tasks = new ArrayDeque<>();
    private boolean running = true;

    /** Starting the server registers the commands into a fresh dispatcher. */
    public MinecraftServer(Path worldDir) {
        this.overworld = new ServerLevel(this, worldDir);
        CommandRegistrationCallback.EVENT.invoker().register(commands.getDispatcher(), new CommandBuildContext(),
                Commands.CommandSelection.INTEGRATED);
    }

    public ServerLevel overworld() {
        return overworld;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public Commands getCommands() {
        return commands;
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, null);
    }

    public boolean isRunning() {
        return running;
    }

    /** The task runs on the server thread before the next console line (or within the next tick). */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** Stand-in: runs the queued tasks, including those they queue; true when any ran. */
    public boolean runTasks() {
        boolean ran = false;
        Runnable r;
        while ((r = tasks.poll()) != null) {
            r.run();
            ran = true;
        }
        return ran;
    }

    public void tickServer() {
        runTasks();
        Clock.tick();
        overworld.tickTime();
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
    }

    /** Fires SERVER_STOPPING, then writes all dirty saved data. */
    public void stop() {
        if (!running) return;
        running = false;
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(this);
        overworld.getDataStorage().saveAndJoin();
    }
}
