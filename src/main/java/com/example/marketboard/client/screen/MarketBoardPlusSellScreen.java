package com.example.marketboard.client.screen;

import com.example.marketboard.client.net.ClientMarketBoardPlusData;
import com.example.marketboard.client.net.MarketBoardPlusClientNetworking;
import com.example.marketboard.net.MBPlusNetTypes;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/**
 * Plus board, second step of selling: a quantity from the chosen slot and a price of up to three
 * currency parts.
 */
public class MarketBoardPlusSellScreen extends BoardScreen {
    private final int slot;
    private final PriceParts parts = new PriceParts();

    public MarketBoardPlusSellScreen(int slot) {
        super("Market Board Plus - Sell");
        this.slot = slot;
    }

    @Override
    protected void addWidgets() {
        List<String> allowed = ClientMarketBoardPlusData.getAllowedCurrencies();
        // Until the user picks, part 1 starts on the first allowed currency (it may arrive late).
        if (!parts.touched && parts.currency[0] == null && !allowed.isEmpty()) parts.currency[0] = allowed.get(0);
        ItemStack st = slotStack(slot);
        if (!st.isEmpty()) prefill("qty", String.valueOf(st.getCount()));

        // Fields in console order: quantity, then the amount of parts 1 to 3.
        EditBox qty = box("qty", 10, 74, 50, "Quantity");
        EditBox[] amounts = parts.addRows(this, 98);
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
    protected void drawText(GuiGraphics g) {
        drawStatus(g, ClientMarketBoardPlusData.getLastStatus(), ClientMarketBoardPlusData.getLastOk());
        // The slot is read live, so a posted listing shows what is left.
        drawSlot(g, 52, String.valueOf(slot), slotStack(slot), "Slot " + slot + ": empty");
        g.drawString(this.font, "Quantity", 65, 79, GRAY);
    }

    @Override
    protected int signature() {
        return ClientMarketBoardPlusData.getAllowedCurrencies().hashCode();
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
         * Adds the three rows (cycle button, then amount field) from y down to the screen; the
         * amount fields come back as parts 1 to 3, keyed "amt0".."amt2".
         */
        EditBox[] addRows(BoardScreen screen, int y) {
            EditBox[] amounts = new EditBox[3];
            for (int i = 0; i < 3; i++) {
                int n = i;
                screen.button(label(i), 10, y + i * 24, 130, b -> {
                    cycle(n);
                    b.setMessage(Component.literal(label(n)));
                });
                amounts[i] = screen.box("amt" + i, 145, y + i * 24 + 1, 50, "Amount");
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
    }
}
