/*
 * Sets up the client side of the mod at startup. It registers packet receivers for both the base
 * and Plus boards, attaches the Pampa block entity renderer, hooks right-clicks on market board
 * blocks, and ticks the two sound managers at the end of every client tick. On the client, the
 * click hook checks the clicked block against both block sets. It then opens a browse screen, or a
 * manage screen when sneaking, and sends four requests (balance, own listings, full list, config)
 * to the matching networking class so the cached data is refetched.
 */
package com.example.marketboard.client;

import com.example.marketboard.block.ModBlocks;
import com.example.marketboard.client.net.MarketBoardClientNetworking;
import com.example.marketboard.client.net.MarketBoardPlusClientNetworking;
import com.example.marketboard.client.render.PampaBlockEntityRenderer;
import com.example.marketboard.client.screen.MarketBoardBrowseScreen;
import com.example.marketboard.client.screen.MarketBoardManageScreen;
import com.example.marketboard.client.screen.MarketBoardPlusBrowseScreen;
import com.example.marketboard.client.screen.MarketBoardPlusManageScreen;
import com.example.marketboard.client.sound.HvClientSounds;
import com.example.marketboard.client.sound.MarketBoardLoopManager;
import com.example.marketboard.registry.ModBlockEntities;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;

public class MarketBoardClient implements ClientModInitializer {

    @Override
    public void onInitializeClient() {
        // Receivers are registered at startup, before any click can send the requests below, so
        // their replies have a handler when they arrive.
        MarketBoardClientNetworking.registerClientReceivers();

        // ── Pampa renderer ────────────────────────────────────────────────────
        BlockEntityRenderers.register(ModBlockEntities.PAMPA, PampaBlockEntityRenderer::new);

        MarketBoardPlusClientNetworking.registerClientReceivers();

        // Right-click a Market Board block opens the UI (sneaking opens the manage screen)
        UseBlockCallback.EVENT.register((player, world, hand, hitResult) -> {
            // Only handle main-hand right-clicks.
            if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;

            if (player == null) return InteractionResult.PASS;
            var state     = world.getBlockState(hitResult.getBlockPos());
            // Both sets are checked because the base and Plus boards open different screens and
            // talk over different networking classes.
            boolean isBase = ModBlocks.allMarketBoardBlocks().contains(state.getBlock());
            boolean isPlus = ModBlocks.allMarketBoardPlusBlocks().contains(state.getBlock());
            if (!isBase && !isPlus) return InteractionResult.PASS;
            // The hook also runs on the integrated server's thread; screens and requests belong to
            // the client, so the server only takes the click.
            if (!world.isClientSide()) return InteractionResult.SUCCESS;

            // Only reached on the client side, so the client singleton is the right place to open
            // screens.
            Minecraft client = Minecraft.getInstance();
            boolean sneaking = player.isShiftKeyDown();
            // isPlus is tested first, so a block present in both sets opens the Plus UI.
            if (isPlus) {
                client.setScreen(sneaking ? new MarketBoardPlusManageScreen() : new MarketBoardPlusBrowseScreen());
                MarketBoardPlusClientNetworking.requestBalance();
                MarketBoardPlusClientNetworking.requestMyListings();
                // The empty string is passed as the search query for the initial list request.
                MarketBoardPlusClientNetworking.requestList("");
                MarketBoardPlusClientNetworking.requestConfig();
            } else {
                client.setScreen(sneaking ? new MarketBoardManageScreen() : new MarketBoardBrowseScreen());
                MarketBoardClientNetworking.requestBalance();
                MarketBoardClientNetworking.requestMyListings();
                MarketBoardClientNetworking.requestList("");
                MarketBoardClientNetworking.requestConfig();
            }
            // Returning SUCCESS consumes the click, so no further use-block handling runs for it.
            return InteractionResult.SUCCESS;
        });

        // Gestión de sonidos en cada tick del cliente
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            HvClientSounds.clientTick(client);
            MarketBoardLoopManager.clientTick(client);
        });
    }
}
