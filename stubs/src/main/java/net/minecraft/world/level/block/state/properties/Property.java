// Stand-in for the game's block state property (net.minecraft.world.level.block.state.properties.Property): a name and its allowed values.
package net.minecraft.world.level.block.state.properties;

import java.util.List;

public abstract class Property<T> {
    private final String name;
    private final List<T> values;

    protected Property(String name, List<T> values) {
        this.name = name;
        this.values = List.copyOf(values);
    }

    public String getName() {
        return name;
    }

    public List<T> getPossibleValues() {
        return values;
    }

    /** The value as it appears in a printed block state, e.g. "south" or "3". */
    public abstract String getName(T value);
}
