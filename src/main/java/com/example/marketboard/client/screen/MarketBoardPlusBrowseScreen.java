package com.example.marketboard.client.screen;

import com.example.marketboard.client.net.ClientMarketBoardPlusData;
import com.example.marketboard.client.net.MarketBoardPlusClientNetworking;
import com.example.marketboard.net.MBPlusNetTypes;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;

/**
 * Plus board: every listing with its multi-currency price, a search box and a Buy button per
 * row. Text is read from ClientMarketBoardPlusData each frame; the rows are rebuilt when the
 * listings change.
 */
public class MarketBoardPlusBrowseScreen extends BoardScreen {
    private static final int LIST_TOP = 74;

    private List<ClientMarketBoardPlusData.ListingEntry> shown = List.of();

    public MarketBoardPlusBrowseScreen() {
        super("Market Board Plus");
    }

    /**
     * Price parts joined with " + ", e.g. "5 Diamond + 2 Emerald"; shared by the Plus screens.
     */
    static String priceText(List<MBPlusNetTypes.PricePart> price) {
        if (price == null || price.isEmpty()) return "no price";
        StringBuilder sb = new StringBuilder();
        for (MBPlusNetTypes.PricePart p : price) {
            if (sb.length() > 0) sb.append(" + ");
            sb.append(p.amount()).append(' ').append(ClientMarketBoardPlusData.getCurrencyDisplayName(p.currencyId()));
        }
        return sb.toString();
    }

    @Override
    protected void addWidgets() {
        shown = pageOf(ClientMarketBoardPlusData.getListings(), rowsFit(LIST_TOP));

        addSearch(MarketBoardPlusClientNetworking::requestList);
        button("Manage", this.width - 70, 49, 60, b -> {
            MarketBoardPlusClientNetworking.requestBalance();
            this.minecraft.setScreen(new MarketBoardPlusManageScreen());
        });

        for (int i = 0; i < shown.size(); i++) {
            UUID id = shown.get(i).id();
            button("Buy", this.width - 60, LIST_TOP + i * ROW_H, 50, b -> MarketBoardPlusClientNetworking.buy(id));
        }
    }

    @Override
    protected void drawText(GuiGraphics g) {
        // One entry per currency the player can pay with or still holds, e.g. "5 Diamond, 3 Emerald".
        StringBuilder bal = new StringBuilder();
        for (String id : ClientMarketBoardPlusData.getWithdrawCurrencies()) {
            if (bal.length() > 0) bal.append(", ");
            bal.append(ClientMarketBoardPlusData.getBalance(id)).append(' ').append(ClientMarketBoardPlusData.getCurrencyDisplayName(id));
        }
        g.drawString(this.font, "Balance: " + (bal.length() == 0 ? "0" : bal.toString()), 10, 22, WHITE);
        drawStatus(g, ClientMarketBoardPlusData.getLastStatus(), ClientMarketBoardPlusData.getLastOk());

        if (shown.isEmpty()) g.drawString(this.font, "No listings.", 10, LIST_TOP + 6, GRAY);
        for (int i = 0; i < shown.size(); i++) {
            ClientMarketBoardPlusData.ListingEntry e = shown.get(i);
            drawListing(g, LIST_TOP + i * ROW_H, e.stack(), priceText(e.price()), "by " + e.sellerName());
        }
    }

    @Override
    protected int signature() {
        return signatureOf(ClientMarketBoardPlusData.getListings(), e -> new Object[] {e.id(), e.price(), e.stack().getCount(), e.sellerName()});
    }
}
