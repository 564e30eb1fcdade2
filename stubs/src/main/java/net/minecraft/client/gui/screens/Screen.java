// Stand-in for the game's screen base (net.minecraft.client.gui.screens.Screen): a title, a GUI size and the widgets it added, drawn in that order.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    private final Component title;
    private final List<AbstractWidget> renderables = new ArrayList<>();
    protected Minecraft minecraft;
    protected Font font;
    public int width;
    public int height;

    protected Screen(Component title) {
        this.title = title;
    }

    public Component getTitle() {
        return title;
    }

    /** Called by setScreen: takes the client and the size, then lays the widgets out. */
    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        rebuildWidgets();
    }

    protected void init() {
    }

    protected <T extends AbstractWidget> T addRenderableWidget(T widget) {
        renderables.add(widget);
        return widget;
    }

    /** Drops every widget and lets the screen add them again. */
    protected void rebuildWidgets() {
        renderables.clear();
        init();
    }

    /** Draws the widgets; screens draw their text around this. */
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        for (AbstractWidget w : renderables) w.render(g, mouseX, mouseY, partialTick);
    }

    public void tick() {
    }

    public void onClose() {
        minecraft.setScreen(null);
    }

    public void removed() {
    }

    public boolean isPauseScreen() {
        return true;
    }

    /** Stand-in: the widgets in the order they were added. */
    public List<AbstractWidget> children() {
        return List.copyOf(renderables);
    }
}
