// Stand-in for the game's item stack (net.minecraft.world.item.ItemStack): an item and a count, with its NBT codec and wire codec.
package net.minecraft.world.item;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null, 0);

    private static final Codec<Item> ITEM_CODEC = Codec.STRING.xmap(
            s -> BuiltInRegistries.ITEM.getValue(Identifier.parse(s)),
            i -> BuiltInRegistries.ITEM.getKey(i).toString());

    /** {id: "minecraft:diamond", count: 3}. */
    public static final Codec<ItemStack> CODEC = RecordCodecBuilder.create(inst -> inst.group(
            ITEM_CODEC.fieldOf("id").forGetter(ItemStack::getItem),
            Codec.INT.optionalFieldOf("count", 1).forGetter(ItemStack::getCount)
    ).apply(inst, ItemStack::new));

    /** The count as a VarInt (0 for an empty stack), then the item id. */
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> OPTIONAL_STREAM_CODEC = StreamCodec.of(
            (buf, stack) -> {
                // The game writes the item as a registry id and then a component patch. This stub
                // writes the identifier and no components.
                buf.writeVarInt(stack.isEmpty() ? 0 : stack.getCount());
                if (!stack.isEmpty()) buf.writeIdentifier(BuiltInRegistries.ITEM.getKey(stack.getItem()));
            },
            buf -> {
                int count = buf.readVarInt();
                return count <= 0 ? EMPTY : new ItemStack(BuiltInRegistries.ITEM.getValue(buf.readIdentifier()), count);
            });

    private final Item item;
    private int count;

    public ItemStack(Item item) {
        this(item, 1);
    }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public boolean isEmpty() {
        return item == null || item == Items.AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public boolean is(Item other) {
        return getItem() == other;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        if (this != EMPTY) this.count = count;
    }

    public void grow(int n) {
        setCount(count + n);
    }

    public void shrink(int n) {
        setCount(count - n);
    }

    public int getMaxStackSize() {
        return getItem().getDefaultMaxStackSize();
    }

    public boolean isStackable() {
        return getMaxStackSize() > 1;
    }

    public ItemStack copy() {
        return isEmpty() ? EMPTY : new ItemStack(item, count);
    }

    /** Stacks here carry no components, so the same item is enough. */
    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        return a.getItem() == b.getItem();
    }

    public Component getHoverName() {
        return Component.translatable(getItem().getDescriptionId());
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem();
    }
}
