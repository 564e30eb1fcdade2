/*
 * Holds the plus board's fixed layout and converts layout offsets into world positions for a
 * facing. breakWhole combines the two to clear the structure starting from the controller
 * position.
 */
package com.example.marketboard.block;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class MarketBoardPlusStructure {
    /**
     * One layout cell: the horizontal and vertical offset from the controller, and the block
     * expected there.
     */
    public record Entry(int offX, int offY, Block block) {}

    /**
     * The controller is at (0,0) with the animated part at (0,1). Modules 1 to 4 sit on row 2, 5
     * to 8 on row 1 and 9 to 12 on row 0, across columns 1 to 4.
     */
    public static final List<Entry> LAYOUT = List.of(
        new Entry(0, 0, ModBlocks.HV_TERMINAL_PLUS),
        new Entry(0, 1, ModBlocks.MARKET_BOARD_PLUS_A),
        new Entry(1, 2, ModBlocks.MARKET_BOARD_PLUS_1),
        new Entry(2, 2, ModBlocks.MARKET_BOARD_PLUS_2),
        new Entry(3, 2, ModBlocks.MARKET_BOARD_PLUS_3),
        new Entry(4, 2, ModBlocks.MARKET_BOARD_PLUS_4),
        new Entry(1, 1, ModBlocks.MARKET_BOARD_PLUS_5),
        new Entry(2, 1, ModBlocks.MARKET_BOARD_PLUS_6),
        new Entry(3, 1, ModBlocks.MARKET_BOARD_PLUS_7),
        new Entry(4, 1, ModBlocks.MARKET_BOARD_PLUS_8),
        new Entry(1, 0, ModBlocks.MARKET_BOARD_PLUS_9),
        new Entry(2, 0, ModBlocks.MARKET_BOARD_PLUS_10),
        new Entry(3, 0, ModBlocks.MARKET_BOARD_PLUS_11),
        new Entry(4, 0, ModBlocks.MARKET_BOARD_PLUS_12)
    );

    private MarketBoardPlusStructure() {}

    /**
     * offX runs along +x for NORTH, -x for SOUTH, +z for EAST and -z for WEST, and offY always
     * runs upward. For example, origin (0,64,0) facing EAST with (2,1) gives (0,65,2). UP and DOWN
     * use the NORTH mapping.
     */
    public static BlockPos toLevelPos(BlockPos origin, Direction facing, int offX, int offY) {
        int dx;
        int dz;
        switch (facing) {
            case NORTH -> { dx = offX; dz = 0; }
            case SOUTH -> { dx = -offX; dz = 0; }
            case EAST -> { dx = 0; dz = offX; }
            case WEST -> { dx = 0; dz = -offX; }
            default -> { dx = offX; dz = 0; }
        }
        return origin.offset(dx, offY, dz);
    }

    public static void breakWhole(Level world, BlockPos controllerPos, Direction facing) {
        for (Entry e : LAYOUT) {
            BlockPos p = toLevelPos(controllerPos, facing, e.offX(), e.offY());
            BlockState s = world.getBlockState(p);
            // Cells holding any other block are skipped, so only blocks still matching the layout
            // become air.
            if (s.is(e.block())) world.setBlock(p, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        }
    }
}
