// Stand-in for the game's client world (net.minecraft.client.multiplayer.ClientLevel): shows the integrated server's world.
package net.minecraft.client.multiplayer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class ClientLevel extends Level {
    private final Level shown;

    /** In one process the client sees the server's blocks, block entities and time as they are. */
    public ClientLevel(Level shown) {
        super(true);
        this.shown = shown;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return shown.getBlockState(pos);
    }

    @Override
    @Nullable
    public BlockEntity getBlockEntity(BlockPos pos) {
        return shown.getBlockEntity(pos);
    }

    @Override
    public long getGameTime() {
        return shown.getGameTime();
    }
}
