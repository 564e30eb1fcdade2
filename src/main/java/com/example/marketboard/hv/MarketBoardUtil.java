/*
 * Inventory helpers for a server-side player that count, remove, fit-check and insert items,
 * looking only at the first Inventory.INVENTORY_SIZE slots when counting, removing or
 * fit-checking. The fit checks only simulate insertion and never change the inventory. The
 * all-or-nothing give methods first copy every slot, then insert through Inventory.add. If any
 * part does not fit, they put the copies back and push the change to the player's open menu. The
 * diamond methods call the general ones with Items.DIAMOND.
 */
package com.example.marketboard.hv;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class MarketBoardUtil {
    private MarketBoardUtil() {}

    /* ---------- 通用：物品（主背包 0-35） ---------- */

    /** 是否持有足够数量的任意物品（仅主背包 0-35，不含盔甲/副手）。 */
    public static boolean hasItem(ServerPlayer player, Item item, int amount) {
        if (item == null) return false;
        // A zero or negative amount gives true, because the count is never below zero.
        return countItem(player.getInventory(), item) >= amount;
    }

    /** 统计主背包（0-35）中指定物品总数（不含盔甲/副手）。 */
    public static int countItem(Inventory inv, Item item) {
        if (item == null) return 0;
        int total = 0;
        // The min keeps the scan inside a container smaller than INVENTORY_SIZE and leaves out any
        // slots past it, such as armor and offhand.
        final int end = Math.min(inv.getContainerSize(), Inventory.INVENTORY_SIZE); // 只遍历主背包
        for (int i = 0; i < end; i++) {
            ItemStack s = inv.getItem(i);
            if (s.is(item)) total += s.getCount();
        }
        return total;
    }

    /** 从主背包（0-35）移除指定物品，返回是否删全（不含盔甲/副手）。 */
    public static boolean removeItems(ServerPlayer player, Item item, int amount) {
        if (item == null) return false;
        // Returns true without touching any slot.
        if (amount <= 0) return true;
        Inventory inv = player.getInventory();
        int toRemove = amount;
        final int end = Math.min(inv.getContainerSize(), Inventory.INVENTORY_SIZE);
        // Takes from slots in index order and stops once enough is gone. Example: amount 70 with
        // stacks of 64 and 10 takes 64, then 6, leaving 4.
        for (int i = 0; i < end && toRemove > 0; i++) {
            ItemStack s = inv.getItem(i);
            if (s.is(item)) {
                int take = Math.min(toRemove, s.getCount());
                s.shrink(take);
                toRemove -= take;
            }
        }
        // False when the slots held too few. Stacks already shrunk stay shrunk, so callers can
        // check hasItem first.
        return toRemove <= 0;
    }

    /* ---------- 便捷：钻石（仅主背包 0-35） ---------- */

    public static boolean hasDiamonds(ServerPlayer player, int amount) {
        return hasItem(player, Items.DIAMOND, amount);
    }

    public static int countDiamonds(Inventory inv) {
        return countItem(inv, Items.DIAMOND);
    }

    public static boolean removeDiamonds(ServerPlayer player, int amount) {
        // Short-circuits a zero or negative amount to true before removeItems runs.
        return amount <= 0 || removeItems(player, Items.DIAMOND, amount);
    }

    /* ================= 只检查主背包 (0–35) 的“能否装下”判定 ================= */

    /** 主背包 0–35 是否能完整装下给定 stack。 */
    public static boolean canFullyInsertMainInventory(Inventory inv, ItemStack stack) {
        if (stack == null || stack.isEmpty()) return true;
        return canFitCountMainInventory(inv, stack, stack.getCount());
    }

    /** 主背包 0–35 是否能完整装下给定个数的给定物品。 */
    public static boolean canFitItemMainInventory(Inventory inv, Item item, int amount) {
        if (item == null || amount <= 0) return true;
        // The prototype has default components, so existing stacks with other components do not
        // count as merge targets.
        return canFitCountMainInventory(inv, new ItemStack(item), amount);
    }

    /** 主背包 0–35 是否能完整装下给定数量钻石。 */
    public static boolean canFitDiamondsMainInventory(Inventory inv, int amount) {
        return canFitItemMainInventory(inv, Items.DIAMOND, amount);
    }

    /* ---------- 背包整笔塞入（全成功才应用，失败不改；仅主背包 0-35） ---------- */

    /** 把指定 stack 整笔塞入玩家**主背包**：完全成功才应用；失败回滚，返回 false。 */
    public static boolean insertStackAllOrRollbackMain(ServerPlayer player, ItemStack stack) {
        if (player == null || stack == null || stack.isEmpty()) return true;
        Inventory inv = player.getInventory();
        ItemStack[] snap = snapshot(inv);
        // Add works on a copy, so the caller's stack keeps its count.
        ItemStack toInsert = stack.copy();
        boolean ok = inv.add(toInsert); // 这里进入主背包逻辑
        // Success needs both a true result and an emptied copy, since add can leave a remainder.
        if (ok && toInsert.isEmpty()) return true;
        restore(inv, snap);
        trySync(player);
        return false;
    }

    /** 给一批相同物品**整笔**发入**主背包**（全成功才应用）；失败回滚，返回 false。 */
    public static boolean giveItemsAllOrRollbackMain(ServerPlayer player, Item item, int amount) {
        if (player == null || item == null) return false;
        if (amount <= 0) return true;
        Inventory inv = player.getInventory();
        ItemStack[] snap = snapshot(inv);

        int remaining = amount;
        // Splits the amount into stacks of at most the default max size, with a floor of 1.
        // Example: 130 diamonds at 64 each go in as 64, 64 and 2.
        int maxStack = Math.max(1, item.getDefaultMaxStackSize());
        while (remaining > 0) {
            int give = Math.min(maxStack, remaining);
            ItemStack stack = new ItemStack(item, give);
            boolean ok = inv.add(stack); // 只进主背包逻辑
            // A failed chunk restores the whole snapshot, which also undoes chunks already added.
            if (!ok || !stack.isEmpty()) {
                restore(inv, snap);
                trySync(player);
                return false;
            }
            remaining -= give;
        }
        return true;
    }

    /** 给钻石整笔发入**主背包**（全成功才应用）；失败回滚，返回 false。 */
    public static boolean giveDiamondsAllOrRollbackMain(ServerPlayer player, int amount) {
        return giveItemsAllOrRollbackMain(player, Items.DIAMOND, amount);
    }

    /* ---------- 兜底接口 ---------- */

    /** 尝试加入背包；无法容纳时在脚下掉落。 */
    public static void giveOrDrop(ServerPlayer player, ItemStack stack) {
        if (stack.isEmpty()) return;
        ItemStack copy = stack.copy();
        boolean ok = player.getInventory().add(copy);
        // Only what add left in the copy is dropped, so a partial insert is not duplicated.
        if (!ok || !copy.isEmpty()) {
            player.drop(copy, false);
        }
    }

    /* ---------- 内部工具（事务与规则） ---------- */

    private static ItemStack[] snapshot(Inventory inv) {
        // The snapshot covers every slot, so a rollback also restores slots outside the main range
        // that add may have filled.
        int end = inv.getContainerSize(); // 用全部格子做快照，便于回滚
        ItemStack[] snap = new ItemStack[end];
        for (int i = 0; i < end; i++) {
            // The copies keep the snapshot unchanged while the live stacks are changed.
            snap[i] = inv.getItem(i).copy();
        }
        return snap;
    }

    private static void restore(Inventory inv, ItemStack[] snap) {
        for (int i = 0; i < snap.length; i++) inv.setItem(i, snap[i]);
        inv.setChanged();
    }

    private static void trySync(ServerPlayer player) {
        try {
            // Syncing is best effort: any failure is swallowed so the rollback result is still
            // returned.
            player.containerMenu.broadcastChanges();
        } catch (Throwable ignored) {}
    }

    /** 是否能把指定 prototype 的 count 个“完整插入”**主背包 0–35**。 */
    private static boolean canFitCountMainInventory(Inventory inv, ItemStack prototype, int count) {
        if (prototype == null || count <= 0) return true;

        int remaining = count;
        int maxPerStack = prototype.getMaxStackSize();
        final int end = Math.min(inv.getContainerSize(), Inventory.INVENTORY_SIZE); // 只遍历主背包

        for (int i = 0; i < end && remaining > 0; i++) {
            ItemStack cur = inv.getItem(i);
            if (cur.isEmpty()) {
                // An empty slot takes up to a full stack. Example: 100 diamonds, a slot holding 50
                // and one empty slot: 14 merge, 64 go into the empty slot, and 22 remain, so the
                // result is false.
                remaining -= Math.min(maxPerStack, remaining);
                continue;
            }
            if (canMerge(cur, prototype)) {
                int space = cur.getMaxStackSize() - cur.getCount();
                if (space > 0) remaining -= Math.min(space, remaining);
            }
        }
        return remaining <= 0;
    }

    /** 能否把 incoming 合并进入 existing（不考虑 Inventory 容量）。 */
    private static boolean canMerge(ItemStack existing, ItemStack incoming) {
        if (existing.isEmpty()) return false;
        if (!existing.isStackable()) return false;
        // Full or unstackable stacks take nothing, so they are skipped before the item and
        // components are compared.
        if (existing.getCount() >= existing.getMaxStackSize()) return false;
        return ItemStack.isSameItemSameComponents(existing, incoming);
    }
}
