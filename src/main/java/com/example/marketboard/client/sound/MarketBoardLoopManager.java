package com.example.marketboard.client.sound;

import com.example.marketboard.block.ModBlocks;
import com.example.marketboard.client.net.ClientMarketBoardData;
import com.example.marketboard.client.net.ClientMarketBoardPlusData;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Client-side manager for ambient looping sound near market board terminals.
 *
 * <p>Contract:
 * - Runs every 10 ticks
 * - Scans ONLY a 21x21x21 region around the player
 * - Detects base terminals and plus terminals
 * - Starts a loop sound instance when a terminal with sound enabled comes into range
 * - Stops and removes looping sound instance per terminal when it goes out of range
 * - Supports multiple terminals playing at the same time (keyed by BlockPos)
 * - Respects base + plus sound toggles
 */
public final class MarketBoardLoopManager {

    private static final int RADIUS = 10; // 21x21x21 => radius 10.
    private static final int SCAN_EVERY_TICKS = 10;

    private static int tickCounter = 0;

    // Currently playing loops, one per nearby terminal block.
    private static final Long2ObjectMap<MarketBoardLoopSound> playing = new Long2ObjectOpenHashMap<>();

    private MarketBoardLoopManager() {}

    /**
     * Called from client tick.
     *
     * @param client Minecraft client instance (ignored if null)
     */
    public static void clientTick(Minecraft client) {
        if (client == null) return;

        ClientLevel level = client.level;
        Player player = client.player;
        if (level == null || player == null) {
            // This runs every tick, not only on scan ticks, so loops stop as soon as the world or
            // player is gone.
            stopAll(client);
            return;
        }

        // Read toggles from the synced client caches.
        boolean baseEnabled = ClientMarketBoardData.isBlockSoundEnabled();
        boolean plusEnabled = ClientMarketBoardPlusData.isBlockSoundEnabled();

        // If nothing can play, stop everything immediately.
        if (!baseEnabled && !plusEnabled) {
            // Turning both toggles off stops loops on the very next tick without waiting for a
            // scan.
            stopAll(client);
            return;
        }

        // The counter advances only while a world exists and a toggle is on, and a scan runs on
        // every 10th such tick.
        tickCounter++;
        if ((tickCounter % SCAN_EVERY_TICKS) != 0) return;

        BlockPos center = player.blockPosition();
        int cx = center.getX();
        int cy = center.getY();
        int cz = center.getZ();

        // This is rebuilt on each scan. 21 × 21 × 21 = 9261 block lookups per scan.
        LongOpenHashSet inRange = new LongOpenHashSet();

        // Scan cube 21x21x21 and collect terminals within range.
        for (int x = cx - RADIUS; x <= cx + RADIUS; x++) {
            for (int y = cy - RADIUS; y <= cy + RADIUS; y++) {
                for (int z = cz - RADIUS; z <= cz + RADIUS; z++) {
                    BlockPos p = new BlockPos(x, y, z);
                    BlockState state = level.getBlockState(p);

                    boolean isBase = state.is(ModBlocks.HV_TERMINAL);
                    boolean isPlus = state.is(ModBlocks.HV_TERMINAL_PLUS);

                    // Determine if this terminal should be considered for sound playback.
                    boolean enabledForThis = (isBase && baseEnabled) || (isPlus && plusEnabled);
                    if (enabledForThis) {
                        inRange.add(p.asLong());
                    }
                }
            }
        }

        SoundManager sm = client.getSoundManager();

        // Stop loops for terminals that are no longer in range / no longer enabled.
        var it = playing.long2ObjectEntrySet().iterator();
        while (it.hasNext()) {
            var e = it.next();
            long key = e.getLongKey();
            // Stops run before starts; each loop is marked non-looping, then stopped in the sound
            // manager and removed from the map.
            if (!inRange.contains(key)) {
                MarketBoardLoopSound s = e.getValue();
                s.stopLoop();
                sm.stop(s);
                it.remove();
            }
        }

        // Start loops for newly in-range terminals (only if mode sound is enabled).
        for (long key : inRange) {
            // An existing loop keeps playing instead of being restarted on every scan; one that the
            // sound engine stopped on its own is started again.
            MarketBoardLoopSound old = playing.get(key);
            if (old != null && sm.isActive(old)) continue;

            BlockPos p = BlockPos.of(key);
            MarketBoardLoopSound s = new MarketBoardLoopSound(p);

            playing.put(key, s);
            sm.play(s);
        }
    }

    private static void stopAll(Minecraft client) {
        if (client == null) return;
        SoundManager sm = client.getSoundManager();

        for (MarketBoardLoopSound s : playing.values()) {
            s.stopLoop();
            sm.stop(s);
        }
        // The map is cleared only after every instance has been stopped.
        playing.clear();
    }
}
