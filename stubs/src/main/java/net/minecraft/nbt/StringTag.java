// Stand-in for the game's string tag (net.minecraft.nbt.StringTag): one text value.
package net.minecraft.nbt;

import java.util.Objects;

public record StringTag(String value) implements Tag {
    public StringTag {
        Objects.requireNonNull(value, "value");
    }

    public static StringTag valueOf(String value) {
        return new StringTag(value);
    }

    @Override
    public byte getId() {
        return TAG_STRING;
    }

    @Override
    public String toString() {
        // Always uses double quotes; the game may single-quote instead.
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
