package com.example.marketboard.client.screen;

import com.example.marketboard.client.net.ClientMarketBoardData;
import com.example.marketboard.client.net.MarketBoardClientNetworking;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Base board: every listing with its price in the board currency, a search box and a Buy button
 * per row. Text is read from ClientMarketBoardData each frame; the rows are rebuilt when the
 * listings change.
 */
public class MarketBoardBrowseScreen extends Screen implements IMarketBoardScreen {
    private static final int ROW_H = 22;
    private static final int LIST_TOP = 74;
    private static final int WHITE = 0xFFFFFFFF, GRAY = 0xFFA0A0A0, GOLD = 0xFFFFD060, GREEN = 0xFF55FF55, RED = 0xFFFF5555;

    // What the user typed, kept across rebuilds; keyed per field.
    private final Map<String, String> typed = new HashMap<>();
    private final Map<String, EditBox> boxes = new LinkedHashMap<>();
    private List<ClientMarketBoardData.ListingEntry> shown = List.of();
    private int page = 0;
    private int pages = 1;
    private int signature;

    public MarketBoardBrowseScreen() {
        super(Component.literal("Market Board"));
    }

    @Override
    protected void init() {
        keepTyped();
        List<ClientMarketBoardData.ListingEntry> all = ClientMarketBoardData.getListings();
        signature = signature(all);
        // As many rows as fit between the header and the paging bar.
        int perPage = Math.max(1, (this.height - LIST_TOP - 28) / ROW_H);
        pages = Math.max(1, (all.size() + perPage - 1) / perPage);
        page = Math.min(page, pages - 1);
        shown = all.subList(page * perPage, Math.min(all.size(), (page + 1) * perPage));

        EditBox search = box("search", 10, 50, 150, "Search...");
        button("Search", 165, 49, 50, b -> {
            page = 0;
            MarketBoardClientNetworking.requestList(search.getValue());
        });
        button("Manage", this.width - 70, 49, 60, b -> {
            MarketBoardClientNetworking.requestMyListings();
            this.minecraft.setScreen(new MarketBoardManageScreen());
        });

        for (int i = 0; i < shown.size(); i++) {
            UUID id = shown.get(i).id();
            button("Buy", this.width - 60, LIST_TOP + i * ROW_H, 50, b -> MarketBoardClientNetworking.buy(id));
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
        // Replies may land between ticks, so the rows are checked again before drawing.
        refreshIfChanged();
        super.render(g, mouseX, mouseY, partialTick);
        String currency = ClientMarketBoardData.getCurrencyDisplayName();
        g.drawCenteredString(this.font, this.getTitle(), this.width / 2, 8, WHITE);
        g.drawString(this.font, "Balance: " + ClientMarketBoardData.getBalance() + " " + currency, 10, 22, WHITE);
        String status = ClientMarketBoardData.getLastStatus();
        if (!status.isEmpty()) g.drawString(this.font, status, 10, 34, ClientMarketBoardData.getLastOk() ? GREEN : RED);

        if (shown.isEmpty()) g.drawString(this.font, "No listings.", 10, LIST_TOP + 6, GRAY);
        for (int i = 0; i < shown.size(); i++) {
            ClientMarketBoardData.ListingEntry e = shown.get(i);
            int y = LIST_TOP + i * ROW_H;
            String price = e.price() + " " + currency;
            g.renderItem(e.stack(), 10, y + 2);
            g.drawString(this.font, e.stack().getCount() + " x " + e.stack().getHoverName().getString(), 30, y + 1, WHITE);
            g.drawString(this.font, price, 30, y + 11, GOLD);
            g.drawString(this.font, "by " + e.sellerName(), 30 + this.font.width(price) + 8, y + 11, GRAY);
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
        if (this.minecraft != null && signature(ClientMarketBoardData.getListings()) != signature) rebuildWidgets();
    }

    /**
     * Cheap fingerprint of what the rows show; a sale, a new listing or a reprice changes it.
     */
    private static int signature(List<ClientMarketBoardData.ListingEntry> list) {
        int h = list.size();
        for (ClientMarketBoardData.ListingEntry e : list) {
            h = 31 * h + Objects.hash(e.id(), e.price(), e.stack().getCount(), e.sellerName());
        }
        return h;
    }

    private void keepTyped() {
        for (Map.Entry<String, EditBox> e : boxes.entrySet()) typed.put(e.getKey(), e.getValue().getValue());
        boxes.clear();
    }

    private EditBox box(String key, int x, int y, int w, String hint) {
        EditBox b = new EditBox(this.font, x, y, w, 18, Component.literal(hint));
        b.setMaxLength(64);
        b.setHint(Component.literal(hint));
        b.setValue(typed.getOrDefault(key, ""));
        boxes.put(key, b);
        return addRenderableWidget(b);
    }

    private Button button(String label, int x, int y, int w, Button.OnPress onPress) {
        return addRenderableWidget(Button.builder(Component.literal(label), onPress).bounds(x, y, w, 20).build());
    }
}
