/*
 * Client side of the Plus board's networking. It registers one receiver per server reply, and each
 * receiver moves its work onto the client thread before writing into ClientMarketBoardPlusData. It
 * also offers static senders for the requests. Acks set the status line. They then re-request the
 * data the action may have changed, so the cached listings, own listings and balances follow the
 * server. registerClientReceivers has to run before the replies it handles arrive, or they find no
 * handler here.
 */
package com.example.marketboard.client.net;

import com.example.marketboard.client.sound.HvClientSounds;
import com.example.marketboard.net.MBPlusNetTypes;
import com.example.marketboard.net.MBPlusPayloads;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

/**
 * Handles server replies for the Plus board and sends its requests. Prices travel as lists of
 * currency parts instead of a single number.
 */
public final class MarketBoardPlusClientNetworking {
    private MarketBoardPlusClientNetworking() {}

    /**
     * Every handler below wraps its body in client().execute, so the client data is written on the
     * client thread and not on the network thread.
     */
    public static void registerClientReceivers() {
        ClientPlayNetworking.registerGlobalReceiver(MBPlusPayloads.S2CList.ID, (payload, context) -> {
            context.client().execute(() -> {
                // Each network entry is copied into the client's own ListingEntry (id, stack,
                // price parts, seller name), and the full list is handed over in one setListings
                // call.
                List<ClientMarketBoardPlusData.ListingEntry> list = new ArrayList<>();
                for (MBPlusNetTypes.ListingEntry e : payload.entries()) {
                    list.add(new ClientMarketBoardPlusData.ListingEntry(e.id(), e.stack(), e.price(), e.sellerName()));
                }
                ClientMarketBoardPlusData.setListings(list);
            });
        });

        ClientPlayNetworking.registerGlobalReceiver(MBPlusPayloads.S2CBalance.ID, (payload, context) -> {
            // One entry per currency; the client data drops blank ids and clamps negatives.
            context.client().execute(() -> ClientMarketBoardPlusData.setBalances(payload.entries()));
        });

        ClientPlayNetworking.registerGlobalReceiver(MBPlusPayloads.S2CMyListings.ID, (payload, context) -> {
            context.client().execute(() -> {
                // Same conversion for the player's own listings, which carry the creation time
                // instead of a seller name.
                List<ClientMarketBoardPlusData.MyListingEntry> list = new ArrayList<>();
                for (MBPlusNetTypes.MyListingEntry e : payload.entries()) {
                    list.add(new ClientMarketBoardPlusData.MyListingEntry(e.id(), e.stack(), e.price(), e.createdAtMs()));
                }
                ClientMarketBoardPlusData.setMyListings(list);
            });
        });

        ClientPlayNetworking.registerGlobalReceiver(MBPlusPayloads.S2CBuyAck.ID, (payload, context) -> {
            context.client().execute(() -> {
                ClientMarketBoardPlusData.setLastStatus(payload.ok(), payload.msg());
                // A good purchase plays the Plus buy sound (subject to the Plus toggle) and
                // refreshes everything it may have changed.
                if (payload.ok() && context.player() != null) {
                    HvClientSounds.playBuyPlus(context.player());
                    requestBalance();
                    requestMyListings();
                    // An empty query is sent, not whatever search the screen last used, so the
                    // board comes back unfiltered by that term.
                    requestList("");
                }
            });
        });

        ClientPlayNetworking.registerGlobalReceiver(MBPlusPayloads.S2CSellAck.ID, (payload, context) -> {
            context.client().execute(() -> {
                // The sell ack sets the status and refreshes both lists whether ok is true or
                // false, unlike the buy ack, which refreshes only on success. The balance is not
                // re-requested here.
                ClientMarketBoardPlusData.setLastStatus(payload.ok(), payload.msg());
                requestMyListings();
                requestList("");
            });
        });

        ClientPlayNetworking.registerGlobalReceiver(MBPlusPayloads.S2CRemoveAck.ID, (payload, context) -> {
            context.client().execute(() -> {
                ClientMarketBoardPlusData.setLastStatus(payload.ok(), payload.msg());
                requestMyListings();
                requestList("");
            });
        });

        // Refreshing my-listings lets the edit-price screen show the saved price, because it reads
        // its current price from the latest my-listings reply.
        ClientPlayNetworking.registerGlobalReceiver(MBPlusPayloads.S2CRepriceAck.ID, (payload, context) -> {
            context.client().execute(() -> {
                ClientMarketBoardPlusData.setLastStatus(payload.ok(), payload.msg());
                requestMyListings();
                requestList("");
            });
        });

        ClientPlayNetworking.registerGlobalReceiver(MBPlusPayloads.S2CWithdraw.ID, (payload, context) -> {
            context.client().execute(() -> {
                // moved=0 is treated as a failure
                if (payload.moved() > 0) {
                    String name = ClientMarketBoardPlusData.getCurrencyDisplayName(payload.currencyId());
                    // Example: moved=2 for minecraft:emerald gives "Withdrawn: 2 Emerald."
                    ClientMarketBoardPlusData.setLastStatus(true, "Withdrawn: " + payload.moved() + " " + name + ".");
                } else {
                    ClientMarketBoardPlusData.setLastStatus(false, "Withdrawal failed (inventory full or insufficient balance).");
                }
                // The balances are re-requested after both success and failure.
                requestBalance();
            });
        });

        ClientPlayNetworking.registerGlobalReceiver(MBPlusPayloads.S2CConfig.ID, (payload, context) -> {
            // Config carries the allowed currencies and the sound toggle. No follow-up request is
            // sent.
            context.client().execute(() -> ClientMarketBoardPlusData.setConfig(payload.allowedCurrencies(), payload.soundEnabled()));
        });
    }

