/*
 * Builds and draws the base board's seller screen: a sell form, a withdraw field, and a row per
 * listing of the player's own with Remove, a price field and Reprice. addWidgets runs on each
 * rebuild and sets shown and slotBox, which drawText then reads every frame, so drawing depends on
 * init having run first. Button presses only send requests through MarketBoardClientNetworking.
 * What comes back lands in ClientMarketBoardData, and a change in the fingerprint from signature()
 * rebuilds the rows.
 */
package com.example.marketboard.client.screen;

import com.example.marketboard.client.net.ClientMarketBoardData;
import com.example.marketboard.client.net.MarketBoardClientNetworking;
import com.example.marketboard.hv.MarketBoardState;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;

/**
 * Base board, seller side: post a listing from an inventory slot, withdraw the balance as
 * currency items, and remove or reprice the player's own listings.
 */
public class MarketBoardManageScreen extends BoardScreen {
    private static final int LIST_TOP = 126;

    private List<ClientMarketBoardData.MyListingEntry> shown = List.of();
    private EditBox slotBox;

    public MarketBoardManageScreen() {
        super("Market Board - Manage");
    }

    @Override
    protected void addWidgets() {
        // shown is set once per rebuild and reused by drawText, so the buttons and the drawn rows
        // always cover the same page.
        shown = pageOf(ClientMarketBoardData.getMyListings(), rowsFit(LIST_TOP));

        // Fixed fields first, in the order the console numbers them: slot, quantity, price, amount.
        slotBox = box("slot", 10, 50, 40, "Slot");
        EditBox qtyBox = box("qty", 55, 50, 40, "Qty");
        EditBox priceBox = box("price", 100, 50, 60, "Price");
        button("Sell", 165, 49, 50, b -> {
            // Each field is parsed only if the one before it passed, so the status names just the
            // first bad field. For example, slot "x" gives "Slot is not a number." and the
            // quantity is never read.
            Integer slot = parse(slotBox, "Slot");
            Integer qty = slot == null ? null : parse(qtyBox, "Quantity");
            Integer price = qty == null ? null : parse(priceBox, "Price");
            if (price != null) MarketBoardClientNetworking.sell(slot, qty, price);
        });
        EditBox amountBox = box("amount", 10, 88, 60, "Amount");
        button("Withdraw", 75, 87, 60, b -> {
            Integer amount = parse(amountBox, "Amount");
            if (amount != null) MarketBoardClientNetworking.withdraw(amount);
        });
        button("Browse", this.width - 70, 87, 60, b -> {
            MarketBoardClientNetworking.requestList("");
            this.minecraft.setScreen(new MarketBoardBrowseScreen());
        });

        // Then one price field per listing row, top to bottom.
        for (int i = 0; i < shown.size(); i++) {
            UUID id = shown.get(i).id();
            int y = LIST_TOP + i * ROW_H;
            button("Remove", this.width - 175, y, 55, b -> MarketBoardClientNetworking.remove(id));
            // Keying the field by listing id keeps a typed price with its own listing across
            // rebuilds, even when the rows shift or the page changes.
            EditBox newPrice = box("price:" + id, this.width - 115, y + 1, 50, "Price");
            button("Reprice", this.width - 60, y, 50, b -> {
                Integer price = parse(newPrice, "Price");
                if (price != null) MarketBoardClientNetworking.reprice(id, price);
            });
        }
    }

    @Override
    protected void drawText(GuiGraphics g) {
        String currency = ClientMarketBoardData.getCurrencyDisplayName();
        g.drawString(this.font, "Balance: " + ClientMarketBoardData.getBalance() + " " + currency, 10, 22, WHITE);
        drawStatus(g, ClientMarketBoardData.getLastStatus(), ClientMarketBoardData.getLastOk());

        // The slot being offered, read live from the inventory.
        String slotText = slotBox.getValue().trim();
        int slot;
        try {
            slot = Integer.parseInt(slotText);
        } catch (NumberFormatException ignored) {
            // Text that is not a number becomes -1, which slotStack turns into an empty stack. So
            // "abc" draws "Slot abc: empty".
            slot = -1;
        }
        drawSlot(g, 72, slotText, slotStack(slot), slotText.isEmpty() ? "Choose a slot (0-35) to sell from." : "Slot " + slotText + ": empty");

        g.drawString(this.font, "My listings", 10, LIST_TOP - 12, WHITE);
        if (shown.isEmpty()) g.drawString(this.font, "No listings.", 10, LIST_TOP + 6, GRAY);
        // The clock is read once per frame, so every row counts its days from the same instant.
        long now = System.currentTimeMillis();
        for (int i = 0; i < shown.size(); i++) {
            ClientMarketBoardData.MyListingEntry e = shown.get(i);
            drawListing(g, LIST_TOP + i * ROW_H, e.stack(), e.price() + " " + currency, daysLeft(e.createdAtMs(), MarketBoardState.SELL_EXPIRE_MS, now));
        }
    }

    @Override
    protected int signature() {
        // Balance and status are left out because they are read fresh every frame and need no
        // rebuild.
        return signatureOf(ClientMarketBoardData.getMyListings(), e -> new Object[] {e.id(), e.price(), e.stack().getCount()});
    }

    // Not a whole number in int range: the status says so and null tells the caller to send nothing.
    private static Integer parse(EditBox box, String what) {
        try {
            // Surrounding spaces are allowed. An empty field or a decimal such as "2.5" fails,
            // while a negative number passes through.
            return Integer.parseInt(box.getValue().trim());
        } catch (NumberFormatException e) {
            ClientMarketBoardData.setLastStatus(false, what + " is not a number.");
            return null;
        }
    }
}
