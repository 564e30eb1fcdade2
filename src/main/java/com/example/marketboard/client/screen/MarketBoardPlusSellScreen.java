package com.example.marketboard.client.screen;

import com.example.marketboard.client.net.ClientMarketBoardPlusData;
import com.example.marketboard.client.net.MarketBoardPlusClientNetworking;
import com.example.marketboard.net.MBPlusNetTypes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Plus board, second step of selling: a quantity from the chosen slot and a price of up to three
 * currency parts.
 */
public class MarketBoardPlusSellScreen extends Screen implements IMarketBoardScreen {
    private static final int WHITE = 0xFFFFFFFF, GRAY = 0xFFA0A0A0, GREEN = 0xFF55FF55, RED = 0xFFFF5555;

    private final int slot;
    private final PriceParts parts = new PriceParts();
    private final Map<String, String> typed = new HashMap<>();
    private final Map<String, EditBox> boxes = new LinkedHashMap<>();
    private int signature;

    public MarketBoardPlusSellScreen(int slot) {
        super(Component.literal("Market Board Plus - Sell"));
        this.slot = slot;
    }

    @Override
    protected void init() {
        keepTyped();
        List<String> allowed = ClientMarketBoardPlusData.getAllowedCurrencies();
        signature = allowed.hashCode();
        // Until the user picks, part 1 starts on the first allowed currency (it may arrive late).
        if (!parts.touched && parts.currency[0] == null && !allowed.isEmpty()) parts.currency[0] = allowed.get(0);
        ItemStack st = stack();
        if (!st.isEmpty()) typed.putIfAbsent("qty", String.valueOf(st.getCount()));

        // Fields in console order: quantity, then the amount of parts 1 to 3.
        EditBox qty = box("qty", 10, 74, 50, "Quantity");
        EditBox[] amounts = parts.addRows(this::box, this::button, 98);
        button("Sell", 10, 174, 60, b -> {
            int q;
            try {
                q = Integer.parseInt(qty.getValue().trim());
            } catch (NumberFormatException e) {
                ClientMarketBoardPlusData.setLastStatus(false, "Quantity is not a number.");
                return;
            }
            List<MBPlusNetTypes.PricePart> price = parts.read(amounts);
            // An empty price is still sent; the server answers "Invalid price.".
            if (price != null) MarketBoardPlusClientNetworking.sell(slot, q, price);
        });
        button("Back", 75, 174, 60, b -> this.minecraft.setScreen(new MarketBoardPlusPickItemScreen()));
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
        // The slot is read live, so a posted listing shows what is left.
        ItemStack st = stack();
        if (!st.isEmpty()) {
            g.renderItem(st, 10, 48);
            g.drawString(this.font, "Slot " + slot + ": " + st.getCount() + " x " + st.getHoverName().getString(), 30, 52, WHITE);
        } else {
            g.drawString(this.font, "Slot " + slot + ": empty", 10, 52, GRAY);
        }
        g.drawString(this.font, "Quantity", 65, 79, GRAY);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    private ItemStack stack() {
        Player player = Minecraft.getInstance().player;
        return player == null || slot < 0 || slot >= 36 ? ItemStack.EMPTY : player.getInventory().getItem(slot);
    }

    private void refreshIfChanged() {
        if (this.minecraft != null && ClientMarketBoardPlusData.getAllowedCurrencies().hashCode() != signature) rebuildWidgets();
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

    /**
     * The three price parts of the sell and edit-price screens. Each part is a currency (null is
     * "none") picked by a button that cycles through the allowed currencies, and an amount field.
     */
    static final class PriceParts {
        final String[] currency = new String[3];
        boolean touched;

        String label(int i) {
            String id = currency[i];
            return "Part " + (i + 1) + ": " + (id == null ? "none" : ClientMarketBoardPlusData.getCurrencyDisplayName(id));
        }

        /**
         * Allowed currencies in order, then none, then round again. A currency no longer allowed
         * moves on to the first one.
         */
        void cycle(int i) {
            touched = true;
            List<String> allowed = ClientMarketBoardPlusData.getAllowedCurrencies();
            int pos = currency[i] == null ? allowed.size() : allowed.indexOf(currency[i]);
            int next = (pos + 1) % (allowed.size() + 1);
            currency[i] = next < allowed.size() ? allowed.get(next) : null;
        }

        /**
         * Adds the three rows (cycle button, then amount field) from y down through the screen's
         * own helpers; the amount fields come back as parts 1 to 3, keyed "amt0".."amt2".
         */
        EditBox[] addRows(BoxMaker boxes, ButtonMaker buttons, int y) {
            EditBox[] amounts = new EditBox[3];
            for (int i = 0; i < 3; i++) {
                int n = i;
                buttons.make(label(i), 10, y + i * 24, 130, b -> {
                    cycle(n);
                    b.setMessage(Component.literal(label(n)));
                });
                amounts[i] = boxes.make("amt" + i, 145, y + i * 24 + 1, 50, "Amount");
            }
            return amounts;
        }

        /**
         * The parts with a currency and an amount. A part whose amount does not parse sets the
         * status and gives null, so nothing is sent.
         */
        List<MBPlusNetTypes.PricePart> read(EditBox[] amounts) {
            List<MBPlusNetTypes.PricePart> out = new ArrayList<>();
            for (int i = 0; i < 3; i++) {
                String text = amounts[i].getValue().trim();
                if (currency[i] == null || text.isEmpty()) continue;
                try {
                    out.add(new MBPlusNetTypes.PricePart(currency[i], Integer.parseInt(text)));
                } catch (NumberFormatException e) {
                    ClientMarketBoardPlusData.setLastStatus(false, "Amount of part " + (i + 1) + " is not a number.");
                    return null;
                }
            }
            return out;
        }

        interface BoxMaker {
            EditBox make(String key, int x, int y, int w, String hint);
        }

        interface ButtonMaker {
            Button make(String label, int x, int y, int w, Button.OnPress onPress);
        }
    }
}
