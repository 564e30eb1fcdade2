// Stand-in for the game's block item (net.minecraft.world.item.BlockItem): places its block on use.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Item.Properties properties) {
        super(properties);
        this.block = block;
    }

    /** A block item is named like its block. */
    @Override
    public String getDescriptionId() {
        return block.getDescriptionId();
    }

    /**
     * The target must be replaceable; the block's getStateForPlacement may refuse with null. Then
     * the state is set, setPlacedBy runs and the held stack shrinks by one.
     */
    public InteractionResult place(BlockPlaceContext ctx) {
        Level level = ctx.getLevel();
        BlockPos pos = ctx.getClickedPos();
        if (level.isOutsideBuildHeight(pos) || !level.getBlockState(pos).canBeReplaced(ctx)) return InteractionResult.FAIL;
        BlockState state = block.getStateForPlacement(ctx);
        if (state == null || !level.setBlock(pos, state, 11)) return InteractionResult.FAIL;
        block.setPlacedBy(level, pos, state, ctx.getPlayer(), ctx.getItemInHand());
        ctx.getItemInHand().shrink(1);
        return InteractionResult.SUCCESS;
    }
}
