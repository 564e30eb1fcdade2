/*
 * Lists the player's own Plus listings from the client-side cache, one row per entry on the
 * current page. Each row has a Remove button that sends the listing id and an Edit price button
 * that opens an editing screen for that entry. addWidgets fills shown with the page, and drawText
 * draws the same rows, so text and buttons stay paired.
 */
package com.example.marketboard.client.screen;

import com.example.marketboard.client.net.ClientMarketBoardPlusData;
import com.example.marketboard.client.net.MarketBoardPlusClientNetworking;
import com.example.marketboard.hv.MarketBoardPlusState;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;

/**
 * Plus board: the player's own listings, each with Remove and a way to edit its price.
 */
public class MarketBoardPlusMyListingsScreen extends BoardScreen {
    private static final int LIST_TOP = 74;

    /**
     * Set in addWidgets and read by drawText, so both walk the same entries in the same order.
     */
    private List<ClientMarketBoardPlusData.MyListingEntry> shown = List.of();

    public MarketBoardPlusMyListingsScreen() {
        super("Market Board Plus - My listings");
    }

    @Override
    protected void addWidgets() {
        shown = pageOf(ClientMarketBoardPlusData.getMyListings(), rowsFit(LIST_TOP));

        button("Back", 10, 49, 50, b -> this.minecraft.setScreen(new MarketBoardPlusManageScreen()));
        for (int i = 0; i < shown.size(); i++) {
            ClientMarketBoardPlusData.MyListingEntry e = shown.get(i);
            // Uses the same row height formula as drawText, which keeps each entry's text beside
            // its two buttons.
            int y = LIST_TOP + i * ROW_H;
            // Remove only sends the id; this screen does not drop the row itself.
            button("Remove", this.width - 150, y, 55, b -> MarketBoardPlusClientNetworking.remove(e.id()));
            button("Edit price", this.width - 90, y, 80, b -> this.minecraft.setScreen(new MarketBoardPlusEditPriceScreen(e)));
        }
    }

    @Override
    protected void drawText(GuiGraphics g) {
        drawStatus(g, ClientMarketBoardPlusData.getLastStatus(), ClientMarketBoardPlusData.getLastOk());

        if (shown.isEmpty()) g.drawString(this.font, "No listings.", 10, LIST_TOP + 6, GRAY);
        // Read once, so every row's days left is reckoned against the same moment.
        long now = System.currentTimeMillis();
        for (int i = 0; i < shown.size(); i++) {
            ClientMarketBoardPlusData.MyListingEntry e = shown.get(i);
            String price = MarketBoardPlusBrowseScreen.priceText(e.price());
            drawListing(g, LIST_TOP + i * ROW_H, e.stack(), price, daysLeft(e.createdAtMs(), MarketBoardPlusState.SELL_EXPIRE_MS, now));
        }
    }

    @Override
    protected int signature() {
        // Feeds in the id, price and stack count of each listing; a change in a listing's creation
        // time alone is not part of it.
        return signatureOf(ClientMarketBoardPlusData.getMyListings(), e -> new Object[] {e.id(), e.price(), e.stack().getCount()});
    }
}
