// Stand-in for the game's client (net.minecraft.client.Minecraft): the open screen, the player it plays as, its view of the world, sounds and the task queue.
package net.minecraft.client;

import java.util.ArrayDeque;
import java.util.Deque;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.Connection;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;

import standin.Host;

public class Minecraft {
    /** The GUI size every screen is laid out in. */
    private static final int GUI_WIDTH = 400;
    private static final int GUI_HEIGHT = 240;
    private static final Minecraft INSTANCE = new Minecraft();

    @Nullable
    public Screen screen;
    /** The joined server player the client plays as (the integrated server holds one client). */
    @Nullable
    public Player player;
    @Nullable
    public ClientLevel level;
    public final Font font = new Font();
    private final SoundManager soundManager = new SoundManager();
    private final Deque<Runnable> tasks = new ArrayDeque<>();
    @Nullable
    private ClientPacketListener connection;

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    /** The old screen is told it is removed; the new one is laid out in the GUI size. */
    public void setScreen(@Nullable Screen next) {
        Screen old = screen;
        if (old != null) old.removed();
        screen = next;
        if (next != null) {
            next.init(this, GUI_WIDTH, GUI_HEIGHT);
            Host.print("[screen] opened " + next.getClass().getSimpleName());
        } else if (old != null) {
            Host.print("[screen] closed");
        }
    }

    @Nullable
    public ClientPacketListener getConnection() {
        return connection;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    /** The task runs on the client before the next console line (or at the start of the next client tick). */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** Stand-in: the client joins as this server player and shows its world; another player's session ends first. */
    public void connect(ServerPlayer joined) {
        if (player == joined) return;
        disconnect();
        connection = new ClientPacketListener(new Connection(joined));
        level = new ClientLevel(joined.level());
        player = joined;
    }

    /** Stand-in: the session ends; the screen closes and what was queued for it is dropped. */
    public void disconnect() {
        connection = null;
        level = null;
        player = null;
        tasks.clear();
        if (screen != null) setScreen(null);
    }

    /** Stand-in: notices a closed connection, then runs the queued tasks, including those they queue; true when any ran. */
    public boolean runTasks() {
        if (connection != null && !connection.getConnection().isConnected()) disconnect();
        boolean ran = false;
        Runnable r;
        while ((r = tasks.poll()) != null) {
            r.run();
            ran = true;
        }
        return ran;
    }

    /** Stand-in: one client tick: queued tasks, the open screen, then END_CLIENT_TICK. */
    public void tick() {
        runTasks();
        if (screen != null) screen.tick();
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }
}
