// Stand-in for the game's stream codec (net.minecraft.network.codec.StreamCodec): writes a payload to a buffer and reads it back.
package net.minecraft.network.codec;

public interface StreamCodec<B, V> {
    void encode(B buf, V value);

    V decode(B buf);

    static <B, V> StreamCodec<B, V> of(StreamEncoder<B, V> encoder, StreamDecoder<B, V> decoder) {
        return new StreamCodec<>() {
            @Override
            public void encode(B buf, V value) {
                encoder.encode(buf, value);
            }

            @Override
            public V decode(B buf) {
                return decoder.decode(buf);
            }
        };
    }

    static <B, V> StreamCodec<B, V> ofMember(StreamMemberEncoder<B, V> encoder, StreamDecoder<B, V> decoder) {
        return of((buf, value) -> encoder.encode(value, buf), decoder);
    }

    // Writes nothing; decoding gives the instance. Encoding any other value is a bug.
    static <B, V> StreamCodec<B, V> unit(V instance) {
        return of((buf, value) -> {
            if (!instance.equals(value)) {
                throw new IllegalStateException("Can't encode '" + value + "', expected '" + instance + "'");
            }
        }, buf -> instance);
    }
}
