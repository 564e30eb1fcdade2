/*
 * Plays the Plus board through Play: alice places a board and lists items from the pick and sell
 * screens with prices of up to three currency parts. Other players browse, buy and withdraw, and
 * each check matches printed text or an inventory dump. Later tests work on MarketBoardPlusState
 * directly for price rules and for giving back a partly taken payment. Others round-trip each Plus
 * payload through its codec and save and reload the state. Currencies are changed with
 * /marketboardplus currency commands.
 */
package com.example.marketboard;

import static org.junit.jupiter.api.Assertions.*;

import com.example.marketboard.hv.MarketBoardPlusState;
import com.example.marketboard.hv.MarketBoardPlusState.PricePart;
import com.example.marketboard.net.MBPlusNetTypes;
import com.example.marketboard.net.MBPlusNetTypes.*;
import com.example.marketboard.net.MBPlusPayloads.*;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.io.*;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.*;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Plus market through its screens and on join, then the rules under it. */
class PlusMarketTest {
    /**
     * ADD allows emerald beside diamond, which is allowed from the start.
     */
    private static final String D = "minecraft:diamond", E = "minecraft:emerald", ADD = "/marketboardplus currency add " + E;

    @TempDir
    Path world;

    /** alice, an operator, with a Plus board at 0 64 0, then the given lines. */
    private Play board(String... lines) {
        Play p = new Play(world);
        // Every test starts from this board; the tests open it by using -1 64 0, sneaking for the
        // manage screen and otherwise browse.
        p.run("join alice op", "give marketboard:market_board_plus", "face north", "place 0 64 0");
        p.run(lines);
        return p;
    }

    /** Manage, Sell, the picked slot, a quantity, an amount of Diamond and one of the second allowed currency. */
    private static String sell(Play p, String pick, String qty, String first, String second) {
        // pick is matched against a pick-screen label such as "8 Bread (slot 0)". Field 1 is the
        // quantity and field 2 the amount of part 1, which starts on diamond.
        p.run("sneak on", "use -1 64 0", "sneak off", "click Sell", "click " + pick, "type 1 " + qty, "type 2 " + first);
        // From none, the first click moves part 2 to diamond (pos 2, next (2 + 1) % 3 = 0) and the
        // second to emerald; field 3 is its amount.
        if (second != null) p.run("click Part 2", "click Part 2", "type 3 " + second);
        // Returns the sell click and the screen after it for the caller to check.
        return p.run("click Sell", "screen");
    }

    /** Runs the lines and checks that what they printed contains the text. */
    private static String see(Play p, String text, String... lines) {
        String out = p.run(lines);
        assertTrue(out.contains(text), out);
        return out;
    }

    private static MarketBoardPlusState state(Play p) {
        return MarketBoardPlusState.getAnyOverworld(p.console.server());
    }

    private static List<PricePart> parts(Object... idAmount) {
        List<PricePart> out = new ArrayList<>();
        // Arguments are read as id then amount, so their count must be even.
        for (int i = 0; i < idAmount.length; i += 2) out.add(new PricePart((String) idAmount[i], (Integer) idAmount[i + 1]));
        return out;
    }

    @Test
    void currencyCommandsChangeWhatTheSellScreenOffers() {
        try (Play p = board("give minecraft:bread 8", "sneak on", "use -1 64 0", "click Sell", "click 8 Bread", ADD)) {
            // Each echo shows the label before the click: none becomes diamond, then emerald.
            assertEquals("clicked [Part 2: none]\nclicked [Part 2: Diamond]\n", p.run("click Part 2", "click Part 2"));
            see(p, "  [Part 2: Emerald] [field 3: <Amount>]\n", "screen");
            see(p, "(2) : minecraft:diamond, minecraft:emerald\n", "/marketboardplus currency list");
            p.run("/marketboardplus currency remove " + E);
            // Emerald is no longer allowed, so cycling from it moves to the first allowed
            // currency, diamond.
            assertEquals("clicked [Part 2: Emerald]\nclicked [Part 2: Diamond]\n", p.run("click Part 2", "click Part 2"));
            // After clear only diamond is left, even though emerald and gold were added.
            p.run(ADD, "/marketboardplus currency add minecraft:gold_ingot", "/marketboardplus currency clear");
            see(p, "(1) : minecraft:diamond\n", "/marketboardplus currency list");
            // Part 3 was never touched and cycles from none to diamond.
            assertEquals("clicked [Part 3: none]\nclicked [Part 3: Diamond]\n", p.run("click Part 3", "click Part 3"));
        }
    }

