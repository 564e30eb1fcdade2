/*
 * Client-side networking for the base market board. It registers one receiver per server-to-client
 * payload and offers one send helper per client request. Each receiver wraps its work in
 * context.client().execute, which runs it on the client thread before ClientMarketBoardData is
 * touched. Acks for buy, sell, remove and reprice record the ok flag and message, then ask again
 * for the data the action may have changed. A withdraw reply turns the moved amount into a status
 * message and refreshes the balance.
 */
package com.example.marketboard.client.net;

import com.example.marketboard.client.sound.HvClientSounds;
import com.example.marketboard.net.MBNetTypes;
import com.example.marketboard.net.MBPayloads;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

public final class MarketBoardClientNetworking {
    private MarketBoardClientNetworking() {}

    public static void registerClientReceivers() {
        ClientPlayNetworking.registerGlobalReceiver(MBPayloads.S2CList.ID, (payload, context) -> {
            context.client().execute(() -> {
                // Network entries become client records one for one in the same order, then
                // replace the cached list in a single call.
                List<ClientMarketBoardData.ListingEntry> list = new ArrayList<>();
                for (MBNetTypes.ListingEntry e : payload.entries()) {
                    list.add(new ClientMarketBoardData.ListingEntry(e.id(), e.stack(), e.price(), e.sellerName()));
                }
                ClientMarketBoardData.setListings(list);
            });
        });

        ClientPlayNetworking.registerGlobalReceiver(MBPayloads.S2CBalance.ID, (payload, context) -> {
            context.client().execute(() -> ClientMarketBoardData.setBalance(payload.balance()));
        });

        ClientPlayNetworking.registerGlobalReceiver(MBPayloads.S2CMyListings.ID, (payload, context) -> {
            context.client().execute(() -> {
                List<ClientMarketBoardData.MyListingEntry> list = new ArrayList<>();
                for (MBNetTypes.MyListingEntry e : payload.entries()) {
                    list.add(new ClientMarketBoardData.MyListingEntry(e.id(), e.stack(), e.price(), e.createdAtMs()));
                }
                ClientMarketBoardData.setMyListings(list);
            });
        });

        ClientPlayNetworking.registerGlobalReceiver(MBPayloads.S2CBuyAck.ID, (payload, context) -> {
            context.client().execute(() -> {
                ClientMarketBoardData.setLastStatus(payload.ok(), payload.msg());
                // Compra correcta: sonido y refresco de datos
                if (payload.ok() && context.player() != null) {
                    HvClientSounds.playBuyBase(context.player());
                    requestBalance();
                    requestMyListings();
                    requestList("");
                }
            });
        });

        ClientPlayNetworking.registerGlobalReceiver(MBPayloads.S2CSellAck.ID, (payload, context) -> {
            context.client().execute(() -> {
                ClientMarketBoardData.setLastStatus(payload.ok(), payload.msg());
                // Sell, remove and reprice refresh both listing lists whether or not they
                // succeeded, but do not refetch the balance.
                requestMyListings();
                requestList("");
            });
        });

        ClientPlayNetworking.registerGlobalReceiver(MBPayloads.S2CRemoveAck.ID, (payload, context) -> {
            context.client().execute(() -> {
                ClientMarketBoardData.setLastStatus(payload.ok(), payload.msg());
                requestMyListings();
                requestList("");
            });
        });

        ClientPlayNetworking.registerGlobalReceiver(MBPayloads.S2CRepriceAck.ID, (payload, context) -> {
            context.client().execute(() -> {
                ClientMarketBoardData.setLastStatus(payload.ok(), payload.msg());
                requestMyListings();
                requestList("");
            });
        });

        ClientPlayNetworking.registerGlobalReceiver(MBPayloads.S2CWithdraw.ID, (payload, context) -> {
            context.client().execute(() -> {
                // moved=0 is treated as a failure
                if (payload.moved() > 0) {
                    String name = ClientMarketBoardData.getCurrencyDisplayName();
                    // For example, moved 12 with a currency named Diamond gives "Withdrawn: 12
                    // Diamond.".
                    ClientMarketBoardData.setLastStatus(true, "Withdrawn: " + payload.moved() + " " + name + ".");
                } else {
                    ClientMarketBoardData.setLastStatus(false, "Withdrawal failed (inventory full or insufficient balance).");
                }
                // The balance is refetched after both outcomes.
                requestBalance();
            });
        });

        ClientPlayNetworking.registerGlobalReceiver(MBPayloads.S2CConfig.ID, (payload, context) -> {
            context.client().execute(() -> ClientMarketBoardData.setConfig(payload.currencyStack(), payload.currencyId(), payload.soundEnabled()));
        });
    }

    public static void requestList(String query) {
        // A null query is sent as the empty string.
        ClientPlayNetworking.send(new MBPayloads.C2SRequestList(query == null ? "" : query));
    }

    public static void requestBalance() {
        ClientPlayNetworking.send(MBPayloads.C2SRequestBalance.INSTANCE);
    }

    public static void requestMyListings() {
        ClientPlayNetworking.send(MBPayloads.C2SRequestMyListings.INSTANCE);
    }

    public static void requestConfig() {
        ClientPlayNetworking.send(MBPayloads.C2SRequestConfig.INSTANCE);
    }

    public static void buy(UUID listingId) {
        // Null ids are dropped without sending; sell and withdraw pass their numbers through as
        // given.
        if (listingId == null) return;
        ClientPlayNetworking.send(new MBPayloads.C2SBuy(listingId));
    }

    public static void sell(int slot, int qty, int price) {
        ClientPlayNetworking.send(new MBPayloads.C2SSell(slot, qty, price));
    }

    public static void withdraw(long amount) {
        ClientPlayNetworking.send(new MBPayloads.C2SWithdraw(amount));
    }

    public static void remove(UUID listingId) {
        if (listingId == null) return;
        ClientPlayNetworking.send(new MBPayloads.C2SRemove(listingId));
    }

    public static void reprice(UUID listingId, int newPrice) {
        if (listingId == null) return;
        ClientPlayNetworking.send(new MBPayloads.C2SReprice(listingId, newPrice));
    }
}
