package com.example.marketboard.client.screen;

import com.example.marketboard.client.net.ClientMarketBoardPlusData;
import com.example.marketboard.client.net.MarketBoardPlusClientNetworking;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;

/**
 * Plus board hub: a balance per currency with its own withdraw field, and the way to the seller
 * screens (my listings, sell) and back to browsing.
 */
public class MarketBoardPlusManageScreen extends BoardScreen {
    private static final int LIST_TOP = 74;

    private List<String> shown = List.of();

    public MarketBoardPlusManageScreen() {
        super("Market Board Plus - Manage");
    }

    @Override
    protected void addWidgets() {
        // Allowed currencies first, then any other currency that still holds a balance.
        shown = pageOf(ClientMarketBoardPlusData.getWithdrawCurrencies(), rowsFit(LIST_TOP));

        button("My listings", 10, 49, 70, b -> {
            MarketBoardPlusClientNetworking.requestMyListings();
            this.minecraft.setScreen(new MarketBoardPlusMyListingsScreen());
        });
        button("Sell", 85, 49, 50, b -> this.minecraft.setScreen(new MarketBoardPlusPickItemScreen()));
        button("Browse", 140, 49, 60, b -> {
            MarketBoardPlusClientNetworking.requestList("");
            this.minecraft.setScreen(new MarketBoardPlusBrowseScreen());
        });

        // One amount field per currency row, top to bottom. The button names its currency so
        // each row can be told apart.
        for (int i = 0; i < shown.size(); i++) {
            String id = shown.get(i);
            int y = LIST_TOP + i * ROW_H;
            EditBox amount = box("amount:" + id, this.width - 175, y + 1, 60, "Amount");
            button("Withdraw " + ClientMarketBoardPlusData.getCurrencyDisplayName(id), this.width - 110, y, 100, b -> {
                try {
                    MarketBoardPlusClientNetworking.withdraw(id, Integer.parseInt(amount.getValue().trim()));
                } catch (NumberFormatException e) {
                    ClientMarketBoardPlusData.setLastStatus(false, "Amount is not a number.");
                }
            });
        }
    }

    @Override
    protected void drawText(GuiGraphics g) {
        drawStatus(g, ClientMarketBoardPlusData.getLastStatus(), ClientMarketBoardPlusData.getLastOk());

        g.drawString(this.font, "Balances", 10, LIST_TOP - 12, WHITE);
        if (shown.isEmpty()) g.drawString(this.font, "No currencies.", 10, LIST_TOP + 6, GRAY);
        for (int i = 0; i < shown.size(); i++) {
            String id = shown.get(i);
            int y = LIST_TOP + i * ROW_H;
            // Balances are read live; only a change in the set of currencies rebuilds the rows.
            g.renderItem(ClientMarketBoardPlusData.getCurrencyStack(id), 10, y + 2);
            g.drawString(this.font, "Balance: " + ClientMarketBoardPlusData.getBalance(id) + " "
                    + ClientMarketBoardPlusData.getCurrencyDisplayName(id), 30, y + 6, WHITE);
        }
    }

    @Override
    protected int signature() {
        return ClientMarketBoardPlusData.getWithdrawCurrencies().hashCode();
    }
}
