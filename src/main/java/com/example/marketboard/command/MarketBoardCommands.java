/*
 * Registers the /marketboard command tree so that permitted sources can change MarketBoardState
 * settings: self-buy, the per-player listing limit, the currency item and the block sound toggle.
 * Each executor checks isAdmin first and returns deny's 0 on failure. It then reads its argument,
 * writes it to the state and reports the new value. Only the currency and sound changes are
 * followed by broadcastConfigToAll; selfbuy and the listing limit are only stored.
 */
package com.example.marketboard.command;

import com.example.marketboard.hv.MarketBoardState;
import com.example.marketboard.net.MarketBoardNetworking;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.concurrent.CompletableFuture;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/**
 * Server-side commands for HV Market Board (Overworld-only).
 *
 * NOTE: No sales storage changes here. Commands only affect MarketBoardState flags/settings.
 */
public final class MarketBoardCommands {

    private MarketBoardCommands() {}

    /**
     * registerCommands does not run at this call; it runs each time the Fabric registration event
     * fires with a dispatcher.
     */
    public static void register() {
        CommandRegistrationCallback.EVENT.register(MarketBoardCommands::registerCommands);
    }

    /**
     * A null source fails. A player passes only if the server's player list reports them as an
     * operator. A source with no server, or with no ServerPlayer entity (such as the console),
     * passes.
     */
    private static boolean isAdmin(CommandSourceStack src) {
        if (src == null) return false;

        MinecraftServer server = src.getServer();
        if (server == null) return true; // console / no-server context

        Entity entity = src.getEntity();
        if (entity instanceof ServerPlayer sp) {
            // PlayerList expects NameAndId (not ServerPlayer).
            return server.getPlayerList().isOp(sp.nameAndId());
        }

        return true; // non-player sources are allowed
    }

    /**
     * Sends the failure text when there is a source, and returns 0, which Brigadier counts as no
     * successful run.
     */
    private static int deny(CommandSourceStack src) {
        if (src != null) src.sendFailure(Component.literal("Permission required (OP2+)."));
        return 0;
    }

    private static CompletableFuture<Suggestions> suggestItemIds(SuggestionsBuilder builder) {
        // Suggest registered item ids (any id can still be typed manually).
        return SharedSuggestionProvider.suggestResource(BuiltInRegistries.ITEM.keySet(), builder);
    }

    /**
     * Every branch is attached to one root literal, and that root is registered at the end.
     */
    private static void registerCommands(
            CommandDispatcher<CommandSourceStack> dispatcher,
            CommandBuildContext registryAccess,
            Commands.CommandSelection env
    ) {
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.literal("marketboard");

        // /marketboard selfbuy true|false
        root.then(Commands.literal("selfbuy")
                .then(Commands.argument("value", BoolArgumentType.bool())
                        .executes(ctx -> {
                            if (!isAdmin(ctx.getSource())) return deny(ctx.getSource());
                            boolean v = BoolArgumentType.getBool(ctx, "value");

                            // The state is fetched from the server through getAnyOverworld, not
                            // from the source's own level.
                            MarketBoardState st = MarketBoardState.getAnyOverworld(ctx.getSource().getServer());
                            st.setSelfBuyAllowed(v);

                            // Passing true also relays the message to other operators and the
                            // server log.
                            ctx.getSource().sendSuccess(() -> Component.literal("[MarketBoard] selfbuy = " + v), true);
                            return 1;
                        })
                )
        );

        // /marketboard sales limit_per_player <n>
        root.then(Commands.literal("sales")
                .then(Commands.literal("limit_per_player")
                        .then(Commands.argument("value", IntegerArgumentType.integer(MarketBoardState.MIN_MAX_LISTINGS_PER_PLAYER, MarketBoardState.MAX_MAX_LISTINGS_PER_PLAYER))
                                .executes(ctx -> {
                                    // Brigadier rejects values outside the MIN and MAX listing
                                    // bounds before this executor runs, so v is always within
                                    // them.
                                    if (!isAdmin(ctx.getSource())) return deny(ctx.getSource());
                                    int v = IntegerArgumentType.getInteger(ctx, "value");

                                    MarketBoardState st = MarketBoardState.getAnyOverworld(ctx.getSource().getServer());
                                    st.setMaxListingsPerPlayer(v);

                                    // The reply reads the limit back from the state instead of
                                    // echoing v, so it shows what was actually stored.
                                    ctx.getSource().sendSuccess(() -> Component.literal("[MarketBoard] sales.limit_per_player = " + st.getMaxListingsPerPlayer()), true);
                                    return 1;
                                })
                        )
                )
        );

        // /marketboard currency <item>
        root.then(Commands.literal("currency")
                .then(Commands.argument("item", StringArgumentType.greedyString())
                        .suggests((ctx, builder) -> suggestItemIds(builder))
                        .executes(ctx -> {
                            if (!isAdmin(ctx.getSource())) return deny(ctx.getSource());
                            // greedyString takes the rest of the input, including spaces. Trimming
                            // drops any outer whitespace before validation, so "minecraft:emerald
                            // " becomes "minecraft:emerald".
                            String id = StringArgumentType.getString(ctx, "item").trim();

                            MarketBoardState st = MarketBoardState.getAnyOverworld(ctx.getSource().getServer());
                            // A false return means the id was refused. The command then fails with
                            // 0, and nothing is broadcast.
                            if (!st.setCurrencyItemId(id)) {
                                ctx.getSource().sendFailure(Component.literal("Invalid item: " + id));
                                return 0;
                            }

                            // The broadcast is reached only after the currency was accepted and
                            // stored.
                            MarketBoardNetworking.broadcastConfigToAll(ctx.getSource().getServer());

                            ctx.getSource().sendSuccess(() -> Component.literal("[MarketBoard] currency = " + st.getCurrencyItemIdString()), true);
                            return 1;
                        })
                )
        );

        // /marketboard sound true|false
        root.then(Commands.literal("sound")
                .then(Commands.argument("value", BoolArgumentType.bool())
                        .executes(ctx -> {
                            if (!isAdmin(ctx.getSource())) return deny(ctx.getSource());
                            boolean v = BoolArgumentType.getBool(ctx, "value");

                            MarketBoardState st = MarketBoardState.getAnyOverworld(ctx.getSource().getServer());
                            st.setBlockSoundEnabled(v);
                            // Unlike selfbuy, the new sound flag is sent to every client right
                            // after it is stored.
                            MarketBoardNetworking.broadcastConfigToAll(ctx.getSource().getServer());

                            ctx.getSource().sendSuccess(() -> Component.literal("[MarketBoard] sound = " + v), true);
                            return 1;
                        })
                )
        );

        dispatcher.register(root);
    }
}
