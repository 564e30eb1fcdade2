/*
 * Drives the base market board end to end through Play, typing console lines as players would and
 * matching the printed screen, chat and packet text. It then checks the inventory helpers, the
 * wire codecs of every base payload and the saved-state codec directly. Each test gets its own
 * world folder, and play resets the shared client status before a session starts. On the manage
 * screen, field 1 is the slot, 2 the quantity, 3 the price, 4 the withdrawal amount and 5 the new
 * price, as the typed lines show. Sneaking while using the board opens the manage screen;
 * otherwise it opens browse.
 */
package com.example.marketboard;

import static org.junit.jupiter.api.Assertions.*;

import com.example.marketboard.client.net.ClientMarketBoardData;
import com.example.marketboard.client.net.MarketBoardClientNetworking;
import com.example.marketboard.hv.MarketBoardState;
import com.example.marketboard.hv.MarketBoardUtil;
import com.example.marketboard.net.MBNetTypes.ListingEntry;
import com.example.marketboard.net.MBNetTypes.MyListingEntry;
import com.example.marketboard.net.MBPayloads.*;

import io.netty.buffer.Unpooled;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtOps;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The base market played through the board screens, then the rules it rests on. */
class BaseMarketTest {
    /** alice (op) places a board and lists 10 of her 16 dirt for 5 on the manage screen, which stays open. */
    private static final String[] ALICE_LISTS_DIRT = {"join alice op", "give marketboard:market_board", "face north", "place 0 64 0",
            "give minecraft:dirt 16", "sneak on", "use -1 64 0", "type 1 0", "type 2 10", "type 3 5", "click Sell"};

    /**
     * Each test gets a fresh folder. The join test opens two Play sessions on the same one, so the
     * second loads what closing the first saved.
     */
    @TempDir
    Path world;

    private Play play(String... lines) {
        // The client data is static, so its status is reset to ok and empty to keep text from an
        // earlier session out of the checks.
        ClientMarketBoardData.setLastStatus(true, "");
        Play p = new Play(world);
        p.run(lines);
        return p;
    }

    /** Runs the lines and checks that what they printed contains part. */
    private static void see(Play p, String part, String... lines) {
        String out = p.run(lines);
        // The printed text is the failure message, so a mismatch shows the whole output.
        assertTrue(out.contains(part), out);
    }

    @Test
    void sell() {
        // alice holds 16 dirt in slot 0, 3 diamonds in slot 1 and 4 stone in slot 2; each step
        // below breaks one rule in turn before a valid listing.
        try (Play p = play("join alice op", "give marketboard:market_board", "face north", "place 0 64 0", "give minecraft:dirt 16",
                "give minecraft:diamond 3", "give minecraft:stone 4", "sneak on", "use -1 64 0")) {
            // Slot 5 holds nothing.
            see(p, "  Empty slot.\n", "type 1 5", "type 2 10", "type 3 5", "click Sell", "screen");
            // Slot 0 has 16 dirt, so 20 is too many.
            see(p, "  Invalid quantity.\n", "type 1 0", "type 2 20", "click Sell", "screen");
            see(p, "  Max price: 999999.\n", "type 2 10", "type 3 1000000", "click Sell", "screen");
            // A price that does not parse prints only the field and click echoes; the status shows
            // up in the next screen dump.
            assertEquals("[field 3: abc]\nclicked [Sell]\n", p.run("type 3 abc", "click Sell"));
            see(p, "  Price is not a number.\n", "screen");
            see(p, "  Listing posted.\n", "type 3 5", "click Sell", "screen");
            // 10 of the 16 dirt are listed, so the live slot shows the 6 left.
            see(p, "Slot 0: 6 x Dirt\n  [field 4: <Amount>] [Withdraw] [Browse]\n  My listings\n  [item 10 x Dirt] 10 x Dirt [Remove]", "screen");
            // Slot 1 holds diamonds, the current currency.
            see(p, "  You cannot sell the current currency item.\n", "type 1 1", "type 2 1", "click Sell", "screen");
            // With the limit lowered to 1 and one listing already up, the stone in slot 2 is
            // refused.
            see(p, "  Listing limit reached (1).\n", "/marketboard sales limit_per_player 1", "type 1 2", "click Sell", "screen");
        }
    }

