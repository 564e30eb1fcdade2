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

    /** The yaw that looks this way: south 0, west 90, north 180, east 270; up and down 0. */
    public float toYRot() {
        return switch (this) {
            case SOUTH -> 0F;
            case WEST -> 90F;
            case NORTH -> 180F;
            case EAST -> 270F;
            default -> 0F;
        };
    }

    public String getSerializedName() {
        return name().toLowerCase(Locale.ROOT);
    }
}
