// Stand-in for the game's item (net.minecraft.world.item.Item): its id, stack size and display name key.
package net.minecraft.world.item;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/**
 * Keeps only the id and stack size, unlike the game's Item and its Properties, which also carry
 * data components and other settings.
 */
public class Item {
    private final ResourceKey<Item> id;
    private final int maxStackSize;

    public Item(Properties properties) {
        if (properties.id == null) throw new NullPointerException("Item id not set");
        this.id = properties.id;
        this.maxStackSize = properties.maxStackSize;
    }

    public int getDefaultMaxStackSize() {
        return maxStackSize;
    }

    /** "item.<namespace>.<path>", the key of the item's display name. */
    public String getDescriptionId() {
        Identifier i = id.identifier();
        return "item." + i.getNamespace() + "." + i.getPath().replace('/', '.');
    }

    @Override
    public String toString() {
        return id.identifier().toString();
    }

    public static class Properties {
        private ResourceKey<Item> id;
        private int maxStackSize = 64;

        public Properties setId(ResourceKey<Item> id) {
            this.id = id;
            return this;
        }

        public Properties stacksTo(int max) {
            this.maxStackSize = max;
            return this;
        }
    }
}
