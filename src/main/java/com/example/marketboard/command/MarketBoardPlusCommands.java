/*
 * Registers the /marketboardplus command tree through Fabric's command callback. It lets
 * administrators toggle self-buying and block sounds, set the per-player listing limit, and edit
 * the allowed currency item list. Every executor first runs isAdmin, then fetches the state
 * through MarketBoardPlusState.getAnyOverworld, changes it and reports back to the source.
 * Currency changes and the sound toggle then broadcast the config to all clients; the selfbuy and
 * sales branches do not. Executors return 1 on success and 0 on failure, as Brigadier result
 * counts.
 */
package com.example.marketboard.command;

import com.example.marketboard.hv.MarketBoardPlusState;
import com.example.marketboard.net.MarketBoardPlusNetworking;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.List;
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
 * /marketboardplus コマンドツリー
 * - selfbuy <bool>
 * - sales limit_per_player <1..80>
 * - currency list
 * - currency add <itemid>
 * - currency remove <itemid>
 * - currency clear
 * - sound <bool>
 */
public final class MarketBoardPlusCommands {
    private MarketBoardPlusCommands() {}

    /**
     * Fabric calls registerCommands with each new dispatcher. The env argument is never consulted
     * there, so the tree is added for every command selection.
     */
    public static void register() {
        CommandRegistrationCallback.EVENT.register(MarketBoardPlusCommands::registerCommands);
    }

    /**
     * A null source is refused. Access is granted when the source has no server, or when its
     * entity is not a ServerPlayer, as with the console or a command block. A player passes only
     * if the server's player list reports them as an operator.
     */
    private static boolean isAdmin(CommandSourceStack src) {
        if (src == null) return false;
        MinecraftServer server = src.getServer();
        if (server == null) return true;
        Entity entity = src.getEntity();
        if (entity instanceof ServerPlayer sp) return server.getPlayerList().isOp(sp.nameAndId());
        return true;
    }

    /**
     * Sends a failure message when a source exists and always returns 0, so an executor can return
     * deny(...) directly as its failed result.
     */
    private static int deny(CommandSourceStack src) {
        if (src != null) src.sendFailure(Component.literal("Permission required (OP2+)."));
        return 0;
    }

    // =====================================================
    // サジェスト（Item ID）
    // =====================================================
    private static CompletableFuture<Suggestions> suggestItemIds(SuggestionsBuilder builder) {
        // minecraft:xxx のように候補を出す（入力途中でもフィルタされる）
        return SharedSuggestionProvider.suggestResource(BuiltInRegistries.ITEM.keySet(), builder);
    }
    // =====================================================