    @Test
    void browseSearchAndBuy() {
        try (Play p = play(ALICE_LISTS_DIRT)) {
            String row = "  [item 10 x Dirt] 10 x Dirt [Buy]\n  5 Diamond by alice\n";
            // bob has 3 diamonds against a price of 5, which the Buy click below runs into.
            see(p, row, "join bob", "give minecraft:diamond 3", "use -1 64 0", "screen");
            see(p, row, "type 1 dir", "click Search", "screen");
            see(p, "[Manage]\n  No listings.\n", "type 1 stone", "click Search", "screen");
            see(p, "  Not enough Diamond.\n  [field 1: <Search...>] [Search] [Manage]\n" + row, "type 1", "click Search", "click Buy", "screen");
            // 17 more makes 20 diamonds in slot 0, and 2240 stone is 35 stacks of 64, filling
            // slots 1 to 35, so the dirt has nowhere to go.
            see(p, "  Inventory/hotbar full.\n", "give minecraft:diamond 17", "give minecraft:stone 2240", "click Buy", "screen");
            // Rejoining gives bob an empty inventory, as the dump below shows: 20 - 5 = 15
            // diamonds in slot 0 and the 10 dirt in slot 1.
            p.run("leave bob", "join bob", "give minecraft:diamond 20", "use -1 64 0");
            see(p, "  Purchase completed.\n  [field 1: <Search...>] [Search] [Manage]\n  No listings.\n"
                    + "slot 0: 15 minecraft:diamond\nslot 1: 10 minecraft:dirt\n", "click Buy", "screen", "inv");
            // alice lists her remaining 6 dirt for 2, then opens browse without sneaking; her
            // balance of 5 is bob's payment.
            p.run("as alice", "use -1 64 0", "type 1 0", "type 2 6", "type 3 2", "click Sell", "sneak off", "use -1 64 0");
            see(p, "  Balance: 5 Diamond\n  Self-buy disabled.\n", "click Buy", "screen");
            // The id is kept so the same listing can be asked for again once it is sold.
            UUID id = ClientMarketBoardData.getListings().get(0).id();
            see(p, "  Purchase completed.\n", "/marketboard selfbuy true", "give minecraft:diamond 2", "click Buy", "screen");
            // Sent straight through networking rather than a screen click; the tick lets the
            // server answer before the dump.
            MarketBoardClientNetworking.buy(id);
            see(p, "  Listing not found (already sold).\n", "tick", "screen");
        }
    }

    @Test
    void myListingsRepriceAndRemove() {
        try (Play p = play(ALICE_LISTS_DIRT)) {
            // Field 5 holds the new price on the manage screen.
            see(p, "  Price updated.\n", "type 5 7", "click Reprice", "screen");
            see(p, "  7 Diamond by alice\n", "click Browse", "screen");
            see(p, "  Listing removed: item returned.\n", "click Manage", "click Remove", "screen");
            assertEquals("slot 0: 16 minecraft:dirt\n", p.run("inv"));
            // All 16 dirt are listed, then 2304 stone (36 stacks) fills every main slot before the
            // Remove.
            p.run("type 1 0", "type 2 16", "type 3 5", "click Sell", "give minecraft:stone 2304");
            see(p, "  Inventory full: item placed in queue.\n", "click Remove", "screen");
            // Rejoining delivers the queued dirt with a chat note, into a fresh inventory.
            see(p, "[to alice] Inventory full: removed item placed in queue.\n", "leave alice", "join alice");
            assertEquals("slot 0: 16 minecraft:dirt\n", p.run("inv"));
        }
    }

