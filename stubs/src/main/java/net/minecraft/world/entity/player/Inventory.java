// Stand-in for the game's player inventory (net.minecraft.world.entity.player.Inventory): 41 slots, 0-35 main (0-8 hotbar), 36-39 armour, 40 off hand.
package net.minecraft.world.entity.player;

import java.util.Arrays;

import net.minecraft.world.item.ItemStack;

public class Inventory {
    public static final int INVENTORY_SIZE = 36;
    private final Player player;
    private final ItemStack[] items = new ItemStack[41];
    private int selected;

    public Inventory(Player player) {
        this.player = player;
        Arrays.fill(items, ItemStack.EMPTY);
    }

    public int getContainerSize() {
        return items.length;
    }

    public ItemStack getItem(int slot) {
        return items[slot];
    }

    public void setItem(int slot, ItemStack stack) {
        items[slot] = stack;
    }

    /**
     * Returns true for every slot and stack here; the game's inventory may refuse some of them.
     */
    public boolean canPlaceItem(int slot, ItemStack stack) {
        return true;
    }

    /**
     * Does nothing here, unlike the game's inventory, which raises a change counter on each call.
     */
    public void setChanged() {
    }

    public int getSelectedSlot() {
        return selected;
    }

    public void setSelectedSlot(int slot) {
        if (slot < 0 || slot > 8) throw new IllegalArgumentException("Hotbar slot must be 0-8: " + slot);
        this.selected = slot;
    }

    public ItemStack getSelectedItem() {
        return items[selected];
    }

    /**
     * Merges into matching stacks that are not full in slots 0-35, then fills empty slots 0-35.
     * The given stack shrinks by what went in; true when anything went in.
     */
    public boolean add(ItemStack stack) {
        // The game first tries the stack in the selected hotbar slot and the off hand. Here only
        // slots 0-35 are searched, in order.
        if (stack.isEmpty()) return false;
        int before = stack.getCount();
        for (int i = 0; i < INVENTORY_SIZE && !stack.isEmpty(); i++) {
            ItemStack cur = items[i];
            if (!cur.isEmpty() && cur.isStackable() && ItemStack.isSameItemSameComponents(cur, stack)) {
                int move = Math.min(cur.getMaxStackSize() - cur.getCount(), stack.getCount());
                if (move > 0) {
                    cur.grow(move);
                    stack.shrink(move);
                }
            }
        }
        for (int i = 0; i < INVENTORY_SIZE && !stack.isEmpty(); i++) {
            if (items[i].isEmpty()) {
                int move = Math.min(stack.getMaxStackSize(), stack.getCount());
                items[i] = new ItemStack(stack.getItem(), move);
                stack.shrink(move);
            }
        }
        return stack.getCount() < before;
    }
}
