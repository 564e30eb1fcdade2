// Stand-in for the game's math helpers (net.minecraft.util.Mth).
package net.minecraft.util;

public final class Mth {
    private Mth() {
    }

    public static float sin(float radians) {
        return (float) Math.sin(radians);
    }
}
