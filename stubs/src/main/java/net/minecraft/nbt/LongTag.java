// Stand-in for the game's long tag (net.minecraft.nbt.LongTag): one 64-bit number.
package net.minecraft.nbt;

public record LongTag(long value) implements Tag {
    public static LongTag valueOf(long value) {
        return new LongTag(value);
    }

    @Override
    public byte getId() {
        return TAG_LONG;
    }

    @Override
    public String toString() {
        return value + "L";
    }
}
