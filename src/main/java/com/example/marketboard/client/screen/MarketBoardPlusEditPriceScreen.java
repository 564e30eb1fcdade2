package com.example.marketboard.client.screen;

import com.example.marketboard.client.net.ClientMarketBoardPlusData;
import com.example.marketboard.client.net.MarketBoardPlusClientNetworking;
import com.example.marketboard.net.MBPlusNetTypes;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;

/**
 * Plus board: new price parts for one of the player's listings, filled in with its current price.
 */
public class MarketBoardPlusEditPriceScreen extends BoardScreen {
    private final ClientMarketBoardPlusData.MyListingEntry entry;
    private final MarketBoardPlusSellScreen.PriceParts parts = new MarketBoardPlusSellScreen.PriceParts();

    public MarketBoardPlusEditPriceScreen(ClientMarketBoardPlusData.MyListingEntry entry) {
        super("Market Board Plus - Edit price");
        this.entry = entry;
        // Start from the listing's own parts; the rest stay "none".
        List<MBPlusNetTypes.PricePart> price = entry.price() == null ? List.of() : entry.price();
        for (int i = 0; i < Math.min(3, price.size()); i++) {
            parts.currency[i] = price.get(i).currencyId();
            prefill("amt" + i, String.valueOf(price.get(i).amount()));
        }
        parts.touched = true;
    }

    @Override
    protected void addWidgets() {
        // Fields in console order: the amount of parts 1 to 3.
        EditBox[] amounts = parts.addRows(this, 74);
        button("Save", 10, 150, 60, b -> {
            List<MBPlusNetTypes.PricePart> price = parts.read(amounts);
            if (price != null) MarketBoardPlusClientNetworking.reprice(entry.id(), price);
        });
        button("Back", 75, 150, 60, b -> {
            MarketBoardPlusClientNetworking.requestMyListings();
            this.minecraft.setScreen(new MarketBoardPlusMyListingsScreen());
        });
    }

    @Override
    protected void drawText(GuiGraphics g) {
        drawStatus(g, ClientMarketBoardPlusData.getLastStatus(), ClientMarketBoardPlusData.getLastOk());
        // The current price comes from the latest my-listings reply, so a saved edit shows at once.
        ClientMarketBoardPlusData.MyListingEntry now = entry;
        for (ClientMarketBoardPlusData.MyListingEntry e : ClientMarketBoardPlusData.getMyListings()) {
            if (e.id().equals(entry.id())) now = e;
        }
        g.renderItem(now.stack(), 10, 46);
        g.drawString(this.font, now.stack().getCount() + " x " + now.stack().getHoverName().getString(), 30, 46, WHITE);
        g.drawString(this.font, "Current price: " + MarketBoardPlusBrowseScreen.priceText(now.price()), 30, 56, GOLD);
    }
}
