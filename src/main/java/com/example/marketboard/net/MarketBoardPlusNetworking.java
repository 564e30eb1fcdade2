/*
 * Runs the server side of a market board over Fabric networking. It registers the client-to-server
 * request and action payloads and the server-to-client reply payloads. Each incoming message
 * becomes a call on the shared MarketBoardPlusState, and the player gets back an ack plus fresh
 * snapshots of listings, balances or their own listings. Read requests reply straight from the
 * receiver, while buy, sell, withdraw, remove and reprice are handed to server.execute. On join
 * the state is seeded and pruned, queued items are delivered, and the config is sent.
 */
package com.example.marketboard.net;

import com.example.marketboard.hv.MarketBoardPlusState;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

/**
 * Static-only holder; the private constructor blocks instantiation.
 */
public final class MarketBoardPlusNetworking {
    private MarketBoardPlusNetworking() {
    }

    /**
     * Entry point for the whole network layer. Payload types are registered before the receivers
     * that refer to their IDs, and the join hook comes last.
     */
    public static void register() {
        registerPayloadTypes();
        registerServerReceivers();
        registerJoinInteractionHandler();
    }

    private static void registerPayloadTypes() {
        // Nine serverbound payload types, each paired with its codec so the server can decode the
        // packet before a receiver sees it.
        PayloadTypeRegistry.serverboundPlay().register(MBPlusPayloads.C2SRequestList.ID, MBPlusPayloads.C2SRequestList.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(MBPlusPayloads.C2SRequestBalance.ID, MBPlusPayloads.C2SRequestBalance.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(MBPlusPayloads.C2SRequestMyListings.ID, MBPlusPayloads.C2SRequestMyListings.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(MBPlusPayloads.C2SRequestConfig.ID, MBPlusPayloads.C2SRequestConfig.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(MBPlusPayloads.C2SBuy.ID, MBPlusPayloads.C2SBuy.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(MBPlusPayloads.C2SSell.ID, MBPlusPayloads.C2SSell.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(MBPlusPayloads.C2SWithdraw.ID, MBPlusPayloads.C2SWithdraw.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(MBPlusPayloads.C2SRemove.ID, MBPlusPayloads.C2SRemove.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(MBPlusPayloads.C2SReprice.ID, MBPlusPayloads.C2SReprice.CODEC);

        // Nine clientbound payload types; every ServerPlayNetworking.send in this class uses one
        // of these.
        PayloadTypeRegistry.clientboundPlay().register(MBPlusPayloads.S2CList.ID, MBPlusPayloads.S2CList.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(MBPlusPayloads.S2CBalance.ID, MBPlusPayloads.S2CBalance.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(MBPlusPayloads.S2CMyListings.ID, MBPlusPayloads.S2CMyListings.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(MBPlusPayloads.S2CBuyAck.ID, MBPlusPayloads.S2CBuyAck.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(MBPlusPayloads.S2CSellAck.ID, MBPlusPayloads.S2CSellAck.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(MBPlusPayloads.S2CRemoveAck.ID, MBPlusPayloads.S2CRemoveAck.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(MBPlusPayloads.S2CRepriceAck.ID, MBPlusPayloads.S2CRepriceAck.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(MBPlusPayloads.S2CWithdraw.ID, MBPlusPayloads.S2CWithdraw.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(MBPlusPayloads.S2CConfig.ID, MBPlusPayloads.S2CConfig.CODEC);
    }

    private static void registerServerReceivers() {
        // The four read-only requests call their send method directly in the receiver callback,
        // without wrapping it in server.execute as the mutating handlers below do.
        ServerPlayNetworking.registerGlobalReceiver(MBPlusPayloads.C2SRequestList.ID, (payload, context) -> {
            sendList(context.server(), context.player(), payload.query());
        });

        ServerPlayNetworking.registerGlobalReceiver(MBPlusPayloads.C2SRequestBalance.ID, (payload, context) -> {
            sendBalance(context.server(), context.player());
        });

        ServerPlayNetworking.registerGlobalReceiver(MBPlusPayloads.C2SRequestMyListings.ID, (payload, context) -> {
            sendMyListings(context.server(), context.player());
        });

        ServerPlayNetworking.registerGlobalReceiver(MBPlusPayloads.C2SRequestConfig.ID, (payload, context) -> {
            sendConfig(context.server(), context.player());
        });

        // Order after a buy: the ack goes first, then the full unfiltered list (query ""). The
        // list is sent even on failure, so a listing that came back NOT_FOUND drops out of the
        // client's view. The balance is resent only when currency actually changed.
        ServerPlayNetworking.registerGlobalReceiver(MBPlusPayloads.C2SBuy.ID, (payload, context) -> context.server().execute(() -> {
            BuyResult res = handleBuy(context.server(), context.player(), payload.listingId());
            ServerPlayNetworking.send(context.player(), new MBPlusPayloads.S2CBuyAck(res.ok, res.msg));
            sendList(context.server(), context.player(), "");
            if (res.ok) sendBalance(context.server(), context.player());
        }));

        // The slot, quantity and raw price parts all come from the client and are checked in
        // handleSellFromInventorySlot. Snapshots are refreshed only when the listing was created.
        ServerPlayNetworking.registerGlobalReceiver(MBPlusPayloads.C2SSell.ID, (payload, context) -> context.server().execute(() -> {
            SellResult res = handleSellFromInventorySlot(
                context.server(),
                context.player(),
                payload.slot(),
                payload.quantity(),
                payload.price()
            );
            ServerPlayNetworking.send(context.player(), new MBPlusPayloads.S2CSellAck(res.ok, res.msg));
            if (res.ok) {
                sendMyListings(context.server(), context.player());
                sendList(context.server(), context.player(), "");
            }
        }));

        // The ack carries either the full requested amount or 0, never a partial amount. The
        // balance is resent in both cases.
        ServerPlayNetworking.registerGlobalReceiver(MBPlusPayloads.C2SWithdraw.ID, (payload, context) -> context.server().execute(() -> {
            long moved = handleWithdraw(context.server(), context.player(), payload.currencyId(), payload.amount());
            ServerPlayNetworking.send(context.player(), new MBPlusPayloads.S2CWithdraw(payload.currencyId(), moved));
            sendBalance(context.server(), context.player());
        }));

        ServerPlayNetworking.registerGlobalReceiver(MBPlusPayloads.C2SRemove.ID, (payload, context) -> context.server().execute(() -> {
            MarketBoardPlusState.RemoveOutcome res = handleRemove(context.server(), context.player(), payload.listingId());
            // Any outcome other than FAIL counts as success. RETURNED means the item went back to
            // the inventory; every other successful outcome is reported as queued because the
            // inventory was full.
            boolean ok = res != MarketBoardPlusState.RemoveOutcome.FAIL;
            String msg = ok
                ? (res == MarketBoardPlusState.RemoveOutcome.RETURNED
                    ? "Listing removed: item returned."
                    : "Inventory full: item placed in queue.")
                : "Unable to remove this listing.";
            ServerPlayNetworking.send(context.player(), new MBPlusPayloads.S2CRemoveAck(ok, msg));
            if (ok) {
                sendMyListings(context.server(), context.player());
                sendList(context.server(), context.player(), "");
            }
        }));

        // Same pattern as sell and remove: ack first, then my-listings and the full list only on
        // success.
        ServerPlayNetworking.registerGlobalReceiver(MBPlusPayloads.C2SReprice.ID, (payload, context) -> context.server().execute(() -> {
            RepriceResult res = handleReprice(context.server(), context.player(), payload.listingId(), payload.newPrice());
            ServerPlayNetworking.send(context.player(), new MBPlusPayloads.S2CRepriceAck(res.ok, res.msg));
            if (res.ok) {
                sendMyListings(context.server(), context.player());
                sendList(context.server(), context.player(), "");
            }
        }));
    }

    /**
     * Seeding, pruning and delivery happen before the config packet, and pruning and delivery
     * share one timestamp. That way a listing that expired before the join is already handled when
     * pending items are delivered.
     */
    private static void registerJoinInteractionHandler() {
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            ServerPlayer player = handler.getPlayer();
            MarketBoardPlusState st = getState(server);

            st.seedDefaultFromBaseIfDefaultOnly(server);
            long now = System.currentTimeMillis();
            st.pruneExpired(now);
            st.deliverPending(player, now);

            sendConfig(server, player);
        });
    }

    /**
     * Every handler reads the same state through this single lookup.
     */
    private static MarketBoardPlusState getState(MinecraftServer server) {
        return MarketBoardPlusState.getAnyOverworld(server);
    }

    /**
     * Prunes expired listings before reading, so the client never gets a stale entry. The query is
     * trimmed and lowercased with Locale.ROOT, and a null or blank query returns every listing.
     * For example, " Dia " becomes "dia" and matches a hover name "Diamond Sword". Each stack is
     * copied, so the payload does not hold the stored stack.
     */
    private static void sendList(MinecraftServer server, ServerPlayer player, String query) {
        MarketBoardPlusState st = getState(server);
        st.pruneExpired(System.currentTimeMillis());

        String q = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        List<MBPlusNetTypes.ListingEntry> out = new ArrayList<>();
        for (MarketBoardPlusState.ListingData l : st.getListingsSnapshot()) {
            if (!q.isEmpty()) {
                String name = l.stack().getHoverName().getString().toLowerCase(Locale.ROOT);
                if (!name.contains(q)) continue;
            }
            out.add(new MBPlusNetTypes.ListingEntry(
                l.id(),
                l.stack().copy(),
                toNetPrice(l.price()),
                resolveSellerName(server, l.seller())
            ));
        }
        ServerPlayNetworking.send(player, new MBPlusPayloads.S2CList(out));
    }

    /**
     * Allowed currencies come first, in config order, even when the balance is 0. Any other
     * currency the player holds is appended only when positive. With allowed [gold] and balances
     * {gold:0, iron:3, coal:0}, the output is gold:0 then iron:3.
     */
    private static void sendBalance(MinecraftServer server, ServerPlayer player) {
        MarketBoardPlusState st = getState(server);
        List<String> allowed = st.getAllowedCurrenciesList();
        UUID pid = player.getUUID();

        List<MBPlusNetTypes.BalanceEntry> out = new ArrayList<>();
        for (String id : allowed) {
            out.add(new MBPlusNetTypes.BalanceEntry(id, st.getBalance(pid, id)));
        }

        Map<String, Long> all = st.getBalancesSnapshot(pid);
        for (Map.Entry<String, Long> e : all.entrySet()) {
            if (allowed.contains(e.getKey())) continue;
            // A null map value is read as 0, so it is skipped by the positive check.
            long v = e.getValue() == null ? 0L : e.getValue();
            if (v > 0) out.add(new MBPlusNetTypes.BalanceEntry(e.getKey(), v));
        }

        ServerPlayNetworking.send(player, new MBPlusPayloads.S2CBalance(out));
    }

    /**
     * Unlike sendList, this does not prune expired listings first. Each entry adds createdAtMs, so
     * the client can show when the listing was made.
     */
    private static void sendMyListings(MinecraftServer server, ServerPlayer player) {
        MarketBoardPlusState st = getState(server);
        List<MBPlusNetTypes.MyListingEntry> out = new ArrayList<>();
        for (MarketBoardPlusState.ListingData l : st.getListingsFor(player.getUUID())) {
            out.add(new MBPlusNetTypes.MyListingEntry(l.id(), l.stack().copy(), toNetPrice(l.price()), l.createdAtMs()));
        }
        ServerPlayNetworking.send(player, new MBPlusPayloads.S2CMyListings(out));
    }

    private static void sendConfig(MinecraftServer server, ServerPlayer player) {
        MarketBoardPlusState st = getState(server);
        ServerPlayNetworking.send(player, new MBPlusPayloads.S2CConfig(st.getAllowedCurrenciesList(), st.isBlockSoundEnabled()));
    }

    /**
     * A null server is a no-op. Otherwise every online player gets the current allowed currencies
     * and sound flag.
     */
    public static void broadcastConfigToAll(MinecraftServer server) {
        if (server == null) return;
        for (ServerPlayer p : server.getPlayerList().getPlayers()) sendConfig(server, p);
    }

    /**
     * All the work happens in tryBuyListingAtomic; this method only maps the outcome to an ack
     * message. The default branch covers any outcome not listed here.
     */
    private static BuyResult handleBuy(MinecraftServer server, ServerPlayer player, UUID listingId) {
        MarketBoardPlusState st = getState(server);
        MarketBoardPlusState.BuyOutcome out = st.tryBuyListingAtomic(player, listingId);
        return switch (out) {
            case OK -> new BuyResult(true, "Purchase completed.");
            case NOT_FOUND -> new BuyResult(false, "Listing not found (already sold).");
            case SELF_BUY_DISABLED -> new BuyResult(false, "Self-buy disabled.");
            case NOT_ENOUGH_CURRENCY -> new BuyResult(false, "Not enough currency.");
            case INVENTORY_FULL -> new BuyResult(false, "Inventory/hotbar full.");
            default -> new BuyResult(false, "Purchase failed.");
        };
    }

    /**
     * Checks run cheapest first: quantity must be 1 to 64, slot must be in 0 to INVENTORY_SIZE-1,
     * then the per-player listing cap. After that the slot must hold an item, qty must not exceed
     * the stack count, and the normalized price must not be empty.
     */
    private static SellResult handleSellFromInventorySlot(MinecraftServer server, ServerPlayer player, int slot, int qty, List<MBPlusNetTypes.PricePart> price) {
        if (qty <= 0 || qty > 64) return new SellResult(false, "Listing failed.");
        if (slot < 0 || slot >= Inventory.INVENTORY_SIZE) return new SellResult(false, "Listing failed.");
        MarketBoardPlusState st = getState(server);
        if (st.countListings(player.getUUID()) >= st.getMaxListingsPerPlayer()) {
            return new SellResult(false, "Listing limit reached (" + st.getMaxListingsPerPlayer() + ").");
        }

        ItemStack stack = player.getInventory().getItem(slot);
        if (stack.isEmpty()) return new SellResult(false, "Empty slot.");
        if (qty > stack.getCount()) return new SellResult(false, "Invalid quantity.");

        List<MarketBoardPlusState.PricePart> stPrice = toStatePrice(st, price);
        if (stPrice.isEmpty()) return new SellResult(false, "Invalid price.");

        // The listed stack is a copy sized to qty. The inventory stack shrinks only after
        // createListing succeeds, so a failed listing costs the player nothing. For example,
        // selling 10 from a stack of 32 lists 10 and leaves 22 in the slot.
        ItemStack toSell = stack.copy();
        toSell.setCount(qty);
        boolean ok = st.createListing(player, toSell, stPrice);
        if (ok) stack.shrink(qty);
        return new SellResult(ok, ok ? "Listing posted." : "Listing failed.");
    }

    private static RepriceResult handleReprice(MinecraftServer server, ServerPlayer player, UUID listingId, List<MBPlusNetTypes.PricePart> newPrice) {
        MarketBoardPlusState st = getState(server);
        // An unusable price normalizes to an empty list. Rejecting it is left to the state, which
        // reports INVALID_PRICE.
        List<MarketBoardPlusState.PricePart> stPrice = toStatePrice(st, newPrice);
        MarketBoardPlusState.RepriceOutcome out = st.tryUpdateListingPriceAtomic(player, listingId, stPrice);
        // There is no default branch; the switch names each of the four RepriceOutcome constants.
        return switch (out) {
            case OK -> new RepriceResult(true, "Price updated.");
            case INVALID_PRICE -> new RepriceResult(false, "Invalid price.");
            case NOT_OWNER -> new RepriceResult(false, "Unable to edit this listing.");
            case NOT_FOUND -> new RepriceResult(false, "Listing not found.");
        };
    }

    private static long handleWithdraw(MinecraftServer server, ServerPlayer player, String currencyId, long amount) {
        // Non-positive amounts return 0 before the state is touched.
        if (amount <= 0) return 0L;
        MarketBoardPlusState st = getState(server);
        MarketBoardPlusState.WithdrawOutcome out = st.tryWithdrawCurrencyAtomic(player, currencyId, amount);
        return (out == MarketBoardPlusState.WithdrawOutcome.OK) ? amount : 0L;
    }

    private static MarketBoardPlusState.RemoveOutcome handleRemove(MinecraftServer server, ServerPlayer player, UUID listingId) {
        MarketBoardPlusState st = getState(server);
        // Prunes with the same timestamp that is passed to the removal, so the removal sees state
        // that is current as of that instant.
        long now = System.currentTimeMillis();
        st.pruneExpired(now);
        return st.removeListingToPlayerOrPending(player, listingId, now);
    }

    /**
     * Online players are shown by name. Offline sellers are shown by the first 8 characters of
     * their UUID string, which is always 36 characters long, so the cut always applies.
     */
    private static String resolveSellerName(MinecraftServer server, UUID uuid) {
        ServerPlayer online = server.getPlayerList().getPlayer(uuid);
        if (online != null) return online.getName().getString();
        String s = uuid.toString();
        return s.length() > 8 ? s.substring(0, 8) : s;
    }

    private static List<MBPlusNetTypes.PricePart> toNetPrice(List<MarketBoardPlusState.PricePart> price) {
        // A null price becomes an empty list, and null parts are skipped instead of failing the
        // whole conversion.
        if (price == null) return List.of();
        List<MBPlusNetTypes.PricePart> out = new ArrayList<>();
        for (MarketBoardPlusState.PricePart p : price) {
            if (p == null) continue;
            out.add(new MBPlusNetTypes.PricePart(p.currencyId(), p.amount()));
        }
        return out;
    }

    /**
     * Normalizes a client price. Parts are dropped if they are null, have a null or blank
     * currency, or have a non-positive amount. The first amount seen for a currency wins, and at
     * most three distinct currencies are kept. For example,
     * [(gold,5),(gold,9),(iron,0),(emerald,2),(coal,1),(ruby,4)] becomes gold 5, emerald 2, coal
     * 1.
     */
    private static List<MarketBoardPlusState.PricePart> toStatePrice(MarketBoardPlusState st, List<MBPlusNetTypes.PricePart> price) {
        if (price == null || price.isEmpty()) return List.of();
        LinkedHashMap<String, Integer> map = new LinkedHashMap<>();
        for (MBPlusNetTypes.PricePart p : price) {
            if (p == null || p.currencyId() == null || p.currencyId().isBlank() || p.amount() <= 0) continue;
            map.putIfAbsent(p.currencyId(), p.amount());
            if (map.size() >= 3) break;
        }
        List<MarketBoardPlusState.PricePart> out = new ArrayList<>();
        for (Map.Entry<String, Integer> e : map.entrySet()) out.add(new MarketBoardPlusState.PricePart(e.getKey(), e.getValue()));
        return out;
    }

    /**
     * Each result record holds the ok flag and text that go straight into its ack payload.
     */
    private record BuyResult(boolean ok, String msg) {
    }

    private record SellResult(boolean ok, String msg) {
    }

    private record RepriceResult(boolean ok, String msg) {
    }
}
