package com.example.marketboard.net;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

/**
 * API:
 * - encode(stack, registries) / decode(tag, registries)
 *
 * Por enquanto está "safe" (não serializa itens).
 */
public final class MBStackNbt {
    private MBStackNbt() {}

    public static CompoundTag encode(ItemStack stack, HolderLookup.Provider registries) {
        return new CompoundTag();
    }

    public static ItemStack decode(CompoundTag tag, HolderLookup.Provider registries) {
        return ItemStack.EMPTY;
    }
}
