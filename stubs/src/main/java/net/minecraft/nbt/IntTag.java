// Stand-in for the game's int tag (net.minecraft.nbt.IntTag): one 32-bit number.
package net.minecraft.nbt;

public record IntTag(int value) implements Tag {
    public static IntTag valueOf(int value) {
        return new IntTag(value);
    }

    @Override
    public byte getId() {
        return TAG_INT;
    }

    @Override
    public String toString() {
        return Integer.toString(value);
    }
}
