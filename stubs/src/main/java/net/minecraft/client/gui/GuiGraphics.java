// Stand-in for the game's drawing context (net.minecraft.client.gui.GuiGraphics): every draw is recorded as text at a position.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

public class GuiGraphics {
    private final List<Drawn> drawn = new ArrayList<>();

    public void drawString(Font font, String text, int x, int y, int color) {
        drawn.add(new Drawn(x, y, text, null));
    }

    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawCenteredString(font, text.getString(), x, y, color);
    }

    /** An empty stack draws nothing. */
    public void renderItem(ItemStack stack, int x, int y) {
        if (!stack.isEmpty()) drawn.add(new Drawn(x, y, "[item " + stack.getCount() + " x " + stack.getHoverName().getString() + "]", null));
    }

    /** Stand-in: a widget draws itself as the text it shows. */
    public void drawWidget(AbstractWidget widget, String shown) {
        drawn.add(new Drawn(widget.getX(), widget.getY(), shown, widget));
    }

    /** Stand-in: what was drawn, in drawing order. */
    public List<Drawn> drawn() {
        return List.copyOf(drawn);
    }

    /** One draw: a text, an item as [item N x Name], or a widget with the text it shows. */
    public record Drawn(int x, int y, String text, @Nullable AbstractWidget widget) {
    }
}
