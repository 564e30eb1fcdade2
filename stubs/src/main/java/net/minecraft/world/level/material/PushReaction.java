// Stand-in for the game's piston reaction enum (PushReaction).
package net.minecraft.world.level.material;

public enum PushReaction {
    NORMAL, BLOCK
}
