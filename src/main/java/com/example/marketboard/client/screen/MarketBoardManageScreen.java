package com.example.marketboard.client.screen;

import com.example.marketboard.client.net.ClientMarketBoardData;
import com.example.marketboard.client.net.MarketBoardClientNetworking;
import com.example.marketboard.hv.MarketBoardState;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Base board, seller side: post a listing from an inventory slot, withdraw the balance as
 * currency items, and remove or reprice the player's own listings.
 */
public class MarketBoardManageScreen extends Screen implements IMarketBoardScreen {
    private static final int ROW_H = 22;
    private static final int LIST_TOP = 126;
    private static final long DAY_MS = 24L * 60L * 60L * 1000L;
    private static final int WHITE = 0xFFFFFFFF, GRAY = 0xFFA0A0A0, GOLD = 0xFFFFD060, GREEN = 0xFF55FF55, RED = 0xFFFF5555;

    private final Map<String, String> typed = new HashMap<>();
    private final Map<String, EditBox> boxes = new LinkedHashMap<>();
    private List<ClientMarketBoardData.MyListingEntry> shown = List.of();
    private EditBox slotBox;
    private int page = 0;
    private int pages = 1;
    private int signature;

    public MarketBoardManageScreen() {
        super(Component.literal("Market Board - Manage"));
    }

    @Override
    protected void init() {
        keepTyped();
        List<ClientMarketBoardData.MyListingEntry> all = ClientMarketBoardData.getMyListings();
        signature = signature(all);
        int perPage = Math.max(1, (this.height - LIST_TOP - 28) / ROW_H);
        pages = Math.max(1, (all.size() + perPage - 1) / perPage);
        page = Math.min(page, pages - 1);
        shown = all.subList(page * perPage, Math.min(all.size(), (page + 1) * perPage));

        // Fixed fields first, in the order the console numbers them: slot, quantity, price, amount.
        slotBox = box("slot", 10, 50, 40, "Slot");
        EditBox qtyBox = box("qty", 55, 50, 40, "Qty");
        EditBox priceBox = box("price", 100, 50, 60, "Price");
        button("Sell", 165, 49, 50, b -> {
            Integer slot = parse(slotBox, "Slot");
            Integer qty = slot == null ? null : parse(qtyBox, "Quantity");
            Integer price = qty == null ? null : parse(priceBox, "Price");
            if (price != null) MarketBoardClientNetworking.sell(slot, qty, price);
        });
        EditBox amountBox = box("amount", 10, 88, 60, "Amount");
        button("Withdraw", 75, 87, 60, b -> {
            Integer amount = parse(amountBox, "Amount");
            if (amount != null) MarketBoardClientNetworking.withdraw(amount);
        });
        button("Browse", this.width - 70, 87, 60, b -> {
            MarketBoardClientNetworking.requestList("");
            this.minecraft.setScreen(new MarketBoardBrowseScreen());
        });

        // Then one price field per listing row, top to bottom.
        for (int i = 0; i < shown.size(); i++) {
            UUID id = shown.get(i).id();
            int y = LIST_TOP + i * ROW_H;
            button("Remove", this.width - 175, y, 55, b -> MarketBoardClientNetworking.remove(id));
            EditBox newPrice = box("price:" + id, this.width - 115, y + 1, 50, "Price");
            button("Reprice", this.width - 60, y, 50, b -> {
                Integer price = parse(newPrice, "Price");
                if (price != null) MarketBoardClientNetworking.reprice(id, price);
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
        String currency = ClientMarketBoardData.getCurrencyDisplayName();
        g.drawCenteredString(this.font, this.getTitle(), this.width / 2, 8, WHITE);
        g.drawString(this.font, "Balance: " + ClientMarketBoardData.getBalance() + " " + currency, 10, 22, WHITE);
        String status = ClientMarketBoardData.getLastStatus();
        if (!status.isEmpty()) g.drawString(this.font, status, 10, 34, ClientMarketBoardData.getLastOk() ? GREEN : RED);

        // The slot being offered, read live from the inventory.
        ItemStack stack = slotStack();
        String slotText = slotBox.getValue().trim();
        if (!stack.isEmpty()) {
            g.renderItem(stack, 10, 68);
            g.drawString(this.font, "Slot " + slotText + ": " + stack.getCount() + " x " + stack.getHoverName().getString(), 30, 72, WHITE);
        } else {
            g.drawString(this.font, slotText.isEmpty() ? "Choose a slot (0-35) to sell from." : "Slot " + slotText + ": empty", 10, 72, GRAY);
        }

        g.drawString(this.font, "My listings", 10, LIST_TOP - 12, WHITE);
        if (shown.isEmpty()) g.drawString(this.font, "No listings.", 10, LIST_TOP + 6, GRAY);
        long now = System.currentTimeMillis();
        for (int i = 0; i < shown.size(); i++) {
            ClientMarketBoardData.MyListingEntry e = shown.get(i);
            int y = LIST_TOP + i * ROW_H;
            String price = e.price() + " " + currency;
            // Rounded up, so a listing posted just now shows all 15 days.
            long days = Math.max(0L, (e.createdAtMs() + MarketBoardState.SELL_EXPIRE_MS - now + DAY_MS - 1) / DAY_MS);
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

    private ItemStack slotStack() {
        Player player = Minecraft.getInstance().player;
        int slot;
        try {
            slot = Integer.parseInt(slotBox.getValue().trim());
        } catch (NumberFormatException ignored) {
            slot = -1;
        }
        return player == null || slot < 0 || slot >= 36 ? ItemStack.EMPTY : player.getInventory().getItem(slot);
    }

    // Not a whole number in int range: the status says so and null tells the caller to send nothing.
    private static Integer parse(EditBox box, String what) {
        try {
            return Integer.parseInt(box.getValue().trim());
        } catch (NumberFormatException e) {
            ClientMarketBoardData.setLastStatus(false, what + " is not a number.");
            return null;
        }
    }

    private void turn(int delta) {
        page = Math.max(0, Math.min(pages - 1, page + delta));
        rebuildWidgets();
    }

    private void refreshIfChanged() {
        if (this.minecraft != null && signature(ClientMarketBoardData.getMyListings()) != signature) rebuildWidgets();
    }

    private static int signature(List<ClientMarketBoardData.MyListingEntry> list) {
        int h = list.size();
        for (ClientMarketBoardData.MyListingEntry e : list) {
            h = 31 * h + Objects.hash(e.id(), e.price(), e.stack().getCount());
        }
        return h;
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
