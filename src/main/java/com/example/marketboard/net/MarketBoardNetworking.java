/*
 * Handles the server side of a player marketplace. It registers the codecs for nine
 * client-to-server and nine server-to-client payload types, then installs receivers that turn
 * client requests into calls on one MarketBoardState and answer with an acknowledgement and
 * refreshed views. Buy, sell, withdraw, remove and reprice requests are queued onto the server
 * thread with execute, and each sends its ack before any list, my-listings or balance refresh. The
 * list, balance, my-listings and config requests call their send helpers straight from the
 * receiver. On join, expired listings are pruned, pending items are delivered and the config is
 * sent.
 */
package com.example.marketboard.net;

import com.example.marketboard.hv.MarketBoardState;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Edge networking handlers.
 *
 * Rules:
 * - Validate inputs
 * - Prune expired listings
 * - Buy, withdraw and reprice are delegated to atomic operations in MarketBoardState
 * - Removed items go to the pending queue if the inventory is full
 */
public final class MarketBoardNetworking {
    /**
     * The private constructor stops instantiation, since every member is static.
     */
    private MarketBoardNetworking() {}

    /**
     * Codecs are registered before the receivers, so each receiver below refers to a payload type
     * that is already known.
     */
    public static void register() {
        registerPayloadTypes();
        registerServerReceivers();
        registerJoinInteractionHandler();
    }

