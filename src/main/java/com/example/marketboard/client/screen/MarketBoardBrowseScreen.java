package com.example.marketboard.client.screen;

import com.example.marketboard.client.net.ClientMarketBoardData;
import com.example.marketboard.client.net.MarketBoardClientNetworking;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;

/**
 * Base board: every listing with its price in the board currency, a search box and a Buy button
 * per row. Text is read from ClientMarketBoardData each frame; the rows are rebuilt when the
 * listings change.
 */
public class MarketBoardBrowseScreen extends BoardScreen {
    private static final int LIST_TOP = 74;

    private List<ClientMarketBoardData.ListingEntry> shown = List.of();

    public MarketBoardBrowseScreen() {
        super("Market Board");
    }

    @Override
    protected void addWidgets() {
        shown = pageOf(ClientMarketBoardData.getListings(), rowsFit(LIST_TOP));

        addSearch(MarketBoardClientNetworking::requestList);
        button("Manage", this.width - 70, 49, 60, b -> {
            MarketBoardClientNetworking.requestMyListings();
            this.minecraft.setScreen(new MarketBoardManageScreen());
        });

        for (int i = 0; i < shown.size(); i++) {
            UUID id = shown.get(i).id();
            button("Buy", this.width - 60, LIST_TOP + i * ROW_H, 50, b -> MarketBoardClientNetworking.buy(id));
        }
    }

    @Override
    protected void drawText(GuiGraphics g) {
        String currency = ClientMarketBoardData.getCurrencyDisplayName();
        g.drawString(this.font, "Balance: " + ClientMarketBoardData.getBalance() + " " + currency, 10, 22, WHITE);
        drawStatus(g, ClientMarketBoardData.getLastStatus(), ClientMarketBoardData.getLastOk());

        if (shown.isEmpty()) g.drawString(this.font, "No listings.", 10, LIST_TOP + 6, GRAY);
        for (int i = 0; i < shown.size(); i++) {
            ClientMarketBoardData.ListingEntry e = shown.get(i);
            drawListing(g, LIST_TOP + i * ROW_H, e.stack(), e.price() + " " + currency, "by " + e.sellerName());
        }
    }

    /**
     * A sale, a new listing or a reprice changes it.
     */
    @Override
    protected int signature() {
        return signatureOf(ClientMarketBoardData.getListings(), e -> new Object[] {e.id(), e.price(), e.stack().getCount(), e.sellerName()});
    }
}
