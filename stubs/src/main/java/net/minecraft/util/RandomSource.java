// Stand-in for the game's random source (net.minecraft.util.RandomSource): sound instances take one; nothing here draws from it.
package net.minecraft.util;

public interface RandomSource {
    static RandomSource create() {
        return new RandomSource() {
        };
    }
}
