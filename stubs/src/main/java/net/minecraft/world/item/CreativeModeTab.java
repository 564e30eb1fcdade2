// Stand-in for the game's creative tab (CreativeModeTab): only the output that tab contents go into.
package net.minecraft.world.item;

public final class CreativeModeTab {
    private CreativeModeTab() {
    }

    public interface Output {
        void accept(Item item);
    }
}
