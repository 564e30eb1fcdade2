// Stand-in for the game's stream encoder (net.minecraft.network.codec.StreamEncoder): writes a value to a buffer.
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamEncoder<B, V> {
    void encode(B buf, V value);
}