    public static void requestList(String query) {
        // A null query is replaced by an empty string, so the payload never carries null.
        ClientPlayNetworking.send(new MBPlusPayloads.C2SRequestList(query == null ? "" : query));
    }

    public static void requestBalance() {
        // Balance, my-listings and config requests carry no data and reuse a single shared
        // instance each.
        ClientPlayNetworking.send(MBPlusPayloads.C2SRequestBalance.INSTANCE);
    }

    public static void requestMyListings() {
        ClientPlayNetworking.send(MBPlusPayloads.C2SRequestMyListings.INSTANCE);
    }

    public static void requestConfig() {
        ClientPlayNetworking.send(MBPlusPayloads.C2SRequestConfig.INSTANCE);
    }

    public static void buy(UUID listingId) {
        // A null id sends nothing and sets no status, so the screen gets no reply for that click.
        if (listingId == null) return;
        ClientPlayNetworking.send(new MBPlusPayloads.C2SBuy(listingId));
    }

    /**
     * Slot and qty go out unchecked. List.copyOf detaches the payload from the caller's list, and
     * it throws NullPointerException if the list holds a null part.
     */
    public static void sell(int slot, int qty, List<MBPlusNetTypes.PricePart> price) {
        // A null price goes out as an empty list; the server answers "Invalid price." through
        // S2CSellAck.
        ClientPlayNetworking.send(new MBPlusPayloads.C2SSell(slot, qty, price == null ? List.of() : List.copyOf(price)));
    }

    public static void withdraw(String currencyId, long amount) {
        // The outcome comes back through S2CWithdraw, whose handler also re-requests the balances.
        if (currencyId == null || currencyId.isBlank()) return;
        // The amount is sent as given, zero or negative included. The reply states how much
        // actually moved.
        ClientPlayNetworking.send(new MBPlusPayloads.C2SWithdraw(currencyId, amount));
    }

    public static void remove(UUID listingId) {
        if (listingId == null) return;
        ClientPlayNetworking.send(new MBPlusPayloads.C2SRemove(listingId));
    }

    public static void reprice(UUID listingId, List<MBPlusNetTypes.PricePart> newPrice) {
        if (listingId == null) return;
        // Same handling as sell: a null list becomes empty, otherwise it is copied with
        // List.copyOf.
        ClientPlayNetworking.send(new MBPlusPayloads.C2SReprice(listingId, newPrice == null ? List.of() : List.copyOf(newPrice)));
    }
}
