package com.example.marketboard.client.screen;

import com.example.marketboard.client.net.ClientMarketBoardPlusData;
import com.example.marketboard.client.net.MarketBoardPlusClientNetworking;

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
 * Plus board hub: a balance per currency with its own withdraw field, and the way to the seller
 * screens (my listings, sell) and back to browsing.
 */
public class MarketBoardPlusManageScreen extends Screen implements IMarketBoardScreen {
    private static final int ROW_H = 22;
    private static final int LIST_TOP = 74;
    private static final int WHITE = 0xFFFFFFFF, GRAY = 0xFFA0A0A0, GREEN = 0xFF55FF55, RED = 0xFFFF5555;

    private final Map<String, String> typed = new HashMap<>();
    private final Map<String, EditBox> boxes = new LinkedHashMap<>();
    private List<String> shown = List.of();
    private int page = 0;
    private int pages = 1;
    private int signature;

    public MarketBoardPlusManageScreen() {
        super(Component.literal("Market Board Plus - Manage"));
    }

    @Override
    protected void init() {
        keepTyped();
        // Allowed currencies first, then any other currency that still holds a balance.
        List<String> all = ClientMarketBoardPlusData.getWithdrawCurrencies();
        signature = all.hashCode();
        int perPage = Math.max(1, (this.height - LIST_TOP - 28) / ROW_H);
        pages = Math.max(1, (all.size() + perPage - 1) / perPage);
        page = Math.min(page, pages - 1);
        shown = all.subList(page * perPage, Math.min(all.size(), (page + 1) * perPage));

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
        if (pages > 1) {
            button("<", 10, this.height - 24, 20, b -> turn(-1));
            button(">", this.width - 30, this.height - 24, 20, b -> turn(1));
        }
    }

    @Override
    public void tick() {
        super.tick();
        refreshIfChanged();
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        refreshIfChanged();
        super.render(g, mouseX, mouseY, partialTick);
        g.drawCenteredString(this.font, this.getTitle(), this.width / 2, 8, WHITE);
        String status = ClientMarketBoardPlusData.getLastStatus();
        if (!status.isEmpty()) g.drawString(this.font, status, 10, 34, ClientMarketBoardPlusData.getLastOk() ? GREEN : RED);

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
        if (pages > 1) g.drawCenteredString(this.font, "Page " + (page + 1) + "/" + pages, this.width / 2, this.height - 18, WHITE);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    private void turn(int delta) {
        page = Math.max(0, Math.min(pages - 1, page + delta));
        rebuildWidgets();
    }

    private void refreshIfChanged() {
        if (this.minecraft != null && ClientMarketBoardPlusData.getWithdrawCurrencies().hashCode() != signature) rebuildWidgets();
    }

    private void keepTyped() {
        for (Map.Entry<String, EditBox> e : boxes.entrySet()) typed.put(e.getKey(), e.getValue().getValue());
        boxes.clear();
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