    @Test
    void sellFromAPickedSlotWithPriceParts() {
        try (Play p = board(ADD, "give minecraft:bread 8")) {
            // 4 of 8 bread are listed for 2 Diamond + 3 Emerald; the slot line, read live, shows
            // the 4 left.
            assertTrue(sell(p, "8 Bread", "4", "2", "3").contains("  Listing posted.\n  [item 4 x Bread] Slot 0: 4 x Bread\n"));
            assertEquals("slot 0: 4 minecraft:bread\n", p.run("inv"));
            // Only 4 bread remain, so 5 is too many.
            see(p, "  Invalid quantity.\n", "type 1 5", "click Sell", "screen");
            // With both amounts cleared, the empty price is still sent and refused by the server.
            see(p, "  Invalid price.\n", "type 1 1", "type 2 ", "type 3 ", "click Sell", "screen");
            // Emerald is no longer allowed: its part is dropped, and a price of nothing else fails.
            p.run("/marketboardplus currency remove " + E);
            // Part 2 still names emerald on this screen, so the price sent is 3 Emerald alone,
            // which the server refuses.
            see(p, "  Listing failed.\n", "type 3 3", "click Sell", "screen");
            // With 2 Diamond added, the listing goes up at 2 Diamond only.
            see(p, "  Listing posted.\n", "type 2 2", "click Sell", "screen");
            p.run("/marketboardplus sales limit_per_player 2");
            // alice already has two listings.
            see(p, "  Listing limit reached (2).\n", "click Sell", "screen");
            see(p, "  [item 1 x Bread] 1 x Bread [Buy]\n  2 Diamond by alice\n", "close", "use -1 64 0", "screen");
        }
    }

    @Test
    void browseSearchAndBuyWithTwoCurrencies() {
        String row = "  [item 4 x Bread] 4 x Bread [Buy]\n  2 Diamond + 3 Emerald by alice\n";
        try (Play p = board(ADD, "give minecraft:bread 8")) {
            sell(p, "8 Bread", "4", "2", "3");
            // alice cannot buy her own listing.
            see(p, "  Self-buy disabled.\n", "close", "use -1 64 0", "click Buy", "screen");
            // 2 diamonds, 3 emeralds and 34 swords fill all 36 main slots.
            p.run("close", "join carol", "give minecraft:diamond 2", "give minecraft:emerald 3", "give minecraft:diamond_sword 34");
            see(p, "  Inventory/hotbar full.\n", "use -1 64 0", "click Buy", "screen");
            // The failed purchase took no currency.
            assertTrue(p.run("inv").startsWith("slot 0: 2 minecraft:diamond\nslot 1: 3 minecraft:emerald\n"));
            p.run("close", "join bob", "give minecraft:diamond 5", "give minecraft:emerald 2", "use -1 64 0");
            see(p, row, "type 1 bre", "click Search", "screen");
            see(p, "  No listings.\n", "type 1 apple", "click Search", "screen");
            // 3 emeralds are needed and bob has 2; clearing the search brings the row back.
            assertTrue(see(p, "  Not enough currency.\n", "type 1 ", "click Search", "click Buy", "screen").contains(row));
            assertEquals("slot 0: 5 minecraft:diamond\nslot 1: 2 minecraft:emerald\n", p.run("inv"));
            see(p, "  Purchase completed.\n", "give minecraft:emerald", "click Buy", "screen");
            // One more emerald makes 3; paying leaves 3 diamonds, and the bread takes the freed
            // slot 1.
            assertEquals("slot 0: 3 minecraft:diamond\nslot 1: 4 minecraft:bread\n", p.run("inv"));
            // alice's balances are listed per currency, each with its own withdraw field and
            // button.
            see(p, "Balance: 2 Diamond [field 1: <Amount>] [Withdraw Diamond]\n  [item 1 x Emerald] Balance: 3 Emerald [",
                    "as alice", "sneak on", "use -1 64 0", "screen");
        }
    }

