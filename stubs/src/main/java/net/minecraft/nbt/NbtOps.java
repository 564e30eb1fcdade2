// Stand-in for the game's NBT codec format (net.minecraft.nbt.NbtOps): lets codecs write to and read from tags.
package net.minecraft.nbt;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();

    private NbtOps() {
    }

    @Override
    public Tag createString(String value) {
        return StringTag.valueOf(value);
    }

    @Override
    public Tag createInt(int value) {
        return IntTag.valueOf(value);
    }

    @Override
    public Tag createLong(long value) {
        return LongTag.valueOf(value);
    }

    @Override
    public Tag createBoolean(boolean value) {
        return ByteTag.valueOf(value);
    }

    @Override
    public Tag createList(List<Tag> values) {
        ListTag list = new ListTag();
        list.addAll(values);
        return list;
    }

    @Override
    public Tag createMap(Map<String, Tag> fields) {
        CompoundTag tag = new CompoundTag();
        fields.forEach(tag::put);
        return tag;
    }

    @Override
    public DataResult<String> getStringValue(Tag input) {
        if (input instanceof StringTag s) {
            return DataResult.success(s.value());
        }
        return DataResult.error(() -> "Not a string: " + input);
    }

    /**
     * Only byte, int and long tags read as numbers here, while the game's NbtOps reads every
     * numeric tag, including short, float and double.
     */
    @Override
    public DataResult<Number> getNumberValue(Tag input) {
        if (input instanceof ByteTag b) {
            return DataResult.success(b.value());
        }
        if (input instanceof IntTag i) {
            return DataResult.success(i.value());
        }
        if (input instanceof LongTag l) {
            return DataResult.success(l.value());
        }
        return DataResult.error(() -> "Not a number: " + input);
    }

    // Booleans are stored as bytes; any number other than 0 is true.
    @Override
    public DataResult<Boolean> getBooleanValue(Tag input) {
        DataResult<Number> number = getNumberValue(input);
        if (number.isSuccess()) {
            return DataResult.success(number.getOrThrow().longValue() != 0);
        }
        return DataResult.error(() -> "Not a boolean: " + input);
    }

    @Override
    public DataResult<List<Tag>> getList(Tag input) {
        if (input instanceof ListTag list) {
            return DataResult.success(new ArrayList<>(list));
        }
        return DataResult.error(() -> "Not a list: " + input);
    }

    @Override
    public DataResult<Map<String, Tag>> getMap(Tag input) {
        if (input instanceof CompoundTag compound) {
            Map<String, Tag> map = new LinkedHashMap<>();
            for (String key : compound.keySet()) {
                map.put(key, compound.get(key));
            }
            return DataResult.success(map);
        }
        return DataResult.error(() -> "Not a map: " + input);
    }
}
