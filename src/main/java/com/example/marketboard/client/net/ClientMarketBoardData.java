/*
 * Client-side cache of the base market board state sent by the server: balance, last operation
 * status, last withdraw amount, currency config and two listing lists. The networking receivers
 * write it through the setters, and other client code reads it through the getters. Scalar fields
 * are volatile, and each list is guarded by locking on the list itself. The list getters return
 * copies, so callers can iterate without holding the lock.
 */
package com.example.marketboard.client.net;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class ClientMarketBoardData {
    private ClientMarketBoardData() {}

    /**
     * Rows of the public list, built one for one from MBNetTypes.ListingEntry by the receivers.
     */
    public record ListingEntry(UUID id, ItemStack stack, int price, String sellerName) {}

    public record MyListingEntry(UUID id, ItemStack stack, int price, long createdAtMs) {}

    /**
     * Stays 0 until the server answers a balance request; setBalance clamps negatives, so -5 is
     * stored as 0.
     */
    private static volatile long balance = 0;
    private static volatile boolean lastOk = true;
    private static volatile String lastStatus = "";
    private static volatile long lastWithdraw = 0;

    // Config snapshot from server
    private static volatile ItemStack currencyStack = new ItemStack(Items.DIAMOND);
    /**
     * These defaults match the diamond stack above, so the cache is consistent before the first
     * config packet arrives.
     */
    private static volatile String currencyId = "minecraft:diamond";
    private static volatile boolean blockSoundEnabled = true;

    private static final List<ListingEntry> listings = new ArrayList<>();
    private static final List<MyListingEntry> myListings = new ArrayList<>();

    public static long getBalance() { return balance; }

    /**
     * A copy is returned so callers cannot change the count or components of the cached stack.
     */
    public static ItemStack getCurrencyStack() { return currencyStack.copy(); }

    public static String getCurrencyId() { return currencyId; }

    public static boolean isBlockSoundEnabled() { return blockSoundEnabled; }

    public static List<ListingEntry> getListings() {
        synchronized (listings) { return new ArrayList<>(listings); }
    }

    public static List<MyListingEntry> getMyListings() {
        synchronized (myListings) { return new ArrayList<>(myListings); }
    }

    public static boolean getLastOk() { return lastOk; }
    public static String getLastStatus() { return lastStatus; }
    public static long getLastWithdraw() { return lastWithdraw; }

    /**
     * Falls back to "diamonds" when the stack is null or empty, or when building its hover name
     * throws.
     */
    public static String getCurrencyDisplayName() {
        try {
            if (currencyStack == null || currencyStack.isEmpty()) return "diamonds";
            return currencyStack.getHoverName().getString();
        } catch (Throwable ignored) {
            return "diamonds";
        }
    }

    public static void setBalance(long b) { balance = Math.max(0L, b); }

    public static void setLastStatus(boolean ok, String msg) {
        lastOk = ok;
        lastStatus = msg == null ? "" : msg;
    }

    public static void setLastWithdraw(long moved) { lastWithdraw = moved; }

    public static void setConfig(ItemStack currency, String id, boolean soundEnabled) {
        // A null or empty stack falls back to a diamond stack; otherwise a copy is stored so later
        // changes to the packet's stack do not reach the cache.
        currencyStack = currency == null || currency.isEmpty() ? new ItemStack(Items.DIAMOND) : currency.copy();
        currencyId = id == null || id.isBlank() ? "minecraft:diamond" : id;
        blockSoundEnabled = soundEnabled;
    }

    public static void setListings(List<ListingEntry> list) {
        // Clearing and refilling under the same lock the getter uses means a reader never sees a
        // half-replaced list.
        synchronized (listings) {
            listings.clear();
            if (list != null) listings.addAll(list);
        }
    }

    public static void setMyListings(List<MyListingEntry> list) {
        synchronized (myListings) {
            myListings.clear();
            if (list != null) myListings.addAll(list);
        }
    }
}
