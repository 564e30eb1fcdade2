package com.example.marketboard.client.screen;

import com.example.marketboard.client.net.ClientMarketBoardPlusData;
import com.example.marketboard.client.net.MarketBoardPlusClientNetworking;
import com.example.marketboard.net.MBPlusNetTypes;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Plus board: new price parts for one of the player's listings, filled in with its current price.
 */
public class MarketBoardPlusEditPriceScreen extends Screen implements IMarketBoardScreen {
    private static final int WHITE = 0xFFFFFFFF, GOLD = 0xFFFFD060, GREEN = 0xFF55FF55, RED = 0xFFFF5555;

    private final ClientMarketBoardPlusData.MyListingEntry entry;
    private final MarketBoardPlusSellScreen.PriceParts parts = new MarketBoardPlusSellScreen.PriceParts();
    private final Map<String, String> typed = new HashMap<>();
    private final Map<String, EditBox> boxes = new LinkedHashMap<>();

    public MarketBoardPlusEditPriceScreen(ClientMarketBoardPlusData.MyListingEntry entry) {
        super(Component.literal("Market Board Plus - Edit price"));
        this.entry = entry;
        // Start from the listing's own parts; the rest stay "none".
        List<MBPlusNetTypes.PricePart> price = entry.price() == null ? List.of() : entry.price();
        for (int i = 0; i < Math.min(3, price.size()); i++) {
            parts.currency[i] = price.get(i).currencyId();
            typed.put("amt" + i, String.valueOf(price.get(i).amount()));
        }
        parts.touched = true;
    }

    @Override
    protected void init() {
        for (Map.Entry<String, EditBox> e : boxes.entrySet()) typed.put(e.getKey(), e.getValue().getValue());
        boxes.clear();
        // Fields in console order: the amount of parts 1 to 3.
        EditBox[] amounts = parts.addRows(this::box, this::button, 74);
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
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        g.drawCenteredString(this.font, this.getTitle(), this.width / 2, 8, WHITE);
        String status = ClientMarketBoardPlusData.getLastStatus();
        if (!status.isEmpty()) g.drawString(this.font, status, 10, 34, ClientMarketBoardPlusData.getLastOk() ? GREEN : RED);
        // The current price comes from the latest my-listings reply, so a saved edit shows at once.
        ClientMarketBoardPlusData.MyListingEntry now = entry;
        for (ClientMarketBoardPlusData.MyListingEntry e : ClientMarketBoardPlusData.getMyListings()) {
            if (e.id().equals(entry.id())) now = e;
        }
        g.renderItem(now.stack(), 10, 46);
        g.drawString(this.font, now.stack().getCount() + " x " + now.stack().getHoverName().getString(), 30, 46, WHITE);
        g.drawString(this.font, "Current price: " + MarketBoardPlusBrowseScreen.priceText(now.price()), 30, 56, GOLD);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    private EditBox box(String key, int x, int y, int w, String hint) {
        EditBox b = new EditBox(this.font, x, y, w, 18, Component.literal(hint));
        b.setMaxLength(16);
        b.setHint(Component.literal(hint));
        b.setValue(typed.getOrDefault(key, ""));
        boxes.put(key, b);
        return addRenderableWidget(b);
    }

    private Button button(String label, int x, int y, int w, Button.OnPress onPress) {
        return addRenderableWidget(Button.builder(Component.literal(label), onPress).bounds(x, y, w, 20).build());
    }
}