    // -----------------------------
    // Payload type registration
    // -----------------------------
    private static void registerPayloadTypes() {
        // Each serverbound ID is paired with the codec that decodes that client packet; a packet
        // type not listed here cannot reach a receiver.
        PayloadTypeRegistry.serverboundPlay().register(MBPayloads.C2SRequestList.ID, MBPayloads.C2SRequestList.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(MBPayloads.C2SRequestBalance.ID, MBPayloads.C2SRequestBalance.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(MBPayloads.C2SRequestMyListings.ID, MBPayloads.C2SRequestMyListings.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(MBPayloads.C2SRequestConfig.ID, MBPayloads.C2SRequestConfig.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(MBPayloads.C2SBuy.ID, MBPayloads.C2SBuy.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(MBPayloads.C2SSell.ID, MBPayloads.C2SSell.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(MBPayloads.C2SWithdraw.ID, MBPayloads.C2SWithdraw.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(MBPayloads.C2SRemove.ID, MBPayloads.C2SRemove.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(MBPayloads.C2SReprice.ID, MBPayloads.C2SReprice.CODEC);


        // The clientbound IDs and codecs encode every reply that the send helpers and ack calls
        // build below.
        PayloadTypeRegistry.clientboundPlay().register(MBPayloads.S2CList.ID, MBPayloads.S2CList.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(MBPayloads.S2CBalance.ID, MBPayloads.S2CBalance.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(MBPayloads.S2CMyListings.ID, MBPayloads.S2CMyListings.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(MBPayloads.S2CBuyAck.ID, MBPayloads.S2CBuyAck.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(MBPayloads.S2CSellAck.ID, MBPayloads.S2CSellAck.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(MBPayloads.S2CWithdraw.ID, MBPayloads.S2CWithdraw.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(MBPayloads.S2CRemoveAck.ID, MBPayloads.S2CRemoveAck.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(MBPayloads.S2CRepriceAck.ID, MBPayloads.S2CRepriceAck.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(
                MBPayloads.S2CConfig.ID,
                MBPayloads.S2CConfig.CODEC
        );
    }

    // -----------------------------
    // Server-side receivers (C2S)
    // -----------------------------
    private static void registerServerReceivers() {

        // List request (search)
        ServerPlayNetworking.registerGlobalReceiver(MBPayloads.C2SRequestList.ID, (payload, context) -> {
            // The raw client query goes straight through; trimming, lowercasing and null handling
            // all happen in sendList.
            sendList(context.server(), context.player(), payload.query());
        });

        // Balance request
        ServerPlayNetworking.registerGlobalReceiver(MBPayloads.C2SRequestBalance.ID, (payload, context) -> {
            sendBalance(context.server(), context.player());
        });

        // My listings request
        ServerPlayNetworking.registerGlobalReceiver(MBPayloads.C2SRequestMyListings.ID, (payload, context) -> {
            sendMyListings(context.server(), context.player());
        });

        // Config request (currency item + block sound)
        ServerPlayNetworking.registerGlobalReceiver(MBPayloads.C2SRequestConfig.ID, (payload, context) -> {
            sendConfig(context.server(), context.player());
        });

        // Buy
        ServerPlayNetworking.registerGlobalReceiver(MBPayloads.C2SBuy.ID, (payload, context) -> {
            // Server-thread safe
            context.server().execute(() -> {
                ServerPlayer player = context.player();
                // The ack goes out first, then the list is resent with an empty query, so the
                // client gets the unfiltered list and loses any search it had typed.
                BuyResult res = handleBuy(context.server(), player, payload.listingId());
                ServerPlayNetworking.send(player, new MBPayloads.S2CBuyAck(res.ok(), res.msg()));

                // Refresh list always (purchase might have changed listings); balance only on success
                sendList(context.server(), player, "");
                if (res.ok()) {
                    sendBalance(context.server(), player);
                }
            });
        });

        // Sell (by inventory slot)
        ServerPlayNetworking.registerGlobalReceiver(MBPayloads.C2SSell.ID, (payload, context) -> {
            context.server().execute(() -> {
                ServerPlayer player = context.player();
                // Slot, quantity and price arrive exactly as the client sent them; every bounds
                // and ownership check is in handleSellFromInventorySlot.
                SellResult res = handleSellFromInventorySlot(
                        context.server(),
                        player,
                        payload.slot(),
                        payload.quantity(),
                        payload.price()
                );

                // The ack is sent whatever the outcome, but both views refresh only after a
                // listing was actually created.
                ServerPlayNetworking.send(player, new MBPayloads.S2CSellAck(res.ok(), res.msg()));

                // Refresh my listings + list after a listing creation
                if (res.ok()) {
                    sendMyListings(context.server(), player);
                    sendList(context.server(), player, "");
                }
            });
        });

        // Withdraw
        ServerPlayNetworking.registerGlobalReceiver(MBPayloads.C2SWithdraw.ID, (payload, context) -> {
            context.server().execute(() -> {
                ServerPlayer player = context.player();
                // The result is the full requested amount on success and 0 on any failure, so the
                // client reads S2CWithdraw(0) as failure; the balance is resent in both cases.
                long moved = handleWithdraw(context.server(), player, payload.amount());

                ServerPlayNetworking.send(player, new MBPayloads.S2CWithdraw(moved));
                sendBalance(context.server(), player);
            });
        });

        // Remove listing
        ServerPlayNetworking.registerGlobalReceiver(MBPayloads.C2SRemove.ID, (payload, context) -> {
            context.server().execute(() -> {
                ServerPlayer player = context.player();

                MarketBoardState.RemoveOutcome res =
                        handleRemove(context.server(), player, payload.listingId());

                // Any outcome other than FAIL counts as success, so a listing that went to the
                // pending queue still refreshes the client's views.
                boolean ok = (res != MarketBoardState.RemoveOutcome.FAIL);

                String msg;
                if (ok) {
                    // For example, an outcome that is neither RETURNED nor FAIL gets the queue
                    // message, even if more outcome kinds are added to the enum later.
                    msg = (res == MarketBoardState.RemoveOutcome.RETURNED)
                            ? "Listing removed: item returned."
                            : "Inventory full: item placed in queue.";
                } else {
                    msg = "Unable to remove this listing.";
                }

                ServerPlayNetworking.send(player, new MBPayloads.S2CRemoveAck(ok, msg));

                // Refresh UI if success
                if (ok) {
                    sendMyListings(context.server(), player);
                    sendList(context.server(), player, "");
                }
            });
        });

        // Reprice follows the same pattern as the other mutating handlers: it runs on the server
        // thread, sends the ack, then refreshes both views only on success.
        ServerPlayNetworking.registerGlobalReceiver(MBPayloads.C2SReprice.ID, (payload, context) -> {
            context.server().execute(() -> {
                ServerPlayer player = context.player();

                RepriceResult res =
                        handleReprice(context.server(), player, payload.listingId(), payload.newPrice());

                ServerPlayNetworking.send(player, new MBPayloads.S2CRepriceAck(res.ok(), res.msg()));

                if (res.ok()) {
                    // Refresh UI
                    sendMyListings(context.server(), player);
                    sendList(context.server(), player, "");
                }
            });
        });
    }

    // --------------------------------
    // JOIN: deliver pending to player
    // --------------------------------
    private static void registerJoinInteractionHandler() {
        // The join callback gets the player from the connection handler and uses the server passed
        // to the callback for the state lookup.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            ServerPlayer player = handler.getPlayer();

            MarketBoardState st = getState(server);
            long now = System.currentTimeMillis();
            // One timestamp is shared by pruning and delivery, so both steps see the same notion
            // of expired for this join.
            st.pruneExpired(now);

            // Deliver any pending items
            st.deliverPending(player, now);

            // Send config at join
            sendConfig(server, player);
        });
    }

    // -----------------------------
    // State accessors
    // -----------------------------
    private static MarketBoardState getState(MinecraftServer server) {
        // Every handler goes through this lookup, so all of them read and change the same state
        // object returned for the server.
        return MarketBoardState.getAnyOverworld(server);
    }

    // -----------------------------
    // Send: list / balance / my listings / config
    // -----------------------------
    private static void sendList(MinecraftServer server, ServerPlayer player, String query) {
        MarketBoardState st = getState(server);
        // Pruning runs before taking the snapshot, so listings that have just expired are left out
        // of the list sent to the client.
        st.pruneExpired(System.currentTimeMillis());

        // A null query becomes empty, which turns off filtering; "  Diamond " becomes "diamond".
        // Locale.ROOT keeps lowercasing independent of the server's default locale.
        String q = (query == null) ? "" : query.trim().toLowerCase(Locale.ROOT);

        List<MBNetTypes.ListingEntry> out = new ArrayList<>();
        for (MarketBoardState.ListingData l : st.getListingsSnapshot()) {
            if (!q.isEmpty()) {
                // The match is a substring test on the displayed hover name, also lowercased, so
                // "diamond" matches "Diamond Sword" and any custom name the stack carries.
                String name = l.stack().getHoverName().getString().toLowerCase(Locale.ROOT);
                if (!name.contains(q)) continue;
            }

            // Seller names are resolved once per listing that passes the filter, so listings that
            // don't match the query cost no lookup.
            String sellerName = resolveSellerName(server, l.seller());
            out.add(new MBNetTypes.ListingEntry(
                    l.id(),
                    l.stack().copy(),
                    l.price(),
                    sellerName
            ));
        }

        ServerPlayNetworking.send(player, new MBPayloads.S2CList(out));
    }

    private static void sendBalance(MinecraftServer server, ServerPlayer player) {
        MarketBoardState st = getState(server);
        // Balances are keyed by the player's UUID.
        long bal = st.getBalance(player.getUUID());
        ServerPlayNetworking.send(player, new MBPayloads.S2CBalance(bal));
    }

    private static void sendMyListings(MinecraftServer server, ServerPlayer player) {
        MarketBoardState st = getState(server);
        List<MBNetTypes.MyListingEntry> out = new ArrayList<>();
        // Entries carry the creation time in place of a seller name, because every entry here
        // belongs to the requesting player.
        for (MarketBoardState.ListingData l : st.getListingsFor(player.getUUID())) {
            out.add(new MBNetTypes.MyListingEntry(
                    l.id(),
                    l.stack().copy(),
                    l.price(),
                    l.createdAtMs()
            ));
        }
        ServerPlayNetworking.send(player, new MBPayloads.S2CMyListings(out));
    }

    private static void sendConfig(MinecraftServer server, ServerPlayer player) {
        MarketBoardState st = getState(server);

        // The currency goes out as a one-count ItemStack together with its id string and the
        // block-sound flag.
        Item currency = st.getCurrencyItem();
        ServerPlayNetworking.send(
                player,
                new MBPayloads.S2CConfig(
                        new ItemStack(currency),
                        st.getCurrencyItemIdString(),
                        st.isBlockSoundEnabled()
                )
        );
    }

    /**
     * A null server is ignored; otherwise every online player gets a fresh config, so their
     * clients hold the current currency and sound setting.
     */
    public static void broadcastConfigToAll(MinecraftServer server) {
        if (server == null) return;
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            sendConfig(server, p);
        }
    }

    // -----------------------------
    // Buy / Sell / Remove / Withdraw
    // -----------------------------
    private static BuyResult handleBuy(MinecraftServer server, ServerPlayer player, UUID listingId) {
        MarketBoardState st = getState(server);
        // The currency's display name is taken before the attempt so the "Not enough" message can
        // name it, for example "Not enough Diamond." when diamonds are the currency.
        String currencyName = new ItemStack(st.getCurrencyItem()).getHoverName().getString();

        MarketBoardState.BuyOutcome out = st.tryBuyListingAtomic(player, listingId);

        // The default arm maps any outcome not listed here to a generic failure message.
        return switch (out) {
            case OK -> new BuyResult(true, "Purchase completed.");
            case NOT_FOUND -> new BuyResult(false, "Listing not found (already sold).");
            case SELF_BUY_DISABLED -> new BuyResult(false, "Self-buy disabled.");
            case NOT_ENOUGH_DIAMONDS -> new BuyResult(false, "Not enough " + currencyName + ".");
            case INVENTORY_FULL -> new BuyResult(false, "Inventory/hotbar full.");
            default -> new BuyResult(false, "Purchase failed.");
        };
    }

    private static SellResult handleSellFromInventorySlot(
            MinecraftServer server,
            ServerPlayer player,
            int slot,
            int qty,
            int price
    ) {
        // A quantity or price of zero or less is rejected before the state is even looked up.
        if (qty <= 0 || price <= 0) return new SellResult(false, "Listing failed.");
        // Slots are limited to 0 up to Inventory.INVENTORY_SIZE minus one, the main inventory, so
        // armor and offhand slots cannot be listed.
        if (slot < 0 || slot >= Inventory.INVENTORY_SIZE) return new SellResult(false, "Listing failed.");
        if (price > MarketBoardState.MAX_PRICE) return new SellResult(false, "Max price: 999999.");

        MarketBoardState st = getState(server);

        // Listing limit
        if (st.countListings(player.getUUID()) >= st.getMaxListingsPerPlayer()) {
            // The check uses >=, so with a limit of 5 a player who already has 5 listings is
            // refused a sixth.
            return new SellResult(false, "Listing limit reached (" + st.getMaxListingsPerPlayer() + ").");
        }

        // getItem returns the live stack in the inventory, so the shrink below changes the
        // player's inventory directly.
        ItemStack stack = player.getInventory().getItem(slot);
        if (stack.isEmpty() || stack.is(Items.AIR)) return new SellResult(false, "Empty slot.");

        // Disallow selling the current currency item
        if (stack.is(st.getCurrencyItem())) {
            return new SellResult(false, "You cannot sell the current currency item.");
        }

        // Asking for more than the slot holds is refused; a slot of 10 items with a quantity of 12
        // gets "Invalid quantity."
        if (qty > stack.getCount()) return new SellResult(false, "Invalid quantity.");

        // The copy keeps the item's components, and only its count is set to the listed quantity.
        ItemStack toSell = stack.copy();
        toSell.setCount(qty);

        boolean ok = st.createListing(player, toSell, price);
        // The inventory shrinks only after createListing succeeds, so a failed listing costs no
        // items; selling 3 from a stack of 10 leaves 7.
        if (ok) stack.shrink(qty);

        return new SellResult(ok, ok ? "Listing posted." : "Listing failed.");
    }

    private static RepriceResult handleReprice(MinecraftServer server, ServerPlayer player, UUID listingId, int newPrice) {
        // A null listing id is refused before the state is touched.
        if (listingId == null) return new RepriceResult(false, "Listing not found.");

        MarketBoardState st = getState(server);

        // The new price is passed on unchecked; range checks come back as INVALID_PRICE.
        MarketBoardState.RepriceOutcome out = st.tryUpdateListingPriceAtomic(player, listingId, newPrice);

        // This switch has no default, so the compiler requires all four constants; adding a new
        // RepriceOutcome constant stops compilation until it is handled here.
        return switch (out) {
            case OK -> new RepriceResult(true, "Price updated.");
            case NOT_FOUND -> new RepriceResult(false, "Listing not found.");
            case NOT_OWNER -> new RepriceResult(false, "Unable to edit this listing.");
            case INVALID_PRICE -> new RepriceResult(false, "Invalid price (max: 999999).");
        };
    }

    /**
     * Withdraw is delegated to MarketBoardState.tryWithdrawCurrencyAtomic.
     * Returns the withdrawn amount on success, 0 otherwise.
     */
    private static long handleWithdraw(MinecraftServer server, ServerPlayer player, long amount) {
        // A zero or negative amount returns 0 without reaching the state.
        if (amount <= 0) return 0L;

        MarketBoardState st = getState(server);

        MarketBoardState.WithdrawOutcome out = st.tryWithdrawCurrencyAtomic(player, amount);
        // On OK the requested amount is reported as moved; no partial amount is ever returned.
        return (out == MarketBoardState.WithdrawOutcome.OK) ? amount : 0L;
    }

    /**
     * Sums the free diamond room: each empty slot that accepts a diamond adds 64, each diamond
     * stack adds 64 minus its count. For 100 diamonds with slots [40 diamonds, empty, empty], cap
     * runs 24, 88, 152 and returns true at the third slot.
     */
    private static boolean canFitDiamonds(ServerPlayer player, long amount) {
        // Zero or a negative amount always fits.
        if (amount <= 0) return true;
        long cap = 0;

        Inventory inv = player.getInventory();
        // The single diamond stack is only a probe for canPlaceItem and is never put into the
        // inventory.
        ItemStack test = new ItemStack(Items.DIAMOND, 1);

        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack s = inv.getItem(i);
            if (s.isEmpty()) {
                try {
                    if (inv.canPlaceItem(i, test)) cap += 64;
                } catch (Throwable ignored) {
                    // If the check fails for any reason, ignore the slot rather than reporting a false 64-capacity
                }
            } else if (s.is(Items.DIAMOND)) {
                // Math.max stops a stack holding more than 64 from lowering the total.
                cap += Math.max(0, 64 - s.getCount());
            }

            // The loop returns as soon as enough room is found, so the remaining slots are not
            // scanned.
            if (cap >= amount) return true;
        }

        return cap >= amount;
    }

    private static MarketBoardState.RemoveOutcome handleRemove(MinecraftServer server, ServerPlayer player, UUID listingId) {
        MarketBoardState st = getState(server);
        long now = System.currentTimeMillis();
        // Expired listings are pruned first, with the same timestamp then passed to the removal.
        st.pruneExpired(now);

        // The state decides between returning the item to the player and placing it in the pending
        // queue, and reports which one happened.
        return st.removeListingToPlayerOrPending(player, listingId, now);
    }

    // -----------------------------
    // Misc helpers
    // -----------------------------
    private static String resolveSellerName(MinecraftServer server, UUID uuid) {
        // An online seller is shown by player name; offline sellers fall back to a shortened UUID.
        ServerPlayer online = server.getPlayerList().getPlayer(uuid);
        if (online != null) return online.getName().getString();

        String s = uuid.toString();
        // A UUID string is 36 characters, so this gives its first group of 8 hex digits, for
        // example "123e4567".
        return (s.length() > 8) ? s.substring(0, 8) : s;
    }

    // -----------------------------
    // Small result records
    // -----------------------------
    private record BuyResult(boolean ok, String msg) {}
    /**
     * Each result record pairs a success flag with the message that the receiver forwards
     * unchanged in its ack.
     */
    private record SellResult(boolean ok, String msg) {}
    private record RepriceResult(boolean ok, String msg) {}

}
