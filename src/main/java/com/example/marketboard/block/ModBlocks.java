/*
 * Creates every block of the standard and plus market boards as static fields when the class
 * loads, each with shared properties keyed to its registry id. register() then adds all of them to
 * the block registry under the marketboard namespace. Only the two controller blocks receive
 * items, and these are added to the functional blocks and search creative tabs. The three set
 * methods give lookups for the standard board, the plus board, or both together.
 */
package com.example.marketboard.block;

import java.util.Set;

import net.fabricmc.fabric.api.creativetab.v1.CreativeModeTabEvents;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.PushReaction;

public final class ModBlocks {
    /**
     * Each controller identifier serves twice, once for the block and once for its item.
     */
    private static final Identifier ID_CONTROLLER = Identifier.fromNamespaceAndPath("marketboard", "market_board");
    private static final Identifier ID_CONTROLLER_PLUS = Identifier.fromNamespaceAndPath("marketboard", "market_board_plus");
    /**
     * The block key and item key share one identifier; the registry type in each key keeps them
     * apart.
     */
    private static final ResourceKey<Block> KEY_CONTROLLER =
        ResourceKey.create(Registries.BLOCK, ID_CONTROLLER);
    private static final ResourceKey<Item> KEY_CONTROLLER_ITEM =
        ResourceKey.create(Registries.ITEM, ID_CONTROLLER);
    private static final ResourceKey<Block> KEY_CONTROLLER_PLUS =
        ResourceKey.create(Registries.BLOCK, ID_CONTROLLER_PLUS);
    private static final ResourceKey<Item> KEY_CONTROLLER_PLUS_ITEM =
        ResourceKey.create(Registries.ITEM, ID_CONTROLLER_PLUS);