    @Test
    void myListingsEditPriceAndRemove() {
        try (Play p = board(ADD, "give minecraft:bread 8")) {
            sell(p, "8 Bread", "4", "2", "3");
            // Back twice leads from the sell screen through the pick screen to manage.
            p.run("click Back", "click Back", "click My listings", "click Edit price");
            // Part 1 is cycled to emerald with amount 1 and part 2 is cleared, so the new price is
            // 1 Emerald.
            see(p, "  Price updated.\n  [item 4 x Bread] 4 x Bread\n  Current price: 1 Emerald\n", "click Part 1", "type 1 1", "type 2 ", "click Save", "screen");
            see(p, "4 x Bread [Buy]\n  1 Emerald by alice\n", "close", "use -1 64 0", "screen");
            see(p, "  Listing removed: item returned.\n", "click Manage", "click My listings", "click Remove", "screen");
            // Removing returns the 4 bread to the 4 left in slot 0.
            assertEquals("slot 0: 8 minecraft:bread\n", p.run("inv"));
        }
    }

    @Test
    void withdrawPerCurrencyIncludingOneNoLongerAllowed() {
        try (Play p = board(ADD)) {
            UUID alice = p.console.player().getUUID();
            // Balances are credited on the state directly, without a sale.
            state(p).addBalance(alice, D, 2);
            state(p).addBalance(alice, E, 3);
            p.run("/marketboardplus currency remove " + E, "sneak on", "use -1 64 0");
            // A currency no longer allowed keeps its balance row and withdraw button.
            see(p, "Balance: 3 Emerald [field 2: <Amount>] [Withdraw Emerald]\n", "screen");
            assertTrue(see(p, "  Withdrawn: 2 Emerald.\n", "type 2 2", "click Withdraw Emerald", "screen").contains("Balance: 1 Emerald ["));
            assertEquals("slot 0: 2 minecraft:emerald\n", p.run("inv"));
            // 5 is more than the 1 left, and the balance stays.
            assertTrue(see(p, "  Withdrawal failed (", "type 2 5", "click Withdraw Emerald", "screen").contains("Balance: 1 Emerald ["));
            // 35 swords plus the 2 emeralds fill all 36 main slots, so the diamond has no room.
            p.run("give minecraft:diamond_sword 35", "type 1 1");
            assertTrue(see(p, "  Withdrawal failed (", "click Withdraw Diamond", "screen").contains("Balance: 2 Diamond ["));
        }
    }

