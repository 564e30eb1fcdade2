// Stand-in for the game's shape factory (Shapes): the empty and the full block.
package net.minecraft.world.phys.shapes;

public final class Shapes {
    private static final VoxelShape EMPTY = new VoxelShape(0, 0, 0, 0, 0, 0);
    private static final VoxelShape BLOCK = new VoxelShape(0, 0, 0, 1, 1, 1);

    private Shapes() {
    }

    public static VoxelShape empty() {
        return EMPTY;
    }

    public static VoxelShape block() {
        return BLOCK;
    }
}
