// Stand-in for the game's block state (net.minecraft.world.level.block.state.BlockState): a block with a value for each declared property.
package net.minecraft.world.level.block.state;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringJoiner;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;

public final class BlockState {
    private final Block block;
    private final Map<Property<?>, Object> values;

    BlockState(Block block, Map<Property<?>, Object> values) {
        this.block = block;
        this.values = values;
    }

    public Block getBlock() {
        return block;
    }

    public boolean is(Block other) {
        return block == other;
    }

    /**
     * Only this one block counts as air here. The game also treats cave air and void air as air.
     */
    public boolean isAir() {
        return block == Blocks.AIR;
    }

    /** Only air can be replaced by a placed block here. */
    public boolean canBeReplaced(BlockPlaceContext ctx) {
        return isAir();
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Property<T> property) {
        if (!values.containsKey(property)) {
            throw new IllegalArgumentException("Cannot get property " + property.getName() + " as it does not exist in " + this);
        }
        return (T) values.get(property);
    }

    /** Refuses a property the block did not declare and a value outside the property's range. */
    public <T, V extends T> BlockState setValue(Property<T> property, V value) {
        if (!values.containsKey(property)) {
            throw new IllegalArgumentException("Cannot set property " + property.getName() + " as it does not exist in " + this);
        }
        if (!property.getPossibleValues().contains(value)) {
            throw new IllegalArgumentException("Cannot set property " + property.getName() + " to " + value + " on " + this + ", it is not an allowed value");
        }
        Map<Property<?>, Object> copy = new LinkedHashMap<>(values);
        copy.put(property, value);
        return new BlockState(block, copy);
    }

    /** A right-click with nothing usable in hand, as the game routes it to the block. */
    public InteractionResult useWithoutItem(Level level, Player player, BlockHitResult hit) {
        return block.useWithoutItem(this, level, hit.getBlockPos(), player, hit);
    }

    /**
     * Here each setValue makes a new object, and states are compared by value. The game keeps one
     * shared instance per combination of values, so an identity check that works there can fail
     * here.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof BlockState s && s.block == block && s.values.equals(values);
    }

    @Override
    public int hashCode() {
        return block.hashCode() * 31 + values.hashCode();
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public String toString() {
        String id = String.valueOf(BuiltInRegistries.BLOCK.getKey(block));
        if (values.isEmpty()) return id;
        StringJoiner j = new StringJoiner(",", "[", "]");
        for (Map.Entry<Property<?>, Object> e : values.entrySet()) {
            j.add(e.getKey().getName() + "=" + ((Property) e.getKey()).getName(e.getValue()));
        }
        return id + j;
    }
}
