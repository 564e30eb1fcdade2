// Stand-in for the game's member-style stream encoder (net.minecraft.network.codec.StreamMemberEncoder): a value writing itself to a buffer.
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamMemberEncoder<B, V> {
    void encode(V value, B buf);
}
