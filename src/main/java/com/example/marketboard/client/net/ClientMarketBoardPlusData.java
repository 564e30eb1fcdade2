/*
 * Client-side cache for the multi-currency Plus board: per-currency balances, allowed currencies,
 * listings whose prices are lists of price parts, last status and the sound flag. Setters replace
 * whole collections, and getters return copies taken under each collection's own lock. Currency
 * ids are parsed as item registry ids. getCurrencyStack resolves each id to a stack once and
 * memoizes it in iconCache, which setConfig empties when a new allowed list arrives.
 * getWithdrawCurrencies merges the allowed list with every currency that still has a positive
 * balance.
 */
package com.example.marketboard.client.net;

import com.example.marketboard.hv.MarketBoardPlusState;
import com.example.marketboard.net.MBPlusNetTypes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Cliente: estado local MarketBoard Plus (multi-moneda).
 */
public final class ClientMarketBoardPlusData {
    private ClientMarketBoardPlusData() {}

    /**
     * The price is carried as a list of MBPlusNetTypes.PricePart entries rather than a single int.
     */
    public record ListingEntry(UUID id, ItemStack stack, List<MBPlusNetTypes.PricePart> price, String sellerName) {}

    public record MyListingEntry(UUID id, ItemStack stack, List<MBPlusNetTypes.PricePart> price, long createdAtMs) {}

    private static volatile boolean lastOk = true;
    private static volatile String lastStatus = "";

    private static volatile boolean blockSoundEnabled = true;

    private static final List<ListingEntry> listings = new ArrayList<>();
    private static final List<MyListingEntry> myListings = new ArrayList<>();

    private static final List<String> allowedCurrencies = new ArrayList<>();
    /**
     * A LinkedHashMap keeps the insertion order of setBalances, which fixes the order in which
     * getWithdrawCurrencies appends extra currencies.
     */
    private static final Map<String, Long> balances = new LinkedHashMap<>();
    /**
     * Keyed by currency id. A value is either a one-item stack or EMPTY when the id does not
     * resolve, so failed lookups are cached as well.
     */
    private static final Map<String, ItemStack> iconCache = new HashMap<>();

    public static boolean getLastOk() {
        return lastOk;
    }

    public static String getLastStatus() {
        return lastStatus;
    }

    public static boolean isBlockSoundEnabled() {
        return blockSoundEnabled;
    }

    public static void setLastStatus(boolean ok, String msg) {
        lastOk = ok;
        lastStatus = msg == null ? "" : msg;
    }

    public static void setConfig(List<String> allowed, boolean soundEnabled) {
        synchronized (allowedCurrencies) {
            allowedCurrencies.clear();
            if (allowed != null) {
                for (String s : allowed) {
                    // The cap counts only kept ids; null or blank entries are skipped and do not
                    // use up a slot. With a cap of 3, ["a", "", "b", "c", "d"] keeps a, b, c.
                    if (allowedCurrencies.size() >= MarketBoardPlusState.MAX_ALLOWED_CURRENCIES) break;
                    if (s == null || s.isBlank()) continue;
                    allowedCurrencies.add(s);
                }
            }
        }
        blockSoundEnabled = soundEnabled;
        // Emptying the cache forces icons to be resolved again after a config change; the two
        // locks are taken one after the other, never nested.
        synchronized (iconCache) {
            iconCache.clear();
        }
    }

    public static List<String> getAllowedCurrencies() {
        synchronized (allowedCurrencies) {
            return new ArrayList<>(allowedCurrencies);
        }
    }

    /**
     * Monedas para retirar: las permitidas para comprar más las que ya tienes en caja fuerte aunque no sean "activas".
     */
    public static List<String> getWithdrawCurrencies() {
        // Allowed currencies come first, in their order, then balance keys with a positive value;
        // the set drops repeats. Allowed [diamond] with balances {emerald:5, diamond:0, gold:0}
        // gives [diamond, emerald].
        LinkedHashSet<String> set = new LinkedHashSet<>(getAllowedCurrencies());
        synchronized (balances) {
            for (Map.Entry<String, Long> e : balances.entrySet()) {
                if (e.getValue() != null && e.getValue() > 0) {
                    set.add(e.getKey());
                }
            }
        }
        return new ArrayList<>(set);
    }

    public static long getBalance(String currencyId) {
        if (currencyId == null) return 0L;
        synchronized (balances) {
            // Currencies the server did not report read as 0.
            return balances.getOrDefault(currencyId, 0L);
        }
    }

    public static void setBalances(List<MBPlusNetTypes.BalanceEntry> list) {
        synchronized (balances) {
            balances.clear();
            if (list != null) {
                for (MBPlusNetTypes.BalanceEntry e : list) {
                    // Null entries and blank ids are dropped, negative balances are stored as 0,
                    // and a repeated id overwrites the earlier value.
                    if (e == null || e.currencyId() == null || e.currencyId().isBlank()) continue;
                    balances.put(e.currencyId(), Math.max(0L, e.balance()));
                }
            }
        }
    }

    public static List<ListingEntry> getListings() {
        synchronized (listings) {
            return new ArrayList<>(listings);
        }
    }

    public static void setListings(List<ListingEntry> list) {
        synchronized (listings) {
            listings.clear();
            if (list != null) listings.addAll(list);
        }
    }

    public static List<MyListingEntry> getMyListings() {
        synchronized (myListings) {
            return new ArrayList<>(myListings);
        }
    }

    public static void setMyListings(List<MyListingEntry> list) {
        synchronized (myListings) {
            myListings.clear();
            if (list != null) myListings.addAll(list);
        }
    }

    public static ItemStack getCurrencyStack(String currencyId) {
        // Blank ids return EMPTY without touching the cache.
        if (currencyId == null || currencyId.isBlank()) return ItemStack.EMPTY;
        synchronized (iconCache) {
            ItemStack cached = iconCache.get(currencyId);
            // Copies are returned so callers cannot alter the cached instance.
            if (cached != null) return cached.copy();
            ItemStack st = resolveCurrencyStack(currencyId);
            iconCache.put(currencyId, st);
            return st.copy();
        }
    }

    public static String getCurrencyDisplayName(String currencyId) {
        ItemStack st = getCurrencyStack(currencyId);
        // For an id that resolves to no item, the raw id is shown instead, or "?" when it is null.
        if (!st.isEmpty()) return st.getHoverName().getString();
        return currencyId == null ? "?" : currencyId;
    }

    private static ItemStack resolveCurrencyStack(String currencyId) {
        try {
            // A malformed id makes Identifier.parse throw, and the catch turns that into EMPTY; an
            // unknown id yields air from the defaulted item registry, which is treated the same
            // way.
            Identifier id = Identifier.parse(currencyId);
            Item item = BuiltInRegistries.ITEM.getValue(id);
            if (item == null || item == Items.AIR) return ItemStack.EMPTY;
            return new ItemStack(item);
        } catch (Throwable ignored) {
            return ItemStack.EMPTY;
        }
    }
}
