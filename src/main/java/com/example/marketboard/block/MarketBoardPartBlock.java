/*
 * Defines a plain cell of the regular Market Board with no block entity, whose shapes depend on
 * its offsets. All cells collide as full cubes. Only the panel positions get a 2-pixel-thick plate
 * as both outline and interaction shape, while the rest expose nothing to target. Destroying any
 * cell on the server maps its offsets back to the controller and breaks the whole structure
 * through MarketBoardStructure.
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
 * Auxiliary multi-block cell - interactive panel region plus purely decorative blocks.
 * Only the panel cells (OFF_Y=2 with OFF_X=2..3, and OFF_Y=1 with OFF_X=1..4) get a thin
 * target plate; other parts use empty outline and interaction shapes.
 */
public class MarketBoardPartBlock extends HorizontalDirectionalBlock {
    public static final MapCodec<MarketBoardPartBlock> CODEC = simpleCodec(MarketBoardPartBlock::new);

    /**
     * These are shared with HvTerminalBlock so the controller's setPlacedBy can set offsets on
     * this block's state.
     */
    public static final IntegerProperty OFF_X = HvTerminalBlock.OFF_X;
    public static final IntegerProperty OFF_Y = HvTerminalBlock.OFF_Y;

    public MarketBoardPartBlock(BlockBehaviour.Properties properties) {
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

    /** Panel cells that get a thin target plate. */
    private static boolean isInteractivePanelPart(BlockState state) {
        int x = state.getValue(OFF_X);
        int y = state.getValue(OFF_Y);
        // Worked example: (x=3, y=2) and (x=1, y=1) give true, while (x=4, y=2) and (x=0, y=1)
        // give false, so six cells in total get the plate.
        return (y == 2 && (x == 2 || x == 3)) || (y == 1 && x >= 1 && x <= 4);
    }

    private static VoxelShape interactiveTargetPlate(Direction facing) {
        if (facing == Direction.EAST || facing == Direction.WEST) {
            // Block.box takes pixel units from 0 to 16, so this is a slab 2 pixels thick centred
            // at 7..9 on X and filling Y and Z, which stays thin across the board when it faces
            // east or west.
            return Block.box(7, 0, 0, 9, 16, 16);
        }
        // For north or south facing, the same 2-pixel slab is thin on Z instead.
        return Block.box(0, 0, 7, 16, 16, 9);
    }

    @Override protected VoxelShape getShape(BlockState state, BlockGetter world, BlockPos pos, CollisionContext ctx) {
        // The outline uses the same plate as the interaction shape, so the highlight matches what
        // can be clicked.
        return isInteractivePanelPart(state) ? interactiveTargetPlate(state.getValue(FACING)) : Shapes.empty();
    }

    @Override protected VoxelShape getCollisionShape(BlockState state, BlockGetter world, BlockPos pos, CollisionContext ctx) {
        // Solid collision shape: entities/players can't wade through the cabinet volume.
        return Shapes.block();
    }

    @Override protected VoxelShape getInteractionShape(BlockState state, BlockGetter world, BlockPos pos) {
        return isInteractivePanelPart(state) ? interactiveTargetPlate(state.getValue(FACING)) : Shapes.empty();
    }

    @Override
    public BlockState playerWillDestroy(Level world, BlockPos pos, BlockState state, Player player) {
        if (!world.isClientSide()) {
            Direction facing = state.getValue(FACING);
            int oX = state.getValue(OFF_X);
            int oY = state.getValue(OFF_Y);
            // Worked example: a cell at off_x=1, off_y=1 maps through toLevelPos with (-1, -1)
            // back to the (0,0) controller.
            BlockPos controller = MarketBoardStructure.toLevelPos(pos, facing, -oX, -oY);
            MarketBoardStructure.breakWhole(world, controller, facing);
        }
        return state;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level world, BlockPos pos, Player player, BlockHitResult hit) {
        // Clicking the plate returns success with no other effect.
        return InteractionResult.SUCCESS;
    }
}
