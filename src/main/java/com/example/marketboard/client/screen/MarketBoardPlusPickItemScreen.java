package com.example.marketboard.client.screen;

import com.example.marketboard.client.net.ClientMarketBoardPlusData;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

/**
 * Plus board, first step of selling: one button per filled main inventory slot (0-35, hotbar
 * included). Choosing one opens the sell screen for that slot.
 */
public class MarketBoardPlusPickItemScreen extends BoardScreen {
    private static final int LIST_TOP = 74;
    private static final int COL_W = 160;

    private List<Integer> shown = List.of();
    private int cols = 1;

    public MarketBoardPlusPickItemScreen() {
        super("Market Board Plus - Pick item");
    }

    @Override
    protected void addWidgets() {
        List<Integer> filled = new ArrayList<>();
        for (int slot = 0; slot < Inventory.INVENTORY_SIZE; slot++) {
            if (!slotStack(slot).isEmpty()) filled.add(slot);
        }
        // Buttons are laid out in columns, then rows, then pages.
        cols = Math.max(1, (this.width - 20) / COL_W);
        shown = pageOf(filled, cols * rowsFit(LIST_TOP));

        button("Back", 10, 49, 50, b -> this.minecraft.setScreen(new MarketBoardPlusManageScreen()));
        for (int k = 0; k < shown.size(); k++) {
            int slot = shown.get(k);
            ItemStack st = slotStack(slot);
            // e.g. "8 Bread (slot 3)"
            String label = st.getCount() + " " + st.getHoverName().getString() + " (slot " + slot + ")";
            button(label, x(k) + 18, y(k), COL_W - 24, b -> this.minecraft.setScreen(new MarketBoardPlusSellScreen(slot)));
        }
    }

    @Override
    protected void drawText(GuiGraphics g) {
        g.drawString(this.font, "Choose the item to sell.", 10, 22, WHITE);
        drawStatus(g, ClientMarketBoardPlusData.getLastStatus(), ClientMarketBoardPlusData.getLastOk());

        if (shown.isEmpty()) g.drawString(this.font, "Your inventory is empty.", 10, LIST_TOP + 6, GRAY);
        for (int k = 0; k < shown.size(); k++) {
            g.renderItem(slotStack(shown.get(k)), x(k), y(k) + 2);
        }
    }

    /**
     * Item and count of every main slot; a sale or a pickup changes it.
     */
    @Override
    protected int signature() {
        int h = 1;
        for (int slot = 0; slot < Inventory.INVENTORY_SIZE; slot++) {
            ItemStack st = slotStack(slot);
            h = 31 * h + (st.isEmpty() ? 0 : st.getItem().hashCode() * 65 + st.getCount());
        }
        return h;
    }

    private int x(int k) {
        return 10 + (k % cols) * COL_W;
    }

    private int y(int k) {
        return LIST_TOP + (k / cols) * ROW_H;
    }
}
