// Stand-in for the game's stream decoder (net.minecraft.network.codec.StreamDecoder): reads a value from a buffer.
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamDecoder<B, V> {
    V decode(B buf);
}
