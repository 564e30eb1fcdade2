// Stand-in for the game's hand enum (net.minecraft.world.InteractionHand).
package net.minecraft.world;

public enum InteractionHand {
    MAIN_HAND
}
