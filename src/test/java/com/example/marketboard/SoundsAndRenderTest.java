package com.example.marketboard;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The board screens' sounds, the ambient loop near terminals and the Pampa.
 * The sounds' last-play times are static in the JVM, so screenSounds first lets 2 s pass (tick 40).
 */
class SoundsAndRenderTest {
    private static final String HI = "[sound] play marketboard:hv_hi\n", BYE = "[sound] play marketboard:hv_bye\n";
    private static final String BASE_LOOP = "marketboard:market_board_loop at 0.5 64.5 0.5\n";
    private static final String PLUS_LOOP = "marketboard:market_board_loop at 0.5 64.5 3.5\n";

    /** A base board at (0,64,0) and a Plus board at (0,64,3), both facing south, placed by alice. */
    private static Play boards(Path world) {
        Play p = new Play(world);
        p.run("join alice op", "give marketboard:market_board", "give marketboard:market_board_plus", "face north",
                "place 0 64 0", "select 1", "place 0 64 3");
        return p;
    }

    private static String sounds(String out) {
        return out.lines().filter(l -> l.contains("hv_")).map(l -> l + "\n").reduce("", String::concat);
    }

    @Test
    void screenSounds(@TempDir Path world) {
        try (Play p = boards(world)) {
            p.run("give minecraft:dirt 10", "sneak on", "use -1 64 0", "type 1 0", "type 2 5", "type 3 5", "click Sell", "click Sell", "close",
                    "sneak off", "join bob", "give minecraft:diamond 20", "tick 40");
            assertEquals(HI, sounds(p.run("use -1 64 0", "tick")));
            // Between board screens nothing new plays; the buy plays once the 150 ms debounce is over.
            assertEquals("", sounds(p.run("click Manage", "tick", "click Browse", "tick 2")));
            String buy = p.run("click Buy");
            assertEquals("[sound] play marketboard:hv_buy\n", sounds(buy), buy);
            assertTrue(p.run("inv").contains("slot 1: 5 minecraft:dirt"));
            // A closing sound 50 ms after the buy falls within the 150 ms debounce.
            assertEquals("", sounds(p.run("close", "tick")));
            assertEquals(HI, sounds(p.run("tick 40", "use -1 64 0", "tick")));
            assertEquals(BYE, sounds(p.run("tick 3", "close", "tick")));
            // Within 2 s a second visit is silent.
            assertEquals("", sounds(p.run("tick 3", "use -1 64 0", "tick 3", "close", "tick")));
            // Base sound off: its screens and buys are silent, the Plus board's still play.
            p.run("console /marketboard sound false", "tick 40");
            assertEquals("", sounds(p.run("use -1 64 0", "tick 40", "click Buy", "tick 40", "close", "tick 40")));
            assertTrue(p.run("inv").contains("slot 1: 10 minecraft:dirt"));
            assertEquals(HI + BYE, sounds(p.run("use -1 64 3", "tick 40", "close", "tick 40")));
            // Moving from a Plus screen to a base one, the closing sound follows the base board's toggle.
            assertEquals(HI, sounds(p.run("use -1 64 3", "tick 40", "use -1 64 0", "tick 40", "close", "tick 40")));
            // Leaving the screen by leaving the server plays no closing sound.
            assertEquals(HI, sounds(p.run("use -1 64 3", "tick 40", "leave bob", "tick 40")));
        }
    }

    @Test
    void ambientLoop(@TempDir Path world) {
        try (Play p = boards(world)) {
            String both = p.run("tick 10");
            assertTrue(both.contains("[sound] play " + BASE_LOOP) && both.contains("[sound] play " + PLUS_LOOP), both);
            // 13 blocks from the base terminal, 10 from the Plus one: only the base loop stops.
            assertTrue(p.run("tp 0.5 64 13.5", "tick 10").endsWith(" 13.5\n[sound] stop " + BASE_LOOP));
            assertTrue(p.run("tp 11.5 64 3.5", "tick 10").endsWith(" 3.5\n[sound] stop " + PLUS_LOOP));
            assertEquals(2, p.run("tp 0.5 64 0.5", "tick 10").lines().filter(l -> l.startsWith("[sound] play")).count());
            String left = p.run("leave alice", "tick");
            assertTrue(left.contains("[sound] stop " + BASE_LOOP) && left.contains("[sound] stop " + PLUS_LOOP), left);
            assertEquals(2, p.run("join alice", "tick 10").lines().filter(l -> l.startsWith("[sound] play")).count());
            assertTrue(p.run("console /marketboard sound false", "tick 10").endsWith("[sound] stop " + BASE_LOOP));
        }
    }

    @Test
    void pampa(@TempDir Path world) {
        try (Play p = new Play(world)) {
            p.run("join alice op", "give marketboard:market_board", "give marketboard:market_board_plus", "face north", "place 0 64 0",
                    "select 1", "face east", "place 0 64 5");
            assertTrue(p.run("look 0 65 5").startsWith("marketboard:market_board_plus_a[facing=west"));
            String first = p.run("render");
            // The head sits toward the board's front: south (+z) for the first, west (-x) for the second.
            assertTrue(first.startsWith("[render] marketboard:pampa at 0 65 0: entity_cutout marketboard:textures/entity/pampa.png, "
                    + "48 vertices, min 0.250 65.150 0.200, max 0.750 65.750 0.900, center 0.500 65.487 0.612\n"), first);
            assertTrue(first.endsWith("[render] marketboard:pampa at 0 65 5: entity_cutout marketboard:textures/entity/pampa.png, "
                    + "48 vertices, min 0.100 65.150 5.250, max 0.800 65.750 5.750, center 0.388 65.487 5.500\n"), first);
            assertEquals(2, first.lines().count());
            String later = p.run("tick 20", "render");
            assertNotEquals(first, later.substring(later.indexOf("[render]")));
        }
    }
}