    /**
     * Every id uses the marketboard namespace; id("market_board_3") yields
     * marketboard:market_board_3.
     */
    private static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath("marketboard", path);
    }

    /**
     * A block's key is set on its properties and must match the id it is later registered under.
     * Both are therefore built from the same path string.
     */
    private static ResourceKey<Block> blockKey(String path) {
        return ResourceKey.create(Registries.BLOCK, id(path));
    }

    /**
     * Every block gets hardness 2.0 and explosion resistance 1200. noOcclusion keeps neighbouring
     * faces rendered next to these blocks. PushReaction.BLOCK stops pistons from moving any single
     * cell out of a board.
     */
    private static BlockBehaviour.Properties settings(ResourceKey<Block> key) {
        return BlockBehaviour.Properties.of()
            .setId(key)
            .strength(2.0f, 1200.0f)
            .noOcclusion()
            .pushReaction(PushReaction.BLOCK);
    }

    /**
     * Controllers use the fixed controller keys, so each block's key path equals the item path
     * used in register().
     */
    public static final Block HV_TERMINAL = new HvTerminalBlock(settings(KEY_CONTROLLER));
    public static final Block HV_TERMINAL_PLUS = new HvTerminalPlusBlock(settings(KEY_CONTROLLER_PLUS));

    /**
     * Standard board: the animated part above the controller plus modules 1 to 12 for the wall
     * beside them.
     */
    public static final Block MARKET_BOARD_A = new AnimatedPampaPartBlock(settings(blockKey("market_board_a")));
    public static final Block MARKET_BOARD_1 = new MarketBoardPartBlock(settings(blockKey("market_board_1")));
    public static final Block MARKET_BOARD_2 = new MarketBoardPartBlock(settings(blockKey("market_board_2")));
    public static final Block MARKET_BOARD_3 = new MarketBoardPartBlock(settings(blockKey("market_board_3")));
    public static final Block MARKET_BOARD_4 = new MarketBoardPartBlock(settings(blockKey("market_board_4")));
    public static final Block MARKET_BOARD_5 = new MarketBoardPartBlock(settings(blockKey("market_board_5")));
    public static final Block MARKET_BOARD_6 = new MarketBoardPartBlock(settings(blockKey("market_board_6")));
    public static final Block MARKET_BOARD_7 = new MarketBoardPartBlock(settings(blockKey("market_board_7")));
    public static final Block MARKET_BOARD_8 = new MarketBoardPartBlock(settings(blockKey("market_board_8")));
    public static final Block MARKET_BOARD_9 = new MarketBoardPartBlock(settings(blockKey("market_board_9")));
    public static final Block MARKET_BOARD_10 = new MarketBoardPartBlock(settings(blockKey("market_board_10")));
    public static final Block MARKET_BOARD_11 = new MarketBoardPartBlock(settings(blockKey("market_board_11")));
    public static final Block MARKET_BOARD_12 = new MarketBoardPartBlock(settings(blockKey("market_board_12")));

    /**
     * Plus board blocks, built from their own classes. MarketBoardPlusStructure.LAYOUT refers to
     * these exact instances, and breakWhole removes only cells holding them.
     */
    public static final Block MARKET_BOARD_PLUS_A = new AnimatedPampaPlusPartBlock(settings(blockKey("market_board_plus_a")));
    public static final Block MARKET_BOARD_PLUS_1 = new MarketBoardPlusPartBlock(settings(blockKey("market_board_plus_1")));
    public static final Block MARKET_BOARD_PLUS_2 = new MarketBoardPlusPartBlock(settings(blockKey("market_board_plus_2")));
    public static final Block MARKET_BOARD_PLUS_3 = new MarketBoardPlusPartBlock(settings(blockKey("market_board_plus_3")));
    public static final Block MARKET_BOARD_PLUS_4 = new MarketBoardPlusPartBlock(settings(blockKey("market_board_plus_4")));
    public static final Block MARKET_BOARD_PLUS_5 = new MarketBoardPlusPartBlock(settings(blockKey("market_board_plus_5")));
    public static final Block MARKET_BOARD_PLUS_6 = new MarketBoardPlusPartBlock(settings(blockKey("market_board_plus_6")));
    public static final Block MARKET_BOARD_PLUS_7 = new MarketBoardPlusPartBlock(settings(blockKey("market_board_plus_7")));
    public static final Block MARKET_BOARD_PLUS_8 = new MarketBoardPlusPartBlock(settings(blockKey("market_board_plus_8")));
    public static final Block MARKET_BOARD_PLUS_9 = new MarketBoardPlusPartBlock(settings(blockKey("market_board_plus_9")));
    public static final Block MARKET_BOARD_PLUS_10 = new MarketBoardPlusPartBlock(settings(blockKey("market_board_plus_10")));
    public static final Block MARKET_BOARD_PLUS_11 = new MarketBoardPlusPartBlock(settings(blockKey("market_board_plus_11")));
    public static final Block MARKET_BOARD_PLUS_12 = new MarketBoardPlusPartBlock(settings(blockKey("market_board_plus_12")));

    private ModBlocks() {}

    /**
     * Set.of builds a new immutable set on each call and throws on duplicate elements. Duplicates
     * cannot occur here because every field is a separately constructed instance. The set holds
     * the 14 standard blocks.
     */
    public static Set<Block> allMarketBoardBlocks() {
        return Set.of(
            HV_TERMINAL,
            MARKET_BOARD_A,
            MARKET_BOARD_1,
            MARKET_BOARD_2,
            MARKET_BOARD_3,
            MARKET_BOARD_4,
            MARKET_BOARD_5,
            MARKET_BOARD_6,
            MARKET_BOARD_7,
            MARKET_BOARD_8,
            MARKET_BOARD_9,
            MARKET_BOARD_10,
            MARKET_BOARD_11,
            MARKET_BOARD_12
        );
    }

    /**
     * The 14 plus-variant blocks, listed in the same order as the standard set.
     */
    public static Set<Block> allMarketBoardPlusBlocks() {
        return Set.of(
            HV_TERMINAL_PLUS,
            MARKET_BOARD_PLUS_A,
            MARKET_BOARD_PLUS_1,
            MARKET_BOARD_PLUS_2,
            MARKET_BOARD_PLUS_3,
            MARKET_BOARD_PLUS_4,
            MARKET_BOARD_PLUS_5,
            MARKET_BOARD_PLUS_6,
            MARKET_BOARD_PLUS_7,
            MARKET_BOARD_PLUS_8,
            MARKET_BOARD_PLUS_9,
            MARKET_BOARD_PLUS_10,
            MARKET_BOARD_PLUS_11,
            MARKET_BOARD_PLUS_12
        );
    }

    /**
     * Union of the two sets above, 28 blocks in total. The lists are maintained by hand, so a
     * block added to either set must also be added here.
     */
    public static Set<Block> allBoardsAny() {
        return Set.of(
            HV_TERMINAL,
            MARKET_BOARD_A,
            MARKET_BOARD_1,
            MARKET_BOARD_2,
            MARKET_BOARD_3,
            MARKET_BOARD_4,
            MARKET_BOARD_5,
            MARKET_BOARD_6,
            MARKET_BOARD_7,
            MARKET_BOARD_8,
            MARKET_BOARD_9,
            MARKET_BOARD_10,
            MARKET_BOARD_11,
            MARKET_BOARD_12,
            HV_TERMINAL_PLUS,
            MARKET_BOARD_PLUS_A,
            MARKET_BOARD_PLUS_1,
            MARKET_BOARD_PLUS_2,
            MARKET_BOARD_PLUS_3,
            MARKET_BOARD_PLUS_4,
            MARKET_BOARD_PLUS_5,
            MARKET_BOARD_PLUS_6,
            MARKET_BOARD_PLUS_7,
            MARKET_BOARD_PLUS_8,
            MARKET_BOARD_PLUS_9,
            MARKET_BOARD_PLUS_10,
            MARKET_BOARD_PLUS_11,
            MARKET_BOARD_PLUS_12
        );
    }

    /**
     * Registers all 28 blocks, then the two controller items, then the creative tab listeners.
     * Each id repeats the path given to blockKey for the same field, such as market_board_plus_7
     * in both places, so every block's key matches its registry entry.
     */
    public static void register() {
        // The standard controller is registered under ID_CONTROLLER, the same identifier that
        // KEY_CONTROLLER was built from.
        Registry.register(BuiltInRegistries.BLOCK, ID_CONTROLLER, HV_TERMINAL);
        Registry.register(BuiltInRegistries.BLOCK, id("market_board_a"), MARKET_BOARD_A);
        Registry.register(BuiltInRegistries.BLOCK, id("market_board_1"), MARKET_BOARD_1);
        Registry.register(BuiltInRegistries.BLOCK, id("market_board_2"), MARKET_BOARD_2);
        Registry.register(BuiltInRegistries.BLOCK, id("market_board_3"), MARKET_BOARD_3);
        Registry.register(BuiltInRegistries.BLOCK, id("market_board_4"), MARKET_BOARD_4);
        Registry.register(BuiltInRegistries.BLOCK, id("market_board_5"), MARKET_BOARD_5);
        Registry.register(BuiltInRegistries.BLOCK, id("market_board_6"), MARKET_BOARD_6);
        Registry.register(BuiltInRegistries.BLOCK, id("market_board_7"), MARKET_BOARD_7);
        Registry.register(BuiltInRegistries.BLOCK, id("market_board_8"), MARKET_BOARD_8);
        Registry.register(BuiltInRegistries.BLOCK, id("market_board_9"), MARKET_BOARD_9);
        Registry.register(BuiltInRegistries.BLOCK, id("market_board_10"), MARKET_BOARD_10);
        Registry.register(BuiltInRegistries.BLOCK, id("market_board_11"), MARKET_BOARD_11);
        Registry.register(BuiltInRegistries.BLOCK, id("market_board_12"), MARKET_BOARD_12);

        // The plus blocks follow the same pattern under the market_board_plus ids.
        Registry.register(BuiltInRegistries.BLOCK, ID_CONTROLLER_PLUS, HV_TERMINAL_PLUS);
        Registry.register(BuiltInRegistries.BLOCK, id("market_board_plus_a"), MARKET_BOARD_PLUS_A);
        Registry.register(BuiltInRegistries.BLOCK, id("market_board_plus_1"), MARKET_BOARD_PLUS_1);
        Registry.register(BuiltInRegistries.BLOCK, id("market_board_plus_2"), MARKET_BOARD_PLUS_2);
        Registry.register(BuiltInRegistries.BLOCK, id("market_board_plus_3"), MARKET_BOARD_PLUS_3);
        Registry.register(BuiltInRegistries.BLOCK, id("market_board_plus_4"), MARKET_BOARD_PLUS_4);
        Registry.register(BuiltInRegistries.BLOCK, id("market_board_plus_5"), MARKET_BOARD_PLUS_5);
        Registry.register(BuiltInRegistries.BLOCK, id("market_board_plus_6"), MARKET_BOARD_PLUS_6);
        Registry.register(BuiltInRegistries.BLOCK, id("market_board_plus_7"), MARKET_BOARD_PLUS_7);
        Registry.register(BuiltInRegistries.BLOCK, id("market_board_plus_8"), MARKET_BOARD_PLUS_8);
        Registry.register(BuiltInRegistries.BLOCK, id("market_board_plus_9"), MARKET_BOARD_PLUS_9);
        Registry.register(BuiltInRegistries.BLOCK, id("market_board_plus_10"), MARKET_BOARD_PLUS_10);
        Registry.register(BuiltInRegistries.BLOCK, id("market_board_plus_11"), MARKET_BOARD_PLUS_11);
        Registry.register(BuiltInRegistries.BLOCK, id("market_board_plus_12"), MARKET_BOARD_PLUS_12);

        // Registry.register returns the item it was given; the tab listeners below capture this
        // returned value. No items are registered for the part blocks here.
        Item controllerItem = Registry.register(
            BuiltInRegistries.ITEM,
            ID_CONTROLLER,
            new BlockItem(
                HV_TERMINAL,
                new Item.Properties().setId(KEY_CONTROLLER_ITEM)
            )
        );
        // Uses the plus controller's item key, which shares its identifier with the plus
        // controller block.
        Item controllerPlusItem = Registry.register(
            BuiltInRegistries.ITEM,
            ID_CONTROLLER_PLUS,
            new BlockItem(
                HV_TERMINAL_PLUS,
                new Item.Properties().setId(KEY_CONTROLLER_PLUS_ITEM)
            )
        );

        // The listener runs whenever the functional blocks tab builds its contents and adds both
        // controller items each time.
        CreativeModeTabEvents.modifyOutputEvent(CreativeModeTabs.FUNCTIONAL_BLOCKS).register(output -> {
            output.accept(controllerItem);
            output.accept(controllerPlusItem);
        });
        // The search tab has its own listener, so the items are added there as well to make them
        // findable.
        CreativeModeTabEvents.modifyOutputEvent(CreativeModeTabs.SEARCH).register(output -> {
            output.accept(controllerItem);
            output.accept(controllerPlusItem);
        });
    }
}
