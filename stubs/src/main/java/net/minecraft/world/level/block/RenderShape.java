// Stand-in for the game's render shape enum (RenderShape).
package net.minecraft.world.level.block;

public enum RenderShape {
    INVISIBLE, MODEL
}
