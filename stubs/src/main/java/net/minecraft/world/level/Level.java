// Stand-in for the game's world (net.minecraft.world.level.Level): block states and block entities within build height -64..319.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class Level implements BlockGetter {
    /**
     * Fixed here; in the game the build limits come from the dimension type.
     */
    public static final int MIN_Y = -64;
    public static final int MAX_Y = 319;

    private final boolean clientSide;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private long gameTime;

    protected Level(boolean clientSide) {
        this.clientSide = clientSide;
    }

    public boolean isClientSide() {
        return clientSide;
    }

    public boolean isOutsideBuildHeight(BlockPos pos) {
        return pos.getY() < MIN_Y || pos.getY() > MAX_Y;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    @Override
    @Nullable
    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    /**
     * Sets the state; a block entity is dropped when the block changes and created when an
     * EntityBlock arrives. Returns false outside build height or when nothing changed.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        // The flags are ignored here. The game's neighbour updates, block-change notifications and
        // client sync do not happen.
        if (isOutsideBuildHeight(pos)) return false;
        BlockState old = getBlockState(pos);
        if (old.equals(state)) return false;
        if (state.isAir()) blocks.remove(pos);
        else blocks.put(pos, state);

        BlockEntity be = blockEntities.get(pos);
        if (be != null && old.getBlock() != state.getBlock()) {
            blockEntities.remove(pos);
            be = null;
        }
        if (be != null) {
            be.setBlockState(state);
        } else if (state.getBlock() instanceof EntityBlock eb) {
            be = eb.newBlockEntity(pos, state);
            if (be != null) {
                be.setLevel(this);
                blockEntities.put(pos, be);
            }
        }
        return true;
    }

    public long getGameTime() {
        return gameTime;
    }

    /** Stand-in: one game tick passes. */
    public void tickTime() {
        gameTime++;
    }
}
