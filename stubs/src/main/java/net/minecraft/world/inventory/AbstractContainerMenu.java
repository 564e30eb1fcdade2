// Stand-in for the game's container menu (AbstractContainerMenu): there is no client copy of slots to sync here.
package net.minecraft.world.inventory;

public class AbstractContainerMenu {
    public void broadcastChanges() {
    }
}
