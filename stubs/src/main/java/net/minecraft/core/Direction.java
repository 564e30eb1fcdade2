// Stand-in for the game's direction enum (net.minecraft.core.Direction): the six faces and their opposites.
package net.minecraft.core;

import java.util.Locale;

public enum Direction {
    DOWN, UP, NORTH, SOUTH, WEST, EAST;

    public Direction getOpposite() {
        return switch (this) {
            case DOWN -> UP;
            case UP -> DOWN;
            case NORTH -> SOUTH;
            case SOUTH -> NORTH;
            case WEST -> EAST;
            case EAST -> WEST;
        };
    }

    public String getSerializedName() {
        return name().toLowerCase(Locale.ROOT);
    }
}