    @Test
    void joinDeliversSalesAndExpiredItemsDropsStaleOnesAndTakesTheBaseCurrency() throws Exception {
        try (Play p = board(ADD, "give minecraft:coal", "give minecraft:bread 4", "give minecraft:apple")) {
            // The coal is listed for 1 Diamond; then 34 swords fill every free slot, so its
            // removal goes to the queue.
            sell(p, "1 Coal", "1", "1", null);
            p.run("give minecraft:diamond_sword 34", "click Back", "click Back", "click My listings");
            see(p, "  Inventory full: item placed in queue.\n", "click Remove", "screen");
            sell(p, "4 Bread", "4", "2", "3");
            sell(p, "1 Apple", "1", "1", null);
            // bob's Buy takes the bread, as the sale note below shows.
            p.run("close", "join bob", "give minecraft:diamond 2", "give minecraft:emerald 3", "use -1 64 0", "click Buy");
        }
        // The apple's listing is made 16 days old and the queued coal 22 days.
        Path file = world.resolve("data/marketboard/marketboard_plus_state.dat");
        // The first session saved on close; the remaining apple listing and the queued coal are
        // aged in the file.
        CompoundTag tag = NbtIo.read(new DataInputStream(new ByteArrayInputStream(Files.readAllBytes(file))));
        long now = System.currentTimeMillis(), day = 86_400_000L;
        for (Tag t : (ListTag) tag.get("listings")) ((CompoundTag) t).putLong("created", now - 16 * day);
        for (Tag t : (ListTag) tag.get("pending")) ((CompoundTag) t).putLong("since", now - 22 * day);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        NbtIo.write(tag, new DataOutputStream(bytes));
        Files.write(file, bytes.toByteArray());
        try (Play p = new Play(world)) {
            // On join alice gets the two notes, the apple comes back, and the 22-day-old coal does
            // not.
            see(p, "[to alice] Inventory full: removed item placed in queue.\n[to alice] you sold Bread for 2 Diamond, 3 Emerald\n", "join alice op");
            assertEquals("slot 0: 1 minecraft:apple\n", p.run("inv"));
            // With the Plus list cleared, the allowed list sent to a joining player follows the
            // base board's currency, now emerald.
            p.run("/marketboardplus currency clear", "/marketboard currency " + E);
            see(p, "S2CConfig[allowedCurrencies=[minecraft:emerald], ", "join bob");
        }
    }

    @Test
    void priceKeepsTheFirstAmountOfUpToThreeAllowedCurrenciesCappedAt9999() {
        String coal = "minecraft:coal", gold = "minecraft:gold_ingot";
        try (Play p = board(ADD, "/marketboardplus currency add " + coal, "/marketboardplus currency add " + gold)) {
            ServerPlayer alice = p.console.player();
            MarketBoardPlusState st = state(p);
            ItemStack bread = new ItemStack(Items.BREAD);
            // apple is not allowed, the second diamond part is dropped, 20000 emerald is cut to
            // 9999, and neither gold part is kept, leaving three parts.
            assertTrue(st.createListing(alice, bread, parts("minecraft:apple", 1, D, 5, D, 7, E, 20000, gold, 0, coal, 2, gold, 4)));
            assertEquals(parts(D, 5, E, 9999, coal, 2), st.getListingsSnapshot().get(0).price());
            // A price with no allowed currency makes no listing.
            assertFalse(st.createListing(alice, bread, parts("minecraft:apple", 1)));
        }
    }

    @Test
    void partsAlreadyTakenAreGivenBackWhenALaterPartCannotBe() {
        // "diamond" is a second allowed id for diamonds, so 4 diamonds pass the check of each part of 3 + 3.
        try (Play p = board("/marketboardplus currency add diamond", "give minecraft:bread 4")) {
            // Two parts of 3 each, 6 diamonds in all.
            sell(p, "4 Bread", "4", "3", "3");
            p.run("close", "join bob", "give minecraft:diamond 4", "use -1 64 0");
            see(p, "  Purchase failed.\n", "click Buy", "screen");
            // bob's 4 diamonds are all back after the failed purchase.
            assertEquals("slot 0: 4 minecraft:diamond\n", p.run("inv"));
        }
    }

    private static <T> void roundTrip(StreamCodec<RegistryFriendlyByteBuf, T> codec, T payload) {
        ByteBuf raw = Unpooled.buffer();
        codec.encode(new RegistryFriendlyByteBuf(raw), payload);
        // Compared as text because the payloads hold ItemStacks, which lack value equality; both
        // wrappers share raw, so decode reads what encode wrote.
        assertEquals(payload.toString(), codec.decode(new RegistryFriendlyByteBuf(raw)).toString());
        // Leftover bytes would mean the codec writes more than it reads.
        assertEquals(0, raw.readableBytes(), payload.toString());
    }

