// Stand-in for the game's text field (net.minecraft.client.gui.components.EditBox): a value up to a maximum length, and a hint shown while empty.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

public class EditBox extends AbstractWidget {
    private String value = "";
    private int maxLength = 32;
    @Nullable
    private Component hint;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public String getValue() {
        return value;
    }

    /** Text past the maximum length is cut off. */
    public void setValue(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
    }

    public void setMaxLength(int length) {
        maxLength = length;
        if (value.length() > length) value = value.substring(0, length);
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    /** The value, or the hint as <hint> while the value is empty. */
    @Override
    protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        g.drawWidget(this, value.isEmpty() && hint != null ? "<" + hint.getString() + ">" : value);
    }
}
