/*
 * Boots the mod's server in a JUnit temporary world folder through a Play host, feeds it console
 * lines, and checks the printed text, the game registries and the two saved-state objects. boot
 * creates the host, runs its start lines and keeps it in last so that the @AfterEach method closes
 * it. Only the newest host is held there, so the two tests that boot a second host send "stop" to
 * the earlier one first. cells and count turn the look output of a placed board into text the
 * assertions can count.
 */
package com.example.marketboard;

import static org.junit.jupiter.api.Assertions.*;

import com.example.marketboard.block.ModBlocks;
import com.example.marketboard.hv.MarketBoardPlusState;
import com.example.marketboard.hv.MarketBoardState;
import com.example.marketboard.net.MBPayloads;
import com.example.marketboard.net.MBPlusPayloads;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Console;

/** The server side: the host boots from fabric.mod.json and is driven with console lines. */
class ServerJobsTest {
    /**
     * A fresh folder for each test; the restart test boots a second host on this same folder to
     * read the saved files back.
     */
    @TempDir
    Path world;
    /**
     * Null until boot runs; every test here calls boot, so the closing method never meets null.
     */
    private Play last;

    /** The server saves into the world folder as it stops, so it stops before the folder goes. */
    @AfterEach
    void stop() {
        last.close();
    }

    /**
     * Replaces last without closing the previous host, so a caller that boots twice must stop the
     * earlier one itself; returns the new host's console after its start lines have run.
     */
    private Console boot(String... lines) throws Exception {
        last = new Play(world);
        last.run(lines);
        return last.console;
    }

    private static long count(String out, String part) {
        // Counts matching output lines, not occurrences: a line that contains the piece twice
        // still counts once.
        return out.lines().filter(l -> l.contains(part)).count();
    }

    /** Each of the 15 positions of a board placed at (0,64,0) by a player facing north. */
    private static String cells(Console c, String prefix) {
        StringBuilder sb = new StringBuilder();
        // x steps from 0 down to -4 and y from 64 to 66 at z 0, giving the 5 by 3 = 15 positions;
        // their look outputs are joined in that order.
        for (int x = 0; x >= -4; x--) {
            for (int y = 64; y <= 66; y++) sb.append(c.run("look " + x + " " + y + " 0"));
        }
        // Replacing the id prefix with @ lets the same patterns fit either board; with the prefix
        // market_board_plus, "marketboard:market_board_plus_12" becomes "@_12".
        return sb.toString().replace("marketboard:" + prefix, "@");
    }

    @Test
    void startRegistersEverything() throws Exception {
        Console c = boot();
        assertEquals(28, BuiltInRegistries.BLOCK.keySet().stream().filter(id -> id.getNamespace().equals("marketboard")).count());
        assertEquals(2, BuiltInRegistries.ITEM.keySet().stream().filter(id -> id.getNamespace().equals("marketboard")).count());
        assertNotNull(BuiltInRegistries.BLOCK_ENTITY_TYPE.getValue(Identifier.parse("marketboard:pampa")));
        // This counts the whole sound registry, not only the marketboard namespace, so any other
        // sound registered in this host would change the 4.
        assertEquals(4, BuiltInRegistries.SOUND_EVENT.keySet().size());
        assertNotNull(PayloadTypeRegistry.serverboundPlay().codec(MBPayloads.C2SReprice.ID.id()));
        assertNotNull(PayloadTypeRegistry.clientboundPlay().codec(MBPlusPayloads.S2CConfig.ID.id()));
        // The suggest output gives one completion per line, so both root commands must match the
        // typed prefix.
        assertEquals("marketboard\nmarketboardplus\n", c.run("suggest /marketboar"));
    }

    @Test
    void creativeTabsListBothControllers() throws Exception {
        Console c = boot();
        for (String tab : List.of("functional_blocks", "search")) {
            String out = c.run("tab " + tab);
            assertTrue(out.contains("marketboard:market_board (") && out.contains("marketboard:market_board_plus ("), out);
        }
    }