    @Test
    void plusPayloadsSurviveTheirCodecs() {
        try (Play p = new Play(world)) {
            UUID id = UUID.randomUUID();
            ItemStack bread = new ItemStack(Items.BREAD, 4);
            var price = List.of(new MBPlusNetTypes.PricePart(D, 2), new MBPlusNetTypes.PricePart(E, 9999));
            roundTrip(C2SRequestList.CODEC, new C2SRequestList("bre"));
            roundTrip(C2SBuy.CODEC, new C2SBuy(id));
            roundTrip(C2SSell.CODEC, new C2SSell(3, 4, price));
            // 5_000_000_000 is beyond the int range, so the amount must travel as a long.
            roundTrip(C2SWithdraw.CODEC, new C2SWithdraw(E, 5_000_000_000L));
            roundTrip(C2SRemove.CODEC, new C2SRemove(id));
            roundTrip(C2SReprice.CODEC, new C2SReprice(id, price));
            roundTrip(S2CList.CODEC, new S2CList(List.of(new ListingEntry(id, bread, price, "alice"))));
            // A zero balance entry must survive too.
            roundTrip(S2CBalance.CODEC, new S2CBalance(List.of(new BalanceEntry(E, 3), new BalanceEntry(D, 0))));
            roundTrip(S2CMyListings.CODEC, new S2CMyListings(List.of(new MyListingEntry(id, bread, price, 1234567890123L))));
            roundTrip(S2CBuyAck.CODEC, new S2CBuyAck(false, "a"));
            roundTrip(S2CSellAck.CODEC, new S2CSellAck(true, "b"));
            roundTrip(S2CRemoveAck.CODEC, new S2CRemoveAck(true, "c"));
            roundTrip(S2CRepriceAck.CODEC, new S2CRepriceAck(false, "d"));
            roundTrip(S2CWithdraw.CODEC, new S2CWithdraw(E, 2));
            roundTrip(S2CConfig.CODEC, new S2CConfig(List.of(D, E), false));
        }
    }

    @Test
    void plusStateSavesAndLoadsThroughItsCodec() {
        try (Play p = board(ADD)) {
            ServerPlayer alice = p.console.player();
            MarketBoardPlusState st = state(p);
            st.setSelfBuyAllowed(true);
            st.setMaxListingsPerPlayer(5);
            st.setBlockSoundEnabled(false);
            st.addBalance(alice.getUUID(), E, 3);
            st.createListing(alice, new ItemStack(Items.COAL, 2), parts(E, 5));
            // The state is saved, reloaded and saved again, and both tags must match.
            Tag tag = MarketBoardPlusState.CODEC.encodeStart(NbtOps.INSTANCE, st).getOrThrow();
            MarketBoardPlusState back = MarketBoardPlusState.CODEC.parse(NbtOps.INSTANCE, tag).getOrThrow();
            assertEquals(tag, MarketBoardPlusState.CODEC.encodeStart(NbtOps.INSTANCE, back).getOrThrow());
            // ADD made emerald the second allowed currency, after diamond.
            assertEquals(List.of(D, E), back.getAllowedCurrenciesList());
            assertTrue(back.isSelfBuyAllowed() && back.getMaxListingsPerPlayer() == 5 && !back.isBlockSoundEnabled());
            assertEquals(3, back.getBalance(alice.getUUID(), E));
            assertEquals(parts(E, 5), back.getListingsSnapshot().get(0).price());
            // With no currency list saved, it loads as diamond only and drops the listing priced in emerald.
            ((CompoundTag) tag).put("allowedCurrencies", new ListTag());
            MarketBoardPlusState bare = MarketBoardPlusState.CODEC.parse(NbtOps.INSTANCE, tag).getOrThrow();
            assertEquals(List.of(D), bare.getAllowedCurrenciesList());
            assertTrue(bare.getListingsSnapshot().isEmpty());
        }
    }
}
