// Stand-in for the game's entity (net.minecraft.world.entity.Entity): id, world, position, facing and sneaking.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;

public abstract class Entity {
    private final UUID uuid;
    private final Level level;
    private double x;
    private double y;
    private double z;
    private Direction direction = Direction.NORTH;
    private boolean shiftKeyDown;

    protected Entity(Level level, UUID uuid) {
        this.level = level;
        this.uuid = uuid;
    }

    public Level level() {
        return level;
    }

    public UUID getUUID() {
        return uuid;
    }

    public abstract Component getName();

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    /** The block the entity stands in. */
    public BlockPos blockPosition() {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** The horizontal direction the entity looks in. */
    public Direction getDirection() {
        return direction;
    }

    /** Stand-in: turn to look in a horizontal direction. */
    public void setDirection(Direction direction) {
        this.direction = direction;
    }

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean down) {
        this.shiftKeyDown = down;
    }

    public void sendSystemMessage(Component message) {
    }
}
