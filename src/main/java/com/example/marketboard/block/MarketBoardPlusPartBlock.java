/*
 * Implements one module of the 4-column, 3-row wall beside a plus-variant controller, storing its
 * facing and its offsets from the controller in block-state properties. On a server-side break,
 * the offsets are mapped back to the controller, and MarketBoardPlusStructure removes each layout
 * block still in place. Only the middle row and the two central top-row cells expose a thin plate
 * for outline and interaction. Every module collides as a full cube.
 */
package com.example.marketboard.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Module block (non-controller) for 3x4 Market Board Plus variants.
 */
public class MarketBoardPlusPartBlock extends HorizontalDirectionalBlock {
    /**
     * Built from the Properties-only constructor and returned by codec().
     */
    public static final MapCodec<MarketBoardPlusPartBlock> CODEC = simpleCodec(MarketBoardPlusPartBlock::new);

    /**
     * Reuses the controller's property objects, so both classes share the same property names and
     * allowed values.
     */
    public static final IntegerProperty OFF_X = HvTerminalPlusBlock.OFF_X;
    public static final IntegerProperty OFF_Y = HvTerminalPlusBlock.OFF_Y;

    public MarketBoardPlusPartBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Starts north-facing at offset 0,0; this class does not compute its own offsets.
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
        // All three properties must be registered here, or the setValue calls in the constructor
        // would throw.
        builder.add(FACING, OFF_X, OFF_Y);
    }

    /**
     * True for cells (2,2), (3,2) and (1..4,1). For example, offset (1,2) gives false and offset
     * (4,1) gives true.
     */
    private static boolean isInteractivePanelPart(BlockState state) {
        int x = state.getValue(OFF_X);
        int y = state.getValue(OFF_Y);
        return (y == 2 && (x == 2 || x == 3)) || (y == 1 && x >= 1 && x <= 4);
    }

    /**
     * Returns a 2-pixel-thick, full-height slab centred in the cell and lying in the plane of the
     * wall: x 7..9 for east or west facing, z 7..9 otherwise.
     */
    private static VoxelShape interactiveTargetPlate(Direction facing) {
        if (facing == Direction.EAST || facing == Direction.WEST) return Block.box(7.0, 0.0, 0.0, 9.0, 16.0, 16.0);
        return Block.box(0.0, 0.0, 7.0, 16.0, 16.0, 9.0);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter world, BlockPos pos, CollisionContext context) {
        // Non-interactive modules return an empty outline, so no selection box is drawn for them.
        return isInteractivePanelPart(state) ? interactiveTargetPlate(state.getValue(FACING)) : Shapes.empty();
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter world, BlockPos pos, CollisionContext context) {
        // Collision stays a full cube for every offset, even where the outline is empty or thin.
        return Shapes.block();
    }

    @Override
    protected VoxelShape getInteractionShape(BlockState state, BlockGetter world, BlockPos pos) {
        // Matches getShape, so clicks land only on the visible plate.
        return isInteractivePanelPart(state) ? interactiveTargetPlate(state.getValue(FACING)) : Shapes.empty();
    }

    @Override
    public BlockState playerWillDestroy(Level world, BlockPos pos, BlockState state, Player player) {
        // The break runs on the server only. setBlock with UPDATE_ALL sends the removals to clients.
        if (!world.isClientSide()) {
            Direction facing = state.getValue(FACING);
            int offX = state.getValue(OFF_X);
            int offY = state.getValue(OFF_Y);
            // Negating the offsets walks back to the controller. Facing NORTH at (10,64,5) with
            // offsets (3,1), this gives (7,63,5).
            BlockPos controllerPos = MarketBoardPlusStructure.toLevelPos(pos, facing, -offX, -offY);
            MarketBoardPlusStructure.breakWhole(world, controllerPos, facing);
        }
        return state;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level world, BlockPos pos, Player player, BlockHitResult hit) {
        // Reports success for every click and does nothing else in this method.
        return InteractionResult.SUCCESS;
    }
}
