/*
 * Controller block of the Market Board multi-block. getStateForPlacement first checks every cell
 * listed in MarketBoardStructure.LAYOUT for build height and replaceability, and it either rejects
 * the placement or returns the (0,0) state facing the player. setPlacedBy then fills every other
 * LAYOUT cell on the server, giving it the shared facing and its own offsets. Breaking the
 * controller passes its own position to MarketBoardStructure.breakWhole.
 */
package com.example.marketboard.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Multi-block Market Board. The controller is the (0,0) cell of the panel
 * laid out in {@link MarketBoardStructure#LAYOUT}. All cells share FACING
 * and the OFF_X / OFF_Y position metadata so any cell can be mapped back
 * to the controller.
 */
public class HvTerminalBlock extends HorizontalDirectionalBlock {
    public static final MapCodec<HvTerminalBlock> CODEC = simpleCodec(HvTerminalBlock::new);

    /**
     * These ranges bound every offset that setPlacedBy can write; a LAYOUT entry with off_x above
     * 4 or off_y above 2 would make setValue throw. The part blocks reuse these same instances.
     */
    public static final IntegerProperty OFF_X = IntegerProperty.create("off_x", 0, 4);
    public static final IntegerProperty OFF_Y = IntegerProperty.create("off_y", 0, 2);

    public HvTerminalBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(this.stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(OFF_X, 0)
                .setValue(OFF_Y, 0));
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, OFF_X, OFF_Y);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        BlockPos base = ctx.getClickedPos();
        Level world = ctx.getLevel();
        // The player's horizontal look direction is reversed so the board's front faces the player
        // who placed it.
        Direction facing = ctx.getHorizontalDirection().getOpposite();
        for (MarketBoardStructure.Entry e : MarketBoardStructure.LAYOUT) {
            BlockPos p = MarketBoardStructure.toLevelPos(base, facing, e.offX(), e.offY());
            // If any cell falls outside the build height, returning null stops the block from
            // being placed at all.
            if (world.isOutsideBuildHeight(p)) return null;
            // Every cell, including the clicked one, must be replaceable in this context; one
            // occupied cell cancels the placement.
            if (!world.getBlockState(p).canBeReplaced(ctx)) return null;
        }
        // The placed block is always the controller, so its offsets are fixed at (0,0).
        return this.defaultBlockState()
                .setValue(FACING, facing)
                .setValue(OFF_X, 0)
                .setValue(OFF_Y, 0);
    }

    @Override
    public void setPlacedBy(Level world, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        // Cells are set only on the server. UPDATE_ALL below sends them to clients.
        if (!world.isClientSide()) {
            Direction facing = state.getValue(FACING);
            for (MarketBoardStructure.Entry e : MarketBoardStructure.LAYOUT) {
                // Skips the origin because the controller block already occupies pos.
                if (e.offX() == 0 && e.offY() == 0) continue;
                BlockPos p = MarketBoardStructure.toLevelPos(pos, facing, e.offX(), e.offY());
                // Each entry's block must declare FACING, OFF_X and OFF_Y, because these setValue
                // calls throw for a missing property.
                BlockState s = e.block().defaultBlockState()
                        .setValue(FACING, facing)
                        .setValue(OFF_X, e.offX())
                        .setValue(OFF_Y, e.offY());
                world.setBlock(p, s, Block.UPDATE_ALL);
            }
        }
        super.setPlacedBy(world, pos, state, placer, stack);
    }

    @Override
    public BlockState playerWillDestroy(Level world, BlockPos pos, BlockState state, Player player) {
        if (!world.isClientSide()) {
            Direction facing = state.getValue(FACING);
            if (this instanceof HvTerminalBlock) {
                // For the controller the hit position is the controller position, so no offset
                // mapping is needed.
                MarketBoardStructure.breakWhole(world, pos, facing);
            } else {
                int oX = state.getValue(OFF_X);
                int oY = state.getValue(OFF_Y);
                BlockPos controller = MarketBoardStructure.toLevelPos(pos, facing, -oX, -oY);
                MarketBoardStructure.breakWhole(world, controller, facing);
            }
        }
        // Returns the state unchanged, so the normal break of this cell continues after
        // breakWhole.
        return state;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level world, BlockPos pos, Player player, BlockHitResult hit) {
        // Right-clicking reports success with no further action.
        return InteractionResult.SUCCESS;
    }
}
