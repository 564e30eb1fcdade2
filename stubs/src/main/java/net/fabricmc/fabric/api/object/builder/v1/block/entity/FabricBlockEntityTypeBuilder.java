// Stand-in for the loader API's block entity type builder (FabricBlockEntityTypeBuilder): a type and the blocks that may carry it.
package net.fabricmc.fabric.api.object.builder.v1.block.entity;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public final class FabricBlockEntityTypeBuilder<T extends BlockEntity> {
    private final Set<Block> blocks;

    private FabricBlockEntityTypeBuilder(Set<Block> blocks) {
        this.blocks = blocks;
    }

    /** The factory is what the blocks' newBlockEntity calls here; the builder keeps only the blocks. */
    public static <T extends BlockEntity> FabricBlockEntityTypeBuilder<T> create(Factory<? extends T> factory, Block... blocks) {
        return new FabricBlockEntityTypeBuilder<>(Set.of(blocks));
    }

    public BlockEntityType<T> build() {
        return new BlockEntityType<>(blocks);
    }

    @FunctionalInterface
    public interface Factory<T extends BlockEntity> {
        T create(BlockPos pos, BlockState state);
    }
}
