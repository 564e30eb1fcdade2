package com.example.marketboard.net;

import java.util.UUID;

import net.minecraft.world.item.ItemStack;

/**
 * Base board entries sent to the client. Prices are a single amount of the configured currency.
 */
public final class MBNetTypes {
    private MBNetTypes() {}

    public record ListingEntry(UUID id, ItemStack stack, int price, String sellerName) {}

    public record MyListingEntry(UUID id, ItemStack stack, int price, long createdAtMs) {}
}
