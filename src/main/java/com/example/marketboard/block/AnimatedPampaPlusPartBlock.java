/*
 * Defines the Plus variant of the invisible pampa cell. It is built the same way as the regular
 * one, but its offset properties come from HvTerminalPlusBlock and every break is routed through
 * MarketBoardPlusStructure. Each cell carries a PampaBlockEntity, has a full-cube collision and no
 * outline, interaction shape or rendered model. Destroying any cell on the server negates its
 * offsets to reach the Plus controller and breaks the whole Plus structure.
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
 * Invisible multipart volume of an animated pampa on a Market Board Plus.
 * Mirrors {@link AnimatedPampaPartBlock} but linked to the Plus multi-block.
 */
public class AnimatedPampaPlusPartBlock extends BaseEntityBlock implements EntityBlock {
    public static final MapCodec<AnimatedPampaPlusPartBlock> CODEC = simpleCodec(AnimatedPampaPlusPartBlock::new);

    /**
     * These are the HvTerminalPlusBlock property instances (off_x 0..4, off_y 0..2). Sharing them
     * lets that block's placement loop call setValue on this block's state without an exception.
     */
    public static final IntegerProperty OFF_X = HvTerminalPlusBlock.OFF_X;
    public static final IntegerProperty OFF_Y = HvTerminalPlusBlock.OFF_Y;
    public static final EnumProperty<Direction> FACING = HorizontalDirectionalBlock.FACING;

    public AnimatedPampaPlusPartBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Starts as the north-facing (0,0) cell; the Plus placement code overwrites facing and
        // offsets for every placed cell.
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
        // No outline, so looking at the cell highlights nothing.
        return Shapes.empty();
    }

    @Override protected VoxelShape getCollisionShape(BlockState state, BlockGetter world, BlockPos pos, CollisionContext ctx) {
        // A full cube keeps entities out of the cell even though it draws nothing.
        return Shapes.block();
    }

    @Override protected VoxelShape getInteractionShape(BlockState state, BlockGetter world, BlockPos pos) {
        return Shapes.empty();
    }

    /**
     * The block model is never drawn for this cell.
     */
    @Override protected RenderShape getRenderShape(BlockState state) { return RenderShape.INVISIBLE; }

    @Nullable @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Every Plus pampa cell carries its own PampaBlockEntity.
        return new PampaBlockEntity(pos, state);
    }

    @Override
    public BlockState playerWillDestroy(Level world, BlockPos pos, BlockState state, Player player) {
        if (!world.isClientSide()) {
            Direction facing = state.getValue(FACING);
            int oX = state.getValue(OFF_X);
            int oY = state.getValue(OFF_Y);
            // Worked example: off_x=4, off_y=2 becomes toLevelPos(pos, facing, -4, -2), the Plus
            // controller at (0,0).
            BlockPos controller = MarketBoardPlusStructure.toLevelPos(pos, facing, -oX, -oY);
            // The Plus structure helper is used here; using the regular one would clear the wrong
            // layout.
            MarketBoardPlusStructure.breakWhole(world, controller, facing);
        }
        return state;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level world, BlockPos pos, Player player, BlockHitResult hit) {
        // Consumes the click with a success result and no side effect.
        return InteractionResult.SUCCESS;
    }
}
