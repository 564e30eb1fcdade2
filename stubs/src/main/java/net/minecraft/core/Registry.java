// Stand-in for the game's registry (net.minecraft.core.Registry): ids to values, refusing a duplicate id or value.
package net.minecraft.core;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.Identifier;

public class Registry<T> {
    private final String name;
    private final Identifier defaultId;
    private final Map<Identifier, T> byId = new LinkedHashMap<>();
    private final Map<T, Identifier> byValue = new IdentityHashMap<>();

    /** defaultId, when not null, is what getValue answers for an unknown id (air for blocks and items). */
    public Registry(String name, Identifier defaultId) {
        this.name = name;
        this.defaultId = defaultId;
    }

    public static <V, T extends V> T register(Registry<V> registry, Identifier id, T value) {
        if (registry.byId.containsKey(id)) {
            throw new IllegalStateException("Duplicate id " + id + " in registry " + registry.name);
        }
        if (registry.byValue.containsKey(value)) {
            throw new IllegalStateException("Value already registered as " + registry.byValue.get(value) + " in registry " + registry.name);
        }
        registry.byId.put(id, value);
        registry.byValue.put(value, id);
        return value;
    }

    public T getValue(Identifier id) {
        T v = byId.get(id);
        return v != null || defaultId == null ? v : byId.get(defaultId);
    }

    public Identifier getKey(T value) {
        return byValue.get(value);
    }

    public Set<Identifier> keySet() {
        return Collections.unmodifiableSet(byId.keySet());
    }
}