    private static void registerCommands(
            CommandDispatcher<CommandSourceStack> dispatcher,
            CommandBuildContext registryAccess,
            Commands.CommandSelection env
    ) {
        // No requires() filter is set on any node, so every source sees the tree and the
        // permission check happens inside each executor instead.
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.literal("marketboardplus");

        // /selfbuy <bool>
        root.then(Commands.literal("selfbuy")
                .then(Commands.argument("value", BoolArgumentType.bool())
                        .executes(ctx -> {
                            if (!isAdmin(ctx.getSource())) return deny(ctx.getSource());
                            boolean v = BoolArgumentType.getBool(ctx, "value");
                            // The state is looked up again on every run rather than held in a
                            // field, so each command sees the server's current state.
                            MarketBoardPlusState st = MarketBoardPlusState.getAnyOverworld(ctx.getSource().getServer());
                            st.setSelfBuyAllowed(v);
                            // Passing true also sends the feedback to other operators and the
                            // server log; only currency list passes false, so just the sender sees
                            // that reply.
                            ctx.getSource().sendSuccess(() -> Component.literal("[MarketBoard+] selfbuy = " + v), true);
                            return 1;
                        })
                ));

        // /sales limit_per_player <1..80>
        root.then(Commands.literal("sales")
                .then(Commands.literal("limit_per_player")
                        .then(Commands.argument("value", IntegerArgumentType.integer(MarketBoardPlusState.MIN_MAX_LISTINGS_PER_PLAYER, MarketBoardPlusState.MAX_MAX_LISTINGS_PER_PLAYER))
                                .executes(ctx -> {
                                    // The argument parser rejects values outside the
                                    // MIN/MAX_MAX_LISTINGS_PER_PLAYER range before this executor
                                    // runs.
                                    if (!isAdmin(ctx.getSource())) return deny(ctx.getSource());
                                    int v = IntegerArgumentType.getInteger(ctx, "value");
                                    MarketBoardPlusState st = MarketBoardPlusState.getAnyOverworld(ctx.getSource().getServer());
                                    st.setMaxListingsPerPlayer(v);
                                    // The message reads the value back from the state rather than
                                    // echoing v, so it shows what the setter actually stored.
                                    ctx.getSource().sendSuccess(() -> Component.literal("[MarketBoard+] sales.limit_per_player = " + st.getMaxListingsPerPlayer()), true);
                                    return 1;
                                })
                        )
                )
        );

        // /currency list|add <id>|remove <id>|clear
        root.then(Commands.literal("currency")
                .then(Commands.literal("list")
                        .executes(ctx -> {
                            if (!isAdmin(ctx.getSource())) return deny(ctx.getSource());
                            MarketBoardPlusState st = MarketBoardPlusState.getAnyOverworld(ctx.getSource().getServer());
                            // An empty list prints a count of 0 with nothing after the colon.
                            List<String> list = st.getAllowedCurrenciesList();
                            ctx.getSource().sendSuccess(() -> Component.literal("[MarketBoard+] allowed currencies (" + list.size() + ") : " + String.join(", ", list)), false);
                            return 1;
                        })
                )
                .then(Commands.literal("add")
                        .then(Commands.argument("item", StringArgumentType.greedyString())
                                .suggests((ctx, builder) -> suggestItemIds(builder))
                                .executes(ctx -> {
                                    if (!isAdmin(ctx.getSource())) return deny(ctx.getSource());
                                    // greedyString consumes the rest of the input, spaces
                                    // included; trim keeps surrounding whitespace out of the id
                                    // that is checked and stored.
                                    String id = StringArgumentType.getString(ctx, "item").trim();
                                    MarketBoardPlusState st = MarketBoardPlusState.getAnyOverworld(ctx.getSource().getServer());
                                    // The cap applies only to new ids. With the list already full,
                                    // re-adding an id that is already present skips this refusal
                                    // and goes on to addAllowedCurrency, while any other id is
                                    // refused. contains compares exact strings, so the id must
                                    // match the stored form.
                                    if (st.getAllowedCurrenciesList().size() >= MarketBoardPlusState.MAX_ALLOWED_CURRENCIES && !st.getAllowedCurrenciesList().contains(id)) {
                                        ctx.getSource().sendFailure(Component.literal("Limit reached (max 16)."));
                                        return 0;
                                    }
                                    // Any false return is reported as an invalid item, and no
                                    // broadcast is sent.
                                    boolean ok = st.addAllowedCurrency(id);
                                    if (!ok) {
                                        ctx.getSource().sendFailure(Component.literal("Invalid item: " + id));
                                        return 0;
                                    }
                                    // The broadcast runs only after the add succeeds, so the
                                    // config sent to clients already includes the new currency.
                                    MarketBoardPlusNetworking.broadcastConfigToAll(ctx.getSource().getServer());
                                    ctx.getSource().sendSuccess(() -> Component.literal("[MarketBoard+] currency added: " + id), true);
                                    return 1;
                                })
                        )
                )
                .then(Commands.literal("remove")
                        .then(Commands.argument("item", StringArgumentType.greedyString())
                                .suggests((ctx, builder) -> suggestItemIds(builder))
                                .executes(ctx -> {
                                    if (!isAdmin(ctx.getSource())) return deny(ctx.getSource());
                                    String id = StringArgumentType.getString(ctx, "item").trim();
                                    MarketBoardPlusState st = MarketBoardPlusState.getAnyOverworld(ctx.getSource().getServer());
                                    // A false return is reported as not present, and no broadcast
                                    // follows.
                                    boolean ok = st.removeAllowedCurrency(id);
                                    if (!ok) {
                                        ctx.getSource().sendFailure(Component.literal("Not present: " + id));
                                        return 0;
                                    }
                                    MarketBoardPlusNetworking.broadcastConfigToAll(ctx.getSource().getServer());
                                    ctx.getSource().sendSuccess(() -> Component.literal("[MarketBoard+] currency removed: " + id), true);
                                    return 1;
                                })
                        )
                )
                .then(Commands.literal("clear")
                        .executes(ctx -> {
                            if (!isAdmin(ctx.getSource())) return deny(ctx.getSource());
                            MarketBoardPlusState st = MarketBoardPlusState.getAnyOverworld(ctx.getSource().getServer());
                            // This branch has no failure path: it clears and broadcasts even when
                            // the list was already empty.
                            st.clearAllowedCurrencies();
                            MarketBoardPlusNetworking.broadcastConfigToAll(ctx.getSource().getServer());
                            ctx.getSource().sendSuccess(() -> Component.literal("[MarketBoard+] currencies cleared"), true);
                            return 1;
                        })
                )
        );
        root.then(Commands.literal("sound")
                .then(Commands.argument("value", BoolArgumentType.bool())
                        .executes(ctx -> {
                            if (!isAdmin(ctx.getSource())) return deny(ctx.getSource());
                            boolean v = BoolArgumentType.getBool(ctx, "value");
                            MarketBoardPlusState st = MarketBoardPlusState.getAnyOverworld(ctx.getSource().getServer());
                            st.setBlockSoundEnabled(v);
                            // 変更を即座にクライアントへ反映
                            MarketBoardPlusNetworking.broadcastConfigToAll(ctx.getSource().getServer());
                            ctx.getSource().sendSuccess(() -> Component.literal("[MarketBoard+] sound = " + v), true);
                            return 1;
                        })
                )
        );
        // The root is registered only here, after every branch has been attached to the builder.
        dispatcher.register(root);
    }
}