    @Test
    void placeLaysOutBothBoardsOrNothing() throws Exception {
        Console c = boot("join alice op", "give marketboard:market_board", "give marketboard:market_board_plus", "give minecraft:dirt",
                "face north");
        assertEquals("placed marketboard:market_board at 0 64 0\n", c.run("place 0 64 0"));
        String base = cells(c, "market_board");
        assertEquals(14, count(base, "[facing=south,"));
        assertTrue(base.contains("@_a[facing=south,off_x=0,off_y=1] +block entity marketboard:pampa"), base);
        // The newline right after the closing bracket proves that this cell prints no block
        // entity, unlike the cell at off_x=0, off_y=1.
        assertTrue(base.contains("@_4[facing=south,off_x=4,off_y=2]\n"), base);
        c.run("break 0 64 0");
        c.run("select 2");
        // A single foreign block inside the footprint (x 0 to -4, y 64 to 66) is enough to refuse
        // the whole board, and no cell of it is placed.
        c.run("place -3 66 0");
        c.run("select 1");
        assertEquals("placement refused\n", c.run("place 0 64 0"));
        // At y 318 the three rows would span y 318 to 320, and this placement is refused as well.
        assertEquals("placement refused\n", c.run("place 0 318 0"));
        c.run("break -3 66 0");
        c.run("place 0 64 0");
        String plus = cells(c, "market_board_plus");
        assertEquals(14, count(plus, "[facing=south,"));
        assertTrue(plus.contains("@_12[facing=south,off_x=4,off_y=0]"), plus);
    }

    @Test
    void onlyOperatorsBreakTheWholeBoard() throws Exception {
        for (String item : List.of("market_board", "market_board_plus")) {
            // Each pass boots a new host on the same folder; the board from the first pass was
            // broken in full, so the second board fits at the same spot.
            Console c = boot("join alice op", "give marketboard:" + item, "place 0 64 0", "join bob");
            // A non-operator hitting any cell, here the middle one, gets a chat message and the
            // board stays whole.
            assertEquals("[to bob] Only OP2+ can break the Market Board.\nbreak refused\n", c.run("break -2 65 0"));
            assertEquals(14, count(cells(c, item), "[facing=south,"));
            c.run("as alice");
            // The break is reported for the cell that was hit, yet the next check finds all 15
            // positions turned to air.
            assertEquals("broke marketboard:" + item + "_6 at -2 65 0\n", c.run("break -2 65 0"));
            assertEquals(15, count(cells(c, item), "minecraft:air"));
            // Stops this host before the next pass boots another one on the same folder.
            c.run("stop");
        }
    }

    @Test
    void marketboardAdminCommands() throws Exception {
        Console c = boot("join alice op", "join bob", "as alice");
        // The state object is taken from the server, so the checks below test what the commands
        // changed, not only their chat output.
        MarketBoardState st = MarketBoardState.getAnyOverworld(c.server());
        assertEquals("[feedback] [MarketBoard] selfbuy = true\n", c.run("/marketboard selfbuy true"));
        // 81 exceeds the argument's maximum of 80, so the parser rejects it before the command
        // runs; the next line then sets 5.
        assertTrue(c.run("/marketboard sales limit_per_player 81").startsWith("[error] Integer must not be more than 80"));
        c.run("/marketboard sales limit_per_player 5");
        assertEquals("[error] Invalid item: nosuch:item\n", c.run("/marketboard currency nosuch:item"));
        String out = c.run("/marketboard currency minecraft:emerald");
        assertEquals(2, count(out, "S2CConfig[currencyStack=1 minecraft:emerald"), out);
        assertEquals(2, count(c.run("/marketboard sound false"), "soundEnabled=false"));
        assertTrue(st.isSelfBuyAllowed() && st.getMaxListingsPerPlayer() == 5 && !st.isBlockSoundEnabled());
        assertEquals("minecraft:emerald", st.getCurrencyItemIdString());
        assertEquals("minecraft:emerald\n", c.run("suggest /marketboard currency minecraft:em"));
        c.run("as bob");
        // bob is not an operator, so the command is refused and the selfbuy flag that alice set
        // stays true.
        assertEquals("[error] Permission required (OP2+).\n", c.run("/marketboard selfbuy false"));
        assertTrue(st.isSelfBuyAllowed());
    }

