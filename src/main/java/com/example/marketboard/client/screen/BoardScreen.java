package com.example.marketboard.client.screen;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * What every board screen shares: typed text kept across rebuilds, the button and field helpers,
 * the rows rebuilt when what they show changes, paging, the title and the status line.
 */
abstract class BoardScreen extends Screen implements IMarketBoardScreen {
    static final int ROW_H = 22;
    static final int WHITE = 0xFFFFFFFF, GRAY = 0xFFA0A0A0, GOLD = 0xFFFFD060, GREEN = 0xFF55FF55, RED = 0xFFFF5555;
    private static final long DAY_MS = 24L * 60L * 60L * 1000L;

    // What the user typed, kept across rebuilds; keyed per field.
    private final Map<String, String> typed = new HashMap<>();
    private final Map<String, EditBox> boxes = new LinkedHashMap<>();
    private int page = 0;
    private int pages = 1;
    private int signature;

    BoardScreen(String title) {
        super(Component.literal(title));
    }

    /**
     * The screen's own widgets; the page buttons follow them.
     */
    protected abstract void addWidgets();

    /**
     * The screen's own text, drawn after the widgets and the title.
     */
    protected abstract void drawText(GuiGraphics g);

    /**
     * Cheap fingerprint of what the rows show; when it changes the screen is rebuilt. A screen
     * without such rows keeps the default and is never rebuilt.
     */
    protected int signature() {
        return 0;
    }

    // Keeps what was typed, takes the rows' fingerprint, then lays the screen out.
    @Override
    protected final void init() {
        for (Map.Entry<String, EditBox> e : boxes.entrySet()) typed.put(e.getKey(), e.getValue().getValue());
        boxes.clear();
        signature = signature();
        addWidgets();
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
        g.drawCenteredString(this.font, this.getTitle(), this.width / 2, 8, WHITE);
        drawText(g);
        if (pages > 1) g.drawCenteredString(this.font, "Page " + (page + 1) + "/" + pages, this.width / 2, this.height - 18, WHITE);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /**
     * As many rows of ROW_H as fit between top and the paging bar.
     */
    int rowsFit(int top) {
        return Math.max(1, (this.height - top - 28) / ROW_H);
    }

    /**
     * The rows of the current page, perPage to a page; the page is kept in range.
     */
    <T> List<T> pageOf(List<T> all, int perPage) {
        pages = Math.max(1, (all.size() + perPage - 1) / perPage);
        page = Math.min(page, pages - 1);
        return all.subList(page * perPage, Math.min(all.size(), (page + 1) * perPage));
    }

    private void turn(int delta) {
        page = Math.max(0, Math.min(pages - 1, page + delta));
        rebuildWidgets();
    }

    private void refreshIfChanged() {
        if (this.minecraft != null && signature() != signature) rebuildWidgets();
    }

    /**
     * Fingerprint of a list of rows from the values each row shows.
     */
    static <T> int signatureOf(List<T> list, Function<T, Object[]> shown) {
        int h = list.size();
        for (T e : list) {
            h = 31 * h + Arrays.hashCode(shown.apply(e));
        }
        return h;
    }

    /**
     * Text a field starts with until the user types their own.
     */
    void prefill(String key, String value) {
        typed.putIfAbsent(key, value);
    }

    /**
     * The search field and its button; a search starts again from the first page.
     */
    void addSearch(Consumer<String> requestList) {
        EditBox search = box("search", 10, 50, 150, "Search...", 64);
        button("Search", 165, 49, 50, b -> {
            page = 0;
            requestList.accept(search.getValue());
        });
    }

    EditBox box(String key, int x, int y, int w, String hint) {
        return box(key, x, y, w, hint, 16);
    }

    private EditBox box(String key, int x, int y, int w, String hint, int maxLength) {
        EditBox b = new EditBox(this.font, x, y, w, 18, Component.literal(hint));
        b.setMaxLength(maxLength);
        b.setHint(Component.literal(hint));
        b.setValue(typed.getOrDefault(key, ""));
        boxes.put(key, b);
        return addRenderableWidget(b);
    }

    Button button(String label, int x, int y, int w, Button.OnPress onPress) {
        return addRenderableWidget(Button.builder(Component.literal(label), onPress).bounds(x, y, w, 20).build());
    }

    void drawStatus(GuiGraphics g, String status, boolean ok) {
        if (!status.isEmpty()) g.drawString(this.font, status, 10, 34, ok ? GREEN : RED);
    }

    /**
     * One listing row: the item and its count, then the price with a note beside it.
     */
    void drawListing(GuiGraphics g, int y, ItemStack stack, String price, String note) {
        g.renderItem(stack, 10, y + 2);
        g.drawString(this.font, stack.getCount() + " x " + stack.getHoverName().getString(), 30, y + 1, WHITE);
        g.drawString(this.font, price, 30, y + 11, GOLD);
        g.drawString(this.font, note, 30 + this.font.width(price) + 8, y + 11, GRAY);
    }

    /**
     * Rounded up, so a listing posted just now shows all of its days.
     */
    static String daysLeft(long createdAtMs, long expireMs, long now) {
        long days = Math.max(0L, (createdAtMs + expireMs - now + DAY_MS - 1) / DAY_MS);
        return days + (days == 1 ? " day left" : " days left");
    }

    /**
     * The slot being offered, drawn at y: its item and count, or emptyText.
     */
    void drawSlot(GuiGraphics g, int y, String slotText, ItemStack stack, String emptyText) {
        if (!stack.isEmpty()) {
            g.renderItem(stack, 10, y - 4);
            g.drawString(this.font, "Slot " + slotText + ": " + stack.getCount() + " x " + stack.getHoverName().getString(), 30, y, WHITE);
        } else {
            g.drawString(this.font, emptyText, 10, y, GRAY);
        }
    }

    /**
     * A main inventory slot (0-35, hotbar included) of the player, read live.
     */
    static ItemStack slotStack(int slot) {
        Player player = Minecraft.getInstance().player;
        return player == null || slot < 0 || slot >= Inventory.INVENTORY_SIZE ? ItemStack.EMPTY : player.getInventory().getItem(slot);
    }
}
