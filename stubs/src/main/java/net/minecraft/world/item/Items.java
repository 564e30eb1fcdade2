// Stand-in for the game's vanilla items (net.minecraft.world.item.Items): a few plain items to build and trade with.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class Items {
    /**
     * In the game, air has its own item class. Here it is a plain BlockItem for the air block.
     */
    public static final Item AIR = block("air", Blocks.AIR);
    public static final Item STONE = block("stone", Blocks.STONE);
    public static final Item DIRT = block("dirt", Blocks.DIRT);
    public static final Item DIAMOND = item("diamond", new Item.Properties());
    public static final Item EMERALD = item("emerald", new Item.Properties());
    public static final Item GOLD_INGOT = item("gold_ingot", new Item.Properties());
    public static final Item IRON_INGOT = item("iron_ingot", new Item.Properties());
    public static final Item BREAD = item("bread", new Item.Properties());
    public static final Item DIAMOND_SWORD = item("diamond_sword", new Item.Properties().stacksTo(1));
    // More currencies to choose from: the Plus board takes up to 16.
    public static final Item APPLE = item("apple", new Item.Properties());
    public static final Item COAL = item("coal", new Item.Properties());
    public static final Item COPPER_INGOT = item("copper_ingot", new Item.Properties());
    public static final Item NETHERITE_INGOT = item("netherite_ingot", new Item.Properties());
    public static final Item LAPIS_LAZULI = item("lapis_lazuli", new Item.Properties());
    public static final Item REDSTONE = item("redstone", new Item.Properties());
    public static final Item QUARTZ = item("quartz", new Item.Properties());
    public static final Item AMETHYST_SHARD = item("amethyst_shard", new Item.Properties());

    private Items() {
    }

    private static ResourceKey<Item> key(String path) {
        return ResourceKey.create(Registries.ITEM, Identifier.withDefaultNamespace(path));
    }

    private static Item item(String path, Item.Properties props) {
        return Registry.register(BuiltInRegistries.ITEM, Identifier.withDefaultNamespace(path), new Item(props.setId(key(path))));
    }

    private static Item block(String path, Block block) {
        return Registry.register(BuiltInRegistries.ITEM, Identifier.withDefaultNamespace(path),
                new BlockItem(block, new Item.Properties().setId(key(path))));
    }
}
