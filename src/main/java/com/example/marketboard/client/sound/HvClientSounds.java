package com.example.marketboard.client.sound;

import com.example.marketboard.client.net.ClientMarketBoardData;
import com.example.marketboard.client.net.ClientMarketBoardPlusData;
import com.example.marketboard.client.screen.IMarketBoardScreen;
import com.example.marketboard.client.screen.MarketBoardPlusBrowseScreen;
import com.example.marketboard.client.screen.MarketBoardPlusEditPriceScreen;
import com.example.marketboard.client.screen.MarketBoardPlusManageScreen;
import com.example.marketboard.client.screen.MarketBoardPlusMyListingsScreen;
import com.example.marketboard.client.screen.MarketBoardPlusPickItemScreen;
import com.example.marketboard.client.screen.MarketBoardPlusSellScreen;
import com.example.marketboard.sound.ModSounds;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Util;
import net.minecraft.world.entity.player.Player;

/**
 * Client-side UI sounds for HV Market Board:
 * - Play music on screen open
 * - Optional closing sound when leaving
 *
 * Rules:
 * 1) Trigger on open ONLY if the corresponding mode's "market board sound" is ON.
 * 2) Do NOT stop the sound when screen closes (let it finish).
 * 3) Closing sound plays ONLY if:
 *    - the sound of the mode last shown is enabled
 *    - AND still connected to the server (with valid client-world state)
 */
public final class HvClientSounds {

    // Anti-spam per sound kind.
    private static final long PER_SOUND_COOLDOWN_MS = 2000;

    // Small global debounce across all UI sounds.
    private static final long GLOBAL_DEBOUNCE_MS = 150;

    /**
     * Last play times, read and written only by tryPlayClient. A request blocked by either check
     * leaves all four untouched.
     */
    private static long lastAnyMs = 0;
    private static long lastHelloMs = 0;
    private static long lastBuyMs = 0;
    private static long lastByeMs = 0;

    // Was a Market Board screen open on the previous tick?
    private static boolean wasInMarketBoard = false;

    // Which UI kind was last shown (so closing sound matches).
    // true = plus, false = base
    private static boolean wasPlusScreen = false;

    private HvClientSounds() {}

    /**
     * Treat it as "OPEN music" event.
     */
    public static void playHi(Player player) {
        // The player argument is ignored. This plays regardless of the mode sound toggles and is
        // limited only by the cooldowns.
        playHelloNow();
    }

    /**
     * Buy confirmation SFX event.
     */
    public static void playBuy(Player player) {
        playBuyNow();
    }

    /**
     * Direct client-side helper for screens (buttons).
     */
    public static void playHelloNow() {
        Minecraft client = Minecraft.getInstance();
        if (client == null) return;
        tryPlayClient(client, ModSounds.HV_HI, SoundKind.HELLO);
    }

    public static void playBuyNow() {
        Minecraft client = Minecraft.getInstance();
        if (client == null) return;
        tryPlayClient(client, ModSounds.HV_BUY, SoundKind.BUY);
    }

    /**
     * Should be called once per client tick.
     * Detects leaving the Market Board UI and plays closing sound (graceful).
     */
    public static void clientTick(Minecraft client) {
        if (client == null) return;

        boolean inMb = client.screen instanceof IMarketBoardScreen;
        boolean nowPlus = isPlusScreen(client.screen);

        // OPEN detection: if we just opened the MB screen, treat it as "OPEN music" event.
        if (inMb && !wasInMarketBoard) {
            // Record the mode at open so the close check at the other end knows which toggle to
            // consult.
            wasPlusScreen = nowPlus;
            if (isSoundEnabledForScreen(client)) {
                tryPlayClient(client, ModSounds.HV_HI, SoundKind.HELLO);
            }
        }

        // CLOSE detection: if we were in MB and now we are not, decide whether to play closing sound.
        if (!inMb && wasInMarketBoard) {
            // client.screen is no longer a Market Board screen here, so the toggle is taken from
            // the mode recorded while it was open.
            boolean enabled = wasPlusScreen ? ClientMarketBoardPlusData.isBlockSoundEnabled()
                    : ClientMarketBoardData.isBlockSoundEnabled();

            // Only while a connection exists and client world/player exist.
            if (enabled && client.getConnection() != null && client.level != null && client.player != null) {
                ClientPacketListener conn = client.getConnection();
                // The connection is read again and its network link must still be open, so leaving
                // the screen by disconnecting plays no closing sound.
                if (conn != null && conn.getConnection() != null && conn.getConnection().isConnected()) {
                    tryPlayClient(client, ModSounds.HV_BYE, SoundKind.BYE);
                }
            }
        }

        // Keep the open kind updated while inside screens.
        if (inMb) {
            // Moving between base and plus screens keeps wasInMarketBoard true, so no new open
            // sound plays, but the closing sound follows the last mode shown.
            wasPlusScreen = nowPlus;
        }
        // This must stay last so the next tick's open and close tests compare against this tick.
        wasInMarketBoard = inMb;
    }

    private static boolean isPlusScreen(Object screen) {
        // Only Plus classes should count (even if they share interfaces).
        return screen instanceof MarketBoardPlusBrowseScreen
                || screen instanceof MarketBoardPlusManageScreen
                || screen instanceof MarketBoardPlusMyListingsScreen
                || screen instanceof MarketBoardPlusPickItemScreen
                || screen instanceof MarketBoardPlusSellScreen
                || screen instanceof MarketBoardPlusEditPriceScreen;
    }

    private static boolean isSoundEnabledForScreen(Minecraft client) {
        // With no client, the sound counts as enabled.
        if (client == null) return true;

        if (isPlusScreen(client.screen)) {
            return ClientMarketBoardPlusData.isBlockSoundEnabled();
        }
        return ClientMarketBoardData.isBlockSoundEnabled();
    }

    /** Play the buy sound only if the respective mode's sound is enabled. */
    public static void playBuyBase(Player player) {
        // Only these two variants check a toggle. playBuy and playBuyNow play regardless.
        if (!ClientMarketBoardData.isBlockSoundEnabled()) return;
        playBuyNow();
    }

    public static void playBuyPlus(Player player) {
        if (!ClientMarketBoardPlusData.isBlockSoundEnabled()) return;
        playBuyNow();
    }

    private enum SoundKind { HELLO, BUY, BYE }

    private static void tryPlayClient(Minecraft client, SoundEvent event, SoundKind kind) {
        long now = Util.getMillis();

        // The global debounce is checked first. A BUY at 1000 ms blocks a BYE at 1100 ms (100 <
        // 150), and BYE's own timestamp does not move.
        if (now - lastAnyMs < GLOBAL_DEBOUNCE_MS) return;

        long last = switch (kind) {
            case HELLO -> lastHelloMs;
            case BUY -> lastBuyMs;
            case BYE -> lastByeMs;
        };
        // Per kind: a HELLO at 0 ms blocks another HELLO at 1900 ms, and one at 2000 ms plays.
        if (now - last < PER_SOUND_COOLDOWN_MS) return;

        // Allow playing now.
        lastAnyMs = now;
        switch (kind) {
            case HELLO -> lastHelloMs = now;
            case BUY -> lastBuyMs = now;
            case BYE -> lastByeMs = now;
        }

        // Playback runs as a task on the client; player and level are checked again there because
        // they may be gone by then.
        client.execute(() -> {
            Player p = client.player;
            if (p == null || client.level == null) return;
            p.playSound(event, 1.0F, 1.0F);
        });
    }
}
