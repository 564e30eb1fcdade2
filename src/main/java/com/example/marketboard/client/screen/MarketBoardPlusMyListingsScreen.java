package com.example.marketboard.client.screen;

import com.example.marketboard.client.net.ClientMarketBoardPlusData;
import com.example.marketboard.client.net.MarketBoardPlusClientNetworking;
import com.example.marketboard.hv.MarketBoardPlusState;

import java.util.List;
import java.util.Objects;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Plus board: the player's own listings, each with Remove and a way to edit its price.
 */
public class MarketBoardPlusMyListingsScreen extends Screen implements IMarketBoardScreen {
    private static final int ROW_H = 22;
    private static final int LIST_TOP = 74;
    private static final long DAY_MS = 24L * 60L * 60L * 1000L;
    private static final int WHITE = 0xFFFFFFFF, GRAY = 0xFFA0A0A0, GOLD = 0xFFFFD060, GREEN = 0xFF55FF55, RED = 0xFFFF5555;

    private List<ClientMarketBoardPlusData.MyListingEntry> shown = List.of();
    private int page = 0;
    private int pages = 1;
    private int signature;

    public MarketBoardPlusMyListingsScreen() {
        super(Component.literal("Market Board Plus - My listings"));
    }

    @Override
    protected void init() {
        List<ClientMarketBoardPlusData.MyListingEntry> all = ClientMarketBoardPlusData.getMyListings();
        signature = signature(all);
        int perPage = Math.max(1, (this.height - LIST_TOP - 28) / ROW_H);
        pages = Math.max(1, (all.size() + perPage - 1) / perPage);
        page = Math.min(page, pages - 1);
        shown = all.subList(page * perPage, Math.min(all.size(), (page + 1) * perPage));

        button("Back", 10, 49, 50, b -> this.minecraft.setScreen(new MarketBoardPlusManageScreen()));
        for (int i = 0; i < shown.size(); i++) {
            ClientMarketBoardPlusData.MyListingEntry e = shown.get(i);
            int y = LIST_TOP + i * ROW_H;
            button("Remove", this.width - 150, y, 55, b -> MarketBoardPlusClientNetworking.remove(e.id()));
            button("Edit price", this.width - 90, y, 80, b -> this.minecraft.setScreen(new MarketBoardPlusEditPriceScreen(e)));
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

        if (shown.isEmpty()) g.drawString(this.font, "No listings.", 10, LIST_TOP + 6, GRAY);
        long now = System.currentTimeMillis();
        for (int i = 0; i < shown.size(); i++) {
            ClientMarketBoardPlusData.MyListingEntry e = shown.get(i);
            int y = LIST_TOP + i * ROW_H;
            String price = MarketBoardPlusBrowseScreen.priceText(e.price());
            // Rounded up, so a listing posted just now shows all 15 days.
            long days = Math.max(0L, (e.createdAtMs() + MarketBoardPlusState.SELL_EXPIRE_MS - now + DAY_MS - 1) / DAY_MS);
            g.renderItem(e.stack(), 10, y + 2);
            g.drawString(this.font, e.stack().getCount() + " x " + e.stack().getHoverName().getString(), 30, y + 1, WHITE);
            g.drawString(this.font, price, 30, y + 11, GOLD);
            g.drawString(this.font, days + (days == 1 ? " day left" : " days left"), 30 + this.font.width(price) + 8, y + 11, GRAY);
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
        if (this.minecraft != null && signature(ClientMarketBoardPlusData.getMyListings()) != signature) rebuildWidgets();
    }

    private static int signature(List<ClientMarketBoardPlusData.MyListingEntry> list) {
        int h = list.size();
        for (ClientMarketBoardPlusData.MyListingEntry e : list) {
            h = 31 * h + Objects.hash(e.id(), e.price(), e.stack().getCount());
        }
        return h;
    }

    private Button button(String label, int x, int y, int w, Button.OnPress onPress) {
        return addRenderableWidget(Button.builder(Component.literal(label), onPress).bounds(x, y, w, 20).build());
    }
}
