// Stand-in for the game's enum block state property (EnumProperty): the listed constants of an enum.
package net.minecraft.world.level.block.state.properties;

import java.util.List;
import java.util.Locale;

public final class EnumProperty<E extends Enum<E>> extends Property<E> {
    private EnumProperty(String name, List<E> values) {
        super(name, values);
    }

    @SafeVarargs
    public static <E extends Enum<E>> EnumProperty<E> create(String name, Class<E> type, E... values) {
        return new EnumProperty<>(name, List.of(values.length == 0 ? type.getEnumConstants() : values));
    }

    @Override
    public String getName(E value) {
        return value.name().toLowerCase(Locale.ROOT);
    }
}