    @Test
    void withdraw() {
        try (Play p = play(ALICE_LISTS_DIRT)) {
            // bob's purchase at 5 gives alice a balance of 5.
            p.run("join bob", "give minecraft:diamond 20", "use -1 64 0", "click Buy", "as alice", "use -1 64 0");
            // 5 - 3 leaves 2; the 3 diamonds land in slot 1 next to the 6 dirt.
            see(p, "  Balance: 2 Diamond\n  Withdrawn: 3 Diamond.\n", "type 4 3", "click Withdraw", "screen");
            assertEquals("slot 0: 6 minecraft:dirt\nslot 1: 3 minecraft:diamond\n", p.run("inv"));
            // A failed withdrawal shows as a reply packet that moved nothing.
            String failed = "[packet to alice] S2CWithdraw[moved=0]\n";
            // 9 is more than the balance of 2.
            see(p, failed, "type 4 9", "click Withdraw");
            // 61 more tops slot 1 up to 64, and 2176 stone is 34 stacks for slots 2 to 35, so 2
            // diamonds find no room.
            see(p, failed, "give minecraft:diamond 61", "give minecraft:stone 2176", "type 4 2", "click Withdraw");
            see(p, "  Balance: 2 Diamond\n  Withdrawal failed (inventory full or insufficient balance).\n", "screen");
            // Emerald: alice lists her 6 dirt, bob pays in emeralds, alice withdraws emeralds.
            p.run("/marketboard currency minecraft:emerald", "type 1 0", "type 2 6", "type 3 4", "click Sell");
            see(p, "  4 Emerald by alice\n", "as bob", "give minecraft:emerald 4", "use -1 64 0", "screen");
            see(p, "  Purchase completed.\n", "click Buy", "screen");
            // bob's 15 diamonds are untouched, his 4 emeralds are spent, and the 6 dirt join his
            // 10 in slot 1.
            assertEquals("slot 0: 15 minecraft:diamond\nslot 1: 16 minecraft:dirt\n", p.run("inv"));
            see(p, "  Balance: 3 Emerald\n  Withdrawn: 3 Emerald.\n", "as alice", "use -1 64 0", "type 4 3", "click Withdraw", "screen");
            see(p, "slot 0: 3 minecraft:emerald\n", "inv");
        }
    }

    @Test
    void joinDeliversSalesExpiredListingsAndDropsStalePending() throws Exception {
        try (Play p = play(ALICE_LISTS_DIRT)) {
            see(p, "[to alice] you sold Dirt for 5 Diamond\n", "leave alice", "join bob", "give minecraft:diamond 20", "use -1 64 0",
                    "click Buy", "join alice op");
            // Bread goes to the queue (full inventory), then apples are listed.
            p.run("give minecraft:apple 4", "give minecraft:bread 4", "sneak on", "use -1 64 0", "type 1 1", "type 2 4", "type 3 3",
                    "click Sell", "give minecraft:stone 2240", "click Remove", "type 1 0", "click Sell");
        }
        // The first session saved on close; the listing and queue times are aged in the file
        // before a second session loads it.
        Path file = world.resolve("data/marketboard/marketboard_state.dat");
        CompoundTag tag;
        try (DataInputStream in = new DataInputStream(Files.newInputStream(file))) {
            tag = NbtIo.read(in);
        }
        // One day in milliseconds: 24 x 60 x 60 x 1000.
        long day = 86_400_000L, now = System.currentTimeMillis();
        ((CompoundTag) ((ListTag) tag.get("listings")).get(0)).putLong("created", now - 16 * day);
        ((CompoundTag) ((ListTag) tag.get("pending")).get(0)).putLong("since", now - 22 * day);
        try (DataOutputStream out = new DataOutputStream(Files.newOutputStream(file))) {
            NbtIo.write(tag, out);
        }
        // On join, the 16-day-old apple listing comes back to alice while the 22-day-old queued
        // bread does not, and the board holds no listings.
        try (Play p = play("join alice")) {
            assertEquals("slot 0: 4 minecraft:apple\n", p.run("inv"));
            assertTrue(MarketBoardState.getAnyOverworld(p.console.server()).getListingsSnapshot().isEmpty());
        }
    }

