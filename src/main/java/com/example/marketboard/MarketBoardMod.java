/*
 * Runs once when the mod loads: it registers networking, sounds, blocks, block entities and
 * commands, then wires the server tick and server-stopping events to MarketBoardAutoSave. It also
 * installs a block-break guard. The guard lets any block outside the board set break normally. It
 * lets board blocks break only for server operators and refuses everyone else with a chat message.
 */
package com.example.marketboard;

import com.example.marketboard.block.ModBlocks;
import com.example.marketboard.command.MarketBoardCommands;
import com.example.marketboard.command.MarketBoardPlusCommands;
import com.example.marketboard.hv.MarketBoardAutoSave;
import com.example.marketboard.net.MarketBoardNetworking;
import com.example.marketboard.net.MarketBoardPlusNetworking;
import com.example.marketboard.registry.ModBlockEntities;
import com.example.marketboard.sound.ModSounds;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MarketBoardMod implements ModInitializer {
    /**
     * Mod identifier string, kept public and static so other classes can refer to it.
     */
    public static final String MODID = "marketboard";
    public static final Logger LOGGER = LoggerFactory.getLogger("MarketBoard");

    @Override
    public void onInitialize() {
        MarketBoardNetworking.register();
        MarketBoardPlusNetworking.register();
        ModSounds.register();
        ModBlocks.register();
        ModBlockEntities.register();
        MarketBoardCommands.register();
        MarketBoardPlusCommands.register();

        // Auto-save scheduler + final save on shutdown.
        ServerTickEvents.END_SERVER_TICK.register(MarketBoardAutoSave::tick);
        // Runs as the server begins to stop, giving the auto-save a last chance to write its data
        // before shutdown.
        ServerLifecycleEvents.SERVER_STOPPING.register(MarketBoardAutoSave::flushOnStop);

        // Breaking the multi-block requires OP2+.
        PlayerBlockBreakEvents.BEFORE.register((world, player, pos, state, blockEntity) -> {
            // Returning true lets the break go ahead, so every block not in
            // ModBlocks.allBoardsAny() bypasses the permission check entirely.
            if (!ModBlocks.allBoardsAny().contains(state.getBlock())) return true;
            if (isOp2(player)) return true;
            // The refusal message is sent only where the level is not client-side, so the player
            // gets it from the server.
            if (!world.isClientSide()) {
                player.sendSystemMessage(Component.literal("Only OP2+ can break the Market Board."));
            }
            // False cancels the break, leaving the board block in place.
            return false;
        });

        LOGGER.info("MarketBoard initialized.");
    }

    /**
     * Returns true only for a ServerPlayer whose name-and-id entry the server's player list
     * reports as an operator. Any other Player type, or a level with no server, yields false.
     */
    private static boolean isOp2(Player player) {
        if (player instanceof ServerPlayer sp) {
            var server = sp.level().getServer();
            if (server == null) return false;
            return server.getPlayerList().isOp(sp.nameAndId());
        }
        return false;
    }
}
