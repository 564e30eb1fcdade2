// Stand-in for the game's NBT file format (net.minecraft.nbt.NbtIo): a compound tag as binary (type byte, name, payload).
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public final class NbtIo {
    private static final int MAX_DEPTH = 512;
    private static final int MAX_STRING_BYTES = 16 * 1024 * 1024;

    private NbtIo() {
    }

    public static void write(CompoundTag tag, DataOutput out) throws IOException {
        out.writeByte(Tag.TAG_COMPOUND);
        writeString("", out);
        writePayload(tag, out);
    }

    public static CompoundTag read(DataInput in) throws IOException {
        byte type = in.readByte();
        if (type != Tag.TAG_COMPOUND) {
            throw new IOException("Root tag must be a compound, found type " + type);
        }
        readString(in);
        return (CompoundTag) readPayload(type, in, 0);
    }

    // Compound: (type, name, payload) per entry, then TAG_END. List: count, then (type, payload) per element.
    private static void writePayload(Tag tag, DataOutput out) throws IOException {
        if (tag instanceof ByteTag b) {
            out.writeByte(b.value());
        } else if (tag instanceof IntTag i) {
            out.writeInt(i.value());
        } else if (tag instanceof LongTag l) {
            out.writeLong(l.value());
        } else if (tag instanceof StringTag s) {
            writeString(s.value(), out);
        } else if (tag instanceof ListTag list) {
            // The game's format writes the element type byte once, before the count, and all
            // elements share it; here every element carries its own type byte, so lists don't
            // match the game's layout.
            out.writeInt(list.size());
            for (Tag element : list) {
                out.writeByte(element.getId());
                writePayload(element, out);
            }
        } else if (tag instanceof CompoundTag compound) {
            for (String key : compound.keySet()) {
                Tag value = compound.get(key);
                out.writeByte(value.getId());
                writeString(key, out);
                writePayload(value, out);
            }
            out.writeByte(Tag.TAG_END);
        } else {
            throw new IOException("Cannot write tag " + tag.getClass().getName());
        }
    }

    private static Tag readPayload(byte type, DataInput in, int depth) throws IOException {
        if (depth > MAX_DEPTH) {
            throw new IOException("Tag nested deeper than " + MAX_DEPTH);
        }
        switch (type) {
            case Tag.TAG_BYTE:
                return ByteTag.valueOf(in.readByte());
            case Tag.TAG_INT:
                return IntTag.valueOf(in.readInt());
            case Tag.TAG_LONG:
                return LongTag.valueOf(in.readLong());
            case Tag.TAG_STRING:
                return StringTag.valueOf(readString(in));
            case Tag.TAG_LIST: {
                int size = in.readInt();
                if (size < 0) {
                    throw new IOException("Negative list size " + size);
                }
                ListTag list = new ListTag();
                for (int i = 0; i < size; i++) {
                    list.add(readPayload(in.readByte(), in, depth + 1));
                }
                return list;
            }
            case Tag.TAG_COMPOUND: {
                CompoundTag compound = new CompoundTag();
                for (byte t = in.readByte(); t != Tag.TAG_END; t = in.readByte()) {
                    String key = readString(in);
                    compound.put(key, readPayload(t, in, depth + 1));
                }
                return compound;
            }
            default:
                throw new IOException("Unknown tag type " + type);
        }
    }

    // Length-prefixed UTF-8, so strings of any length fit.
    private static void writeString(String s, DataOutput out) throws IOException {
        // The game's NBT writes strings with DataOutput.writeUTF, an unsigned 16-bit length and
        // modified UTF-8, so strings (and root names) here don't match the game's bytes, and
        // neither side reads the other's files.
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        out.writeInt(bytes.length);
        out.write(bytes);
    }

    private static String readString(DataInput in) throws IOException {
        int length = in.readInt();
        if (length < 0 || length > MAX_STRING_BYTES) {
            throw new IOException("Bad string length " + length);
        }
        byte[] bytes = new byte[length];
        in.readFully(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