    /**
     * Joins each slot's stack text with a trailing ';', for example "40 minecraft:diamond;0
     * minecraft:air;".
     */
    private static String slots(Inventory inv, int... slots) {
        StringBuilder sb = new StringBuilder();
        for (int i : slots) sb.append(inv.getItem(i)).append(';');
        return sb.toString();
    }

    @Test
    void inventoryFitAndRollbackRules() {
        try (Play p = play("join alice")) {
            ServerPlayer alice = p.console.player();
            Inventory inv = alice.getInventory();
            // Slots 2 to 35 are full of stone, slot 0 holds 40 diamonds, slot 1 is empty and slot
            // 40, the off hand, holds 5.
            for (int i = 2; i < 36; i++) inv.setItem(i, new ItemStack(Items.STONE, 64));
            inv.setItem(0, new ItemStack(Items.DIAMOND, 40));
            inv.setItem(40, new ItemStack(Items.DIAMOND, 5));
            // The off hand neither counts nor takes items; slot 0 takes 24 more, slot 1 a stack.
            assertEquals(40, MarketBoardUtil.countDiamonds(inv));
            // 24 into slot 0 plus 64 into slot 1 gives 88, the most that fits.
            assertTrue(MarketBoardUtil.canFitDiamondsMainInventory(inv, 88));
            assertFalse(MarketBoardUtil.canFitDiamondsMainInventory(inv, 89));
            // Only slot 1 is free and a sword does not stack, so two do not fit.
            assertFalse(MarketBoardUtil.canFitItemMainInventory(inv, Items.DIAMOND_SWORD, 2));
            // The second chunk does not fit, so the first is taken back too.
            assertFalse(MarketBoardUtil.giveDiamondsAllOrRollbackMain(alice, 100));
            assertEquals("40 minecraft:diamond;0 minecraft:air;", slots(inv, 0, 1));
            // 70 fits: slot 0 goes to 64 and slot 1 to 46.
            assertTrue(MarketBoardUtil.giveDiamondsAllOrRollbackMain(alice, 70));
            ItemStack more = new ItemStack(Items.DIAMOND, 50);
            // Only 18 more fit, so nothing is inserted and the stack keeps its 50.
            assertFalse(MarketBoardUtil.insertStackAllOrRollbackMain(alice, more));
            assertEquals("64 minecraft:diamond;46 minecraft:diamond;50", slots(inv, 0, 1) + more.getCount());
            // The main slots hold 64 + 46 = 110; the 5 in the off hand do not count.
            assertFalse(MarketBoardUtil.hasDiamonds(alice, 111));
            // 64 are taken from slot 0, then 6 from slot 1, leaving 40 there and the off hand
            // untouched.
            assertTrue(MarketBoardUtil.removeDiamonds(alice, 70));
            assertEquals("0 minecraft:air;40 minecraft:diamond;5 minecraft:diamond;", slots(inv, 0, 1, 40));
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static String wire(PayloadTypeRegistry<RegistryFriendlyByteBuf> registry, CustomPacketPayload payload) {
        // The codec is looked up by the payload's type id in the given registry; raw types let one
        // helper take any payload.
        StreamCodec codec = registry.codec(payload.type().id());
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
        codec.encode(buf, payload);
        Object back = codec.decode(buf);
        // Every encoded byte must be read back, or the codec writes something it does not read.
        assertEquals(0, buf.readableBytes(), payload.toString());
        // Compared as text because ItemStack does not define value equality.
        return back.toString();
    }

    @Test
    void everyBasePayloadSurvivesTheWire() {
        try (Play p = play()) {
            UUID id = UUID.randomUUID();
            ItemStack dirt = new ItemStack(Items.DIRT, 10);
            // Edge values: the last main slot 35, the price cap 999999 and the largest long.
            for (CustomPacketPayload c2s : List.of(new C2SRequestList("dir"), C2SRequestConfig.INSTANCE, new C2SBuy(id),
                    new C2SSell(35, 64, 999999), C2SRequestBalance.INSTANCE, C2SRequestMyListings.INSTANCE,
                    new C2SWithdraw(Long.MAX_VALUE), new C2SRemove(id), new C2SReprice(id, 7))) {
                assertEquals(c2s.toString(), wire(PayloadTypeRegistry.serverboundPlay(), c2s));
            }
            // An empty stack, a negative price, an empty seller name and the smallest long must
            // survive too.
            for (CustomPacketPayload s2c : List.of(new S2CList(List.of(new ListingEntry(id, dirt, 5, "alice"),
                    new ListingEntry(id, ItemStack.EMPTY, -1, ""))), new S2CBalance(Long.MIN_VALUE),
                    new S2CMyListings(List.of(new MyListingEntry(id, dirt, 300, 1_797_500_000_000L))), new S2CBuyAck(true, "Bought."),
                    new S2CSellAck(false, "Empty slot."), new S2CRemoveAck(true, "Removed."), new S2CRepriceAck(false, "Not found."),
                    new S2CWithdraw(3), new S2CConfig(new ItemStack(Items.EMERALD), "minecraft:emerald", false))) {
                assertEquals(s2c.toString(), wire(PayloadTypeRegistry.clientboundPlay(), s2c));
            }
            // A null message comes back as an empty string.
            assertEquals("S2CBuyAck[ok=false, msg=]", wire(PayloadTypeRegistry.clientboundPlay(), new S2CBuyAck(false, null)));
        }
    }

    private static CompoundTag save(MarketBoardState st) {
        return (CompoundTag) MarketBoardState.CODEC.encodeStart(NbtOps.INSTANCE, st).getOrThrow();
    }

    private static MarketBoardState load(CompoundTag tag) {
        return MarketBoardState.CODEC.parse(NbtOps.INSTANCE, tag).getOrThrow();
    }

    @Test
    void stateSavesAndLoadsThroughItsCodec() {
        try (Play p = play("join alice", "join bob", "give minecraft:diamond 5")) {
            ServerPlayer bob = p.console.player();
            // console.player() answers bob, the last to join, so alice is taken as the first in
            // the player list.
            ServerPlayer alice = p.console.server().getPlayerList().getPlayers().get(0);
            MarketBoardState st = new MarketBoardState();
            st.createListing(alice, new ItemStack(Items.DIRT, 10), 5);
            st.createListing(alice, new ItemStack(Items.BREAD, 4), 3);
            st.createListing(alice, new ItemStack(Items.APPLE, 2), 1);
            List<MarketBoardState.ListingData> l = st.getListingsSnapshot();
            // bob's 5 diamonds pay for the dirt, crediting alice with 5 and queuing her a sale
            // note.
            assertEquals(MarketBoardState.BuyOutcome.OK, st.tryBuyListingAtomic(bob, l.get(0).id()));
            // The bread goes to the pending queue with since set to 42, which the saved text must
            // show.
            assertTrue(st.removeListingToPending(l.get(1).id(), 42L));
            st.setSelfBuyAllowed(true);
            st.setMaxListingsPerPlayer(9);
            st.setCurrencyItemId("minecraft:emerald");
            st.setBlockSoundEnabled(false);
            CompoundTag tag = save(st);
            // Save, load and save again must give an equal tag.
            assertEquals(tag, save(load(tag)));
            String text = tag.toString();
            assertTrue(text.contains("since:42L") && text.contains("msg:\"you sold Dirt for 5 Diamond\"") && text.contains("bal:5L"), text);
            // Loading mends what it cannot use; a bare tag gives the defaults.
            ((CompoundTag) ((ListTag) tag.get("balances")).get(0)).putLong("bal", -3);
            tag.putInt("maxListingsPerPlayer", 200);
            tag.putString("currencyItemId", "nosuch:item");
            MarketBoardState odd = load(tag);
            // A balance of -3 loads as 0, a limit of 200 as 80 and an unknown item id as diamond.
            assertEquals("0 80 minecraft:diamond", odd.getBalance(alice.getUUID()) + " " + odd.getMaxListingsPerPlayer() + " " + odd.getCurrencyItemIdString());
            // An empty tag loads to the same state as a new one.
            assertEquals(save(new MarketBoardState()), save(load(new CompoundTag())));
        }
    }
}
