// Stand-in for the game's interaction result (net.minecraft.world.InteractionResult).
package net.minecraft.world;

public enum InteractionResult {
    SUCCESS, PASS, FAIL
}
