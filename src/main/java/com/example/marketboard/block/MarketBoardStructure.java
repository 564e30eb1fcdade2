package com.example.marketboard.block;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Holds the layout and the offset-to-world mapping used when a whole board is torn down.
 */
public final class MarketBoardStructure {
    /**
     * Offsets relative to the controller: offX runs along the board's horizontal axis
     * (derived from FACING), offY is vertical.
     */
    public record Entry(int offX, int offY, Block block) {}

    /** Controller with the animated part above it, plus a 4x3 wall of modules beside them. */
    public static final List<Entry> LAYOUT = List.of(
        new Entry(0, 0, ModBlocks.HV_TERMINAL),
        new Entry(0, 1, ModBlocks.MARKET_BOARD_A),

        new Entry(1, 2, ModBlocks.MARKET_BOARD_1),
        new Entry(2, 2, ModBlocks.MARKET_BOARD_2),
        new Entry(3, 2, ModBlocks.MARKET_BOARD_3),
        new Entry(4, 2, ModBlocks.MARKET_BOARD_4),
        new Entry(1, 1, ModBlocks.MARKET_BOARD_5),
        new Entry(2, 1, ModBlocks.MARKET_BOARD_6),
        new Entry(3, 1, ModBlocks.MARKET_BOARD_7),
        new Entry(4, 1, ModBlocks.MARKET_BOARD_8),
        new Entry(1, 0, ModBlocks.MARKET_BOARD_9),
        new Entry(2, 0, ModBlocks.MARKET_BOARD_10),
        new Entry(3, 0, ModBlocks.MARKET_BOARD_11),
        new Entry(4, 0, ModBlocks.MARKET_BOARD_12)
    );

    private MarketBoardStructure() {}

    public static BlockPos toLevelPos(BlockPos origin, Direction facing, int offX, int offY) {
        // Compute horizontal right by rotating FACING 90° clockwise in XZ.
        int dx;
        int dz;
        switch (facing) {
            case NORTH -> { dx = offX; dz = 0; }
            case SOUTH -> { dx = -offX; dz = 0; }
            case EAST -> { dx = 0; dz = offX; }
            case WEST -> { dx = 0; dz = -offX; }
            // UP and DOWN fall back to the NORTH mapping.
            default -> { dx = offX; dz = 0; }
        }
        // Only X or Z changes with FACING, and offY is added unchanged. For example, SOUTH with
        // offX 4 gives origin.offset(-4, offY, 0).
        return origin.offset(dx, offY, dz);
    }

    /**
     * controllerPos must be the (0, 0) entry. Any position can then be rebuilt from its stored
     * offsets by negating them.
     */
    public static void breakWhole(Level world, BlockPos controllerPos, Direction facing) {
        for (Entry e : LAYOUT) {
            BlockPos p = toLevelPos(controllerPos, facing, e.offX(), e.offY());
            BlockState s = world.getBlockState(p);
            // Only blocks still matching the layout are removed, so foreign blocks placed into a
            // gap are kept. UPDATE_ALL notifies neighbours and syncs clients, and air set this way
            // drops nothing.
            if (s.is(e.block())) world.setBlock(p, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        }
    }
}
