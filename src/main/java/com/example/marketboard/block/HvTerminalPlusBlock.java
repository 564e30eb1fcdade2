/*
 * Controller block of the Market Board Plus, working like the regular controller but against
 * MarketBoardPlusStructure.LAYOUT. Placement is accepted only when every layout cell is inside the
 * build height and replaceable, and the controller itself always sits at (0,0) facing the player.
 * On the server, setPlacedBy writes each other layout cell with the shared facing and its offsets.
 * Breaking the controller removes the full Plus structure through
 * MarketBoardPlusStructure.breakWhole.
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
 * Plus twin of {@link HvTerminalBlock}. Works the same way but uses the
 * {@link MarketBoardPlusStructure} layout.
 */
public class HvTerminalPlusBlock extends HorizontalDirectionalBlock {
    public static final MapCodec<HvTerminalPlusBlock> CODEC = simpleCodec(HvTerminalPlusBlock::new);

    /**
     * These property objects are separate from HvTerminalBlock's but have the same names and
     * ranges (off_x 0..4, off_y 0..2). Plus part blocks must reuse these exact instances for
     * setValue in setPlacedBy to work.
     */
    public static final IntegerProperty OFF_X = IntegerProperty.create("off_x", 0, 4);
    public static final IntegerProperty OFF_Y = IntegerProperty.create("off_y", 0, 2);

    public HvTerminalPlusBlock(BlockBehaviour.Properties properties) {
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
        // Reversing the look direction turns the board's front toward the player.
        Direction facing = ctx.getHorizontalDirection().getOpposite();
        for (MarketBoardPlusStructure.Entry e : MarketBoardPlusStructure.LAYOUT) {
            BlockPos p = MarketBoardPlusStructure.toLevelPos(base, facing, e.offX(), e.offY());
            // Returning null rejects the whole placement when even one cell lies outside the build
            // height.
            if (world.isOutsideBuildHeight(p)) return null;
            // Any non-replaceable block at any layout position blocks the placement, so no cells
            // are ever partially written.
            if (!world.getBlockState(p).canBeReplaced(ctx)) return null;
        }
        // Only the controller is placed by this state; its offsets are always (0,0).
        return this.defaultBlockState()
                .setValue(FACING, facing)
                .setValue(OFF_X, 0)
                .setValue(OFF_Y, 0);
    }

    @Override
    public void setPlacedBy(Level world, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        // Only the server writes the extra cells. UPDATE_ALL on setBlock propagates them to clients.
        if (!world.isClientSide()) {
            Direction facing = state.getValue(FACING);
            for (MarketBoardPlusStructure.Entry e : MarketBoardPlusStructure.LAYOUT) {
                // The (0,0) entry is skipped because the controller is already at pos.
                if (e.offX() == 0 && e.offY() == 0) continue;
                BlockPos p = MarketBoardPlusStructure.toLevelPos(pos, facing, e.offX(), e.offY());
                // setValue throws if the entry's block lacks FACING, OFF_X or OFF_Y, so every Plus
                // layout block must declare them.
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
            if (this instanceof HvTerminalPlusBlock) {
                // controller cell itself - break whole structure
                MarketBoardPlusStructure.breakWhole(world, pos, facing);
            } else {
                int oX = state.getValue(OFF_X);
                int oY = state.getValue(OFF_Y);
                BlockPos controller = MarketBoardPlusStructure.toLevelPos(pos, facing, -oX, -oY);
                MarketBoardPlusStructure.breakWhole(world, controller, facing);
            }
        }
        // The state is passed back unchanged and the usual break handling proceeds.
        return state;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level world, BlockPos pos, Player player, BlockHitResult hit) {
        // Right-click returns success with no further effect.
        return InteractionResult.SUCCESS;
    }
}