    @Test
    void marketboardPlusAdminCommands() throws Exception {
        Console c = boot("join alice op", "/marketboardplus currency clear");
        MarketBoardPlusState st = MarketBoardPlusState.getAnyOverworld(c.server());
        assertTrue(c.run("/marketboardplus currency add minecraft:emerald").contains("[feedback] [MarketBoard+] currency added: minecraft:emerald"));
        assertEquals("[error] Invalid item: nosuch:item\n", c.run("/marketboardplus currency add nosuch:item"));
        assertTrue(c.run("/marketboardplus currency remove minecraft:emerald").contains("currency removed"));
        assertEquals("[error] Not present: minecraft:emerald\n", c.run("/marketboardplus currency remove minecraft:emerald"));
        for (Identifier id : BuiltInRegistries.ITEM.keySet()) c.run("/marketboardplus currency add " + id);
        assertEquals(16, st.getAllowedCurrenciesList().size());
        assertTrue(c.run("/marketboardplus currency list").startsWith("[feedback] [MarketBoard+] allowed currencies (16) : minecraft:diamond, "));
        c.run("/marketboardplus selfbuy true");
        c.run("/marketboardplus sales limit_per_player 9");
        // The sound toggle's broadcast carries the whole Plus config, so the currency list appears
        // in the same output.
        assertTrue(c.run("/marketboardplus sound false").contains("S2CConfig[allowedCurrencies=[minecraft:diamond, "));
        assertTrue(st.isSelfBuyAllowed() && st.getMaxListingsPerPlayer() == 9 && !st.isBlockSoundEnabled());
        c.run("join bob");
        // After joining, bob is the acting player; his clear is refused, and the next line shows
        // that all 16 currencies remain.
        assertEquals("[error] Permission required (OP2+).\n", c.run("/marketboardplus currency clear"));
        assertEquals(16, st.getAllowedCurrenciesList().size());
    }

    @Test
    void settingsSurviveARestart() throws Exception {
        Console c = boot("join alice op", "/marketboard selfbuy true", "/marketboard currency minecraft:gold_ingot",
                "/marketboardplus sales limit_per_player 3", "/marketboardplus currency add minecraft:bread");
        // Ticking alone writes the base state file here; the Plus file is checked on disk
        // directly.
        assertTrue(c.run("tick 100").contains("[saved] data/marketboard/marketboard_state.dat"));
        assertTrue(Files.exists(world.resolve("data/marketboard/marketboard_plus_state.dat")));
        // This change comes after the tick save, so only the save made while stopping can carry
        // it; the second boot then checks that sound is off.
        c.run("/marketboard sound false");
        assertTrue(c.run("stop").contains("[saved] data/marketboard/marketboard_state.dat"));
        // The new host on the same folder has to load both state files rather than start from
        // defaults.
        Console again = boot();
        MarketBoardState st = MarketBoardState.getAnyOverworld(again.server());
        assertTrue(st.isSelfBuyAllowed() && !st.isBlockSoundEnabled());
        assertEquals("minecraft:gold_ingot", st.getCurrencyItemIdString());
        MarketBoardPlusState plus = MarketBoardPlusState.getAnyOverworld(again.server());
        assertEquals(3, plus.getMaxListingsPerPlayer());
        // Order is kept: minecraft:diamond, which no command here adds, comes before the added
        // bread.
        assertEquals(List.of("minecraft:diamond", "minecraft:bread"), plus.getAllowedCurrenciesList());
    }
}
