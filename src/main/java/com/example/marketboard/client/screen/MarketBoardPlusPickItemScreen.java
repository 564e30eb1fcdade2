package com.example.marketboard.client.screen;

import com.example.marketboard.client.net.ClientMarketBoardPlusData;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Plus board, first step of selling: one button per filled main inventory slot (0-35, hotbar
 * included). Choosing one opens the sell screen for that slot.
 */
public class MarketBoardPlusPickItemScreen extends Screen implements IMarketBoardScreen {
    private static final int ROW_H = 22;
    private static final int LIST_TOP = 74;
    private static final int COL_W = 160;
    private static final int WHITE = 0xFFFFFFFF, GRAY = 0xFFA0A0A0, GREEN = 0xFF55FF55, RED = 0xFFFF5555;

    private final List<Integer> shown = new ArrayList<>();
    private int cols = 1;
    private int page = 0;
    private int pages = 1;
    private int signature;

    public MarketBoardPlusPickItemScreen() {
        super(Component.literal("Market Board Plus - Pick item"));
    }

    @Override
    protected void init() {
        List<Integer> filled = new ArrayList<>();
        for (int slot = 0; slot < 36; slot++) {
            if (!stack(slot).isEmpty()) filled.add(slot);
        }
        signature = signature();
        // Buttons are laid out in columns, then rows, then pages.
        cols = Math.max(1, (this.width - 20) / COL_W);
        int perPage = cols * Math.max(1, (this.height - LIST_TOP - 28) / ROW_H);
        pages = Math.max(1, (filled.size() + perPage - 1) / perPage);
        page = Math.min(page, pages - 1);
        shown.clear();
        shown.addAll(filled.subList(page * perPage, Math.min(filled.size(), (page + 1) * perPage)));

        button("Back", 10, 49, 50, b -> this.minecraft.setScreen(new MarketBoardPlusManageScreen()));
        for (int k = 0; k < shown.size(); k++) {
            int slot = shown.get(k);
            ItemStack st = stack(slot);
            // e.g. "8 Bread (slot 3)"
            String label = st.getCount() + " " + st.getHoverName().getString() + " (slot " + slot + ")";
            button(label, x(k) + 18, y(k), COL_W - 24, b -> this.minecraft.setScreen(new MarketBoardPlusSellScreen(slot)));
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
        g.drawString(this.font, "Choose the item to sell.", 10, 22, WHITE);
        String status = ClientMarketBoardPlusData.getLastStatus();
        if (!status.isEmpty()) g.drawString(this.font, status, 10, 34, ClientMarketBoardPlusData.getLastOk() ? GREEN : RED);

        if (shown.isEmpty()) g.drawString(this.font, "Your inventory is empty.", 10, LIST_TOP + 6, GRAY);
        for (int k = 0; k < shown.size(); k++) {
            g.renderItem(stack(shown.get(k)), x(k), y(k) + 2);
        }
        if (pages > 1) g.drawCenteredString(this.font, "Page " + (page + 1) + "/" + pages, this.width / 2, this.height - 18, WHITE);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    private int x(int k) {
        return 10 + (k % cols) * COL_W;
    }

    private int y(int k) {
        return LIST_TOP + (k / cols) * ROW_H;
    }

    private static ItemStack stack(int slot) {
        Player player = Minecraft.getInstance().player;
        return player == null ? ItemStack.EMPTY : player.getInventory().getItem(slot);
    }

    private void turn(int delta) {
        page = Math.max(0, Math.min(pages - 1, page + delta));
        rebuildWidgets();
    }

    private void refreshIfChanged() {
        if (this.minecraft != null && signature() != signature) rebuildWidgets();
    }

    /**
     * Item and count of every main slot; a sale or a pickup changes it.
     */
    private static int signature() {
        int h = 1;
        for (int slot = 0; slot < 36; slot++) {
            ItemStack st = stack(slot);
            h = 31 * h + (st.isEmpty() ? 0 : st.getItem().hashCode() * 65 + st.getCount());
        }
        return h;
    }

    private Button button(String label, int x, int y, int w, Button.OnPress onPress) {
        return addRenderableWidget(Button.builder(Component.literal(label), onPress).bounds(x, y, w, 20).build());
    }
}
