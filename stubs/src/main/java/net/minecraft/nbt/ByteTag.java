// Stand-in for the game's byte tag (net.minecraft.nbt.ByteTag): one byte, also used for booleans (0/1).
package net.minecraft.nbt;

public record ByteTag(byte value) implements Tag {
    public static ByteTag valueOf(byte value) {
        return new ByteTag(value);
    }

    public static ByteTag valueOf(boolean value) {
        return new ByteTag((byte) (value ? 1 : 0));
    }

    @Override
    public byte getId() {
        return TAG_BYTE;
    }

    @Override
    public String toString() {
        return value + "b";
    }
}
