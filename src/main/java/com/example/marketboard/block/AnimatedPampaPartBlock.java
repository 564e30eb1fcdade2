/*
 * Defines an invisible but solid cell of an animated pampa that belongs to the Market Board
 * structure. Each cell holds a PampaBlockEntity plus FACING/OFF_X/OFF_Y state. The outline and
 * interaction shapes are empty and the model is not rendered, while collision is a full cube. When
 * a player destroys a cell on the server, the stored offsets are negated to find the (0,0)
 * controller, and MarketBoardStructure.breakWhole removes the whole structure from there.
 */
package com.example.marketboard.block;

import com.example.marketboard.block.entity.PampaBlockEntity;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * Invisible multipart volume of an animated pampa. Each cell carries a
 * {@link PampaBlockEntity} and its offset from the controller at
 * (off_x=0, off_y=0); breaking any cell breaks the whole structure.
 */
public class AnimatedPampaPartBlock extends BaseEntityBlock implements EntityBlock {
    public static final MapCodec<AnimatedPampaPartBlock> CODEC = simpleCodec(AnimatedPampaPartBlock::new);

    /**
     * These are the same property instances as in HvTerminalBlock, so off_x is limited to 0..4 and
     * off_y to 0..2. Placement code that sets HvTerminalBlock.OFF_X on this block's state only
     * works because the property object is shared; setValue throws for a property the state does
     * not have.
     */
    public static final IntegerProperty OFF_X = HvTerminalBlock.OFF_X;
    public static final IntegerProperty OFF_Y = HvTerminalBlock.OFF_Y;
    /**
     * Shared with HorizontalDirectionalBlock so the controller's placement code can set FACING on
     * this block's state.
     */
    public static final EnumProperty<Direction> FACING = HorizontalDirectionalBlock.FACING;

    public AnimatedPampaPartBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Default is the controller cell facing north; real cells receive their facing and offsets
        // when the structure is placed.
        registerDefaultState(this.stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(OFF_X, 0)
                .setValue(OFF_Y, 0));
    }

    @Override protected MapCodec<? extends BaseEntityBlock> codec() { return CODEC; }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, OFF_X, OFF_Y);
    }

    @Override protected VoxelShape getShape(BlockState state, BlockGetter world, BlockPos pos, CollisionContext ctx) {
        // Invisible volume: no outline for the cells.
        return Shapes.empty();
    }

    @Override protected VoxelShape getCollisionShape(BlockState state, BlockGetter world, BlockPos pos, CollisionContext ctx) {
        // Solid: entities can't pass through the cabinet volume.
        return Shapes.block();
    }

    /**
     * An empty interaction shape matches the empty outline, so the cell offers no targetable
     * surface of its own.
     */
    @Override protected VoxelShape getInteractionShape(BlockState state, BlockGetter world, BlockPos pos) {
        return Shapes.empty();
    }

    /**
     * INVISIBLE means nothing is drawn from the block model for this cell.
     */
    @Override protected RenderShape getRenderShape(BlockState state) { return RenderShape.INVISIBLE; }

    @Nullable @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Each cell, not just one, gets its own PampaBlockEntity at its position.
        return new PampaBlockEntity(pos, state);
    }

    @Override
    public BlockState playerWillDestroy(Level world, BlockPos pos, BlockState state, Player player) {
        if (!world.isClientSide()) {
            Direction facing = state.getValue(FACING);
            int oX = state.getValue(OFF_X);
            int oY = state.getValue(OFF_Y);
            // Worked example: a cell stored at off_x=2, off_y=1 is mapped through toLevelPos with
            // (-2, -1), which lands on the (0,0) controller cell for the same facing.
            BlockPos controller = MarketBoardStructure.toLevelPos(pos, facing, -oX, -oY);
            // All cells are removed from the controller position, whichever cell the player
            // actually hit.
            MarketBoardStructure.breakWhole(world, controller, facing);
        }
        // The state is returned unchanged, and the normal break flow then handles the cell itself.
        return state;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level world, BlockPos pos, Player player, BlockHitResult hit) {
        // The click is reported as a success without doing anything else here.
        return InteractionResult.SUCCESS;
    }
}
