package com.example.marketboard.client.screen;

import com.example.marketboard.client.net.ClientMarketBoardPlusData;
import com.example.marketboard.client.net.MarketBoardPlusClientNetworking;
import com.example.marketboard.net.MBPlusNetTypes;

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
 * Plus board: every listing with its multi-currency price, a search box and a Buy button per
 * row. Text is read from ClientMarketBoardPlusData each frame; the rows are rebuilt when the
 * listings change.
 */
public class MarketBoardPlusBrowseScreen extends Screen implements IMarketBoardScreen {
    private static final int ROW_H = 22;
    private static final int LIST_TOP = 74;
    private static final int WHITE = 0xFFFFFFFF, GRAY = 0xFFA0A0A0, GOLD = 0xFFFFD060, GREEN = 0xFF55FF55, RED = 0xFFFF5555;

    private final Map<String, String> typed = new HashMap<>();
    private final Map<String, EditBox> boxes = new LinkedHashMap<>();
    private List<ClientMarketBoardPlusData.ListingEntry> shown = List.of();
    private int page = 0;
    private int pages = 1;
    private int signature;

    public MarketBoardPlusBrowseScreen() {
        super(Component.literal("Market Board Plus"));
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
    protected void init() {
        keepTyped();
        List<ClientMarketBoardPlusData.ListingEntry> all = ClientMarketBoardPlusData.getListings();
        signature = signature(all);
        int perPage = Math.max(1, (this.height - LIST_TOP - 28) / ROW_H);
        pages = Math.max(1, (all.size() + perPage - 1) / perPage);
        page = Math.min(page, pages - 1);
        shown = all.subList(page * perPage, Math.min(all.size(), (page + 1) * perPage));

        EditBox search = box("search", 10, 50, 150, "Search...");
        button("Search", 165, 49, 50, b -> {
            page = 0;
            MarketBoardPlusClientNetworking.requestList(search.getValue());
        });
        button("Manage", this.width - 70, 49, 60, b -> {
            MarketBoardPlusClientNetworking.requestBalance();
            this.minecraft.setScreen(new MarketBoardPlusManageScreen());
        });

        for (int i = 0; i < shown.size(); i++) {
            UUID id = shown.get(i).id();
            button("Buy", this.width - 60, LIST_TOP + i * ROW_H, 50, b -> MarketBoardPlusClientNetworking.buy(id));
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
        // One entry per currency the player can pay with or still holds, e.g. "5 Diamond, 3 Emerald".
        StringBuilder bal = new StringBuilder();
        for (String id : ClientMarketBoardPlusData.getWithdrawCurrencies()) {
            if (bal.length() > 0) bal.append(", ");
            bal.append(ClientMarketBoardPlusData.getBalance(id)).append(' ').append(ClientMarketBoardPlusData.getCurrencyDisplayName(id));
        }
        g.drawString(this.font, "Balance: " + (bal.length() == 0 ? "0" : bal.toString()), 10, 22, WHITE);
        String status = ClientMarketBoardPlusData.getLastStatus();
        if (!status.isEmpty()) g.drawString(this.font, status, 10, 34, ClientMarketBoardPlusData.getLastOk() ? GREEN : RED);

        if (shown.isEmpty()) g.drawString(this.font, "No listings.", 10, LIST_TOP + 6, GRAY);
        for (int i = 0; i < shown.size(); i++) {
            ClientMarketBoardPlusData.ListingEntry e = shown.get(i);
            int y = LIST_TOP + i * ROW_H;
            String price = priceText(e.price());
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
        if (this.minecraft != null && signature(ClientMarketBoardPlusData.getListings()) != signature) rebuildWidgets();
    }

    private static int signature(List<ClientMarketBoardPlusData.ListingEntry> list) {
        int h = list.size();
        for (ClientMarketBoardPlusData.ListingEntry e : list) {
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
