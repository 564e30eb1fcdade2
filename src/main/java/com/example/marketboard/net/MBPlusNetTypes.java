/*
 * Holds plain data records for multi-currency prices: entries carry a list of currency id and
 * amount pairs, and balances are held per currency id.
 */
package com.example.marketboard.net;

import java.util.List;
import java.util.UUID;

import net.minecraft.world.item.ItemStack;

public final class MBPlusNetTypes {
    private MBPlusNetTypes() {}

    public record PricePart(String currencyId, int amount) {}

    public record ListingEntry(UUID id, ItemStack stack, List<PricePart> price, String sellerName) {}

    public record MyListingEntry(UUID id, ItemStack stack, List<PricePart> price, long createdAtMs) {}

    public record BalanceEntry(String currencyId, long balance) {}
}
