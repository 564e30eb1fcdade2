/*
 * Defines the wire format for the market board's network messages: each nested record is a custom
 * payload with a type id under the marketboard namespace and a stream codec that writes its fields
 * in a fixed order and reads them back in that same order. Records prefixed C2S are requests and
 * those prefixed S2C are responses; most requests have a matching id ending in _resp. Private
 * helpers encode UUIDs, strings, optional item stacks, listing entries and length-prefixed lists,
 * so every codec built from them stays symmetric. Requests without fields use a unit codec and
 * send only their type id.
 */
package com.example.marketboard.net;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Function;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

public final class MBPayloads {
    /**
     * Holder for static helpers and nested payload records only; it is never instantiated.
     */
    private MBPayloads() {}

    // ===== Helpers =====
    private static void writeUuid(RegistryFriendlyByteBuf buf, UUID id) { buf.writeUUID(id); }
    private static UUID readUuid(RegistryFriendlyByteBuf buf) { return buf.readUUID(); }

    /**
     * A null string is sent as an empty one, so the reader never gets null: a null message or
     * currency id arrives as "", and the receiver cannot tell null from empty.
     */
    private static void writeString(RegistryFriendlyByteBuf buf, String s) { buf.writeUtf(s == null ? "" : s); }
    /**
     * Counterpart of writeString; it reads the length-prefixed UTF-8 string that writeUtf
     * produced.
     */
    private static String readString(RegistryFriendlyByteBuf buf) { return buf.readUtf(); }

    /**
     * A null stack is swapped for ItemStack.EMPTY because the optional codec accepts empty stacks,
     * so the receiver gets EMPTY, never null.
     */
    private static void writeOptionalItem(RegistryFriendlyByteBuf buf, ItemStack stack) {
        ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, stack == null ? ItemStack.EMPTY : stack);
    }

    /**
     * May return ItemStack.EMPTY, either for an empty stack that was sent or for a null one that
     * writeOptionalItem replaced.
     */
    private static ItemStack readOptionalItem(RegistryFriendlyByteBuf buf) {
        return ItemStack.OPTIONAL_STREAM_CODEC.decode(buf);
    }

    /**
     * Field order is id, stack, price, seller name; readListingEntry must read in exactly this
     * order, or every later byte in the buffer is misread.
     */
    private static void writeListingEntry(RegistryFriendlyByteBuf buf, MBNetTypes.ListingEntry e) {
        writeUuid(buf, e.id());

        writeOptionalItem(buf, e.stack());

        // VarInt keeps small prices short: 100 fits in one byte because it is below 128, while any
        // negative price takes five bytes.
        buf.writeVarInt(e.price());
        writeString(buf, e.sellerName());
    }

    /**
     * Mirrors writeListingEntry field for field; each read advances the buffer, so the statement
     * order here is the wire order.
     */
    private static MBNetTypes.ListingEntry readListingEntry(RegistryFriendlyByteBuf buf) {
        UUID id = readUuid(buf);

        // decode optional stack (bisa kosong)
        ItemStack stack = readOptionalItem(buf);

        int price = buf.readVarInt();
        String seller = readString(buf);

        return new MBNetTypes.ListingEntry(id, stack, price, seller);
    }

    /**
     * Same layout as a listing entry for id, stack and price, but it ends with the creation time
     * instead of the seller name.
     */
    private static void writeMyListingEntry(RegistryFriendlyByteBuf buf, MBNetTypes.MyListingEntry e) {
        writeUuid(buf, e.id());
        writeOptionalItem(buf, e.stack());
        buf.writeVarInt(e.price());
        // A plain long always takes 8 bytes, unlike the VarInt price before it.
        buf.writeLong(e.createdAtMs());
    }

    private static MBNetTypes.MyListingEntry readMyListingEntry(RegistryFriendlyByteBuf buf) {
        UUID id = readUuid(buf);
        ItemStack stack = readOptionalItem(buf);
        int price = buf.readVarInt();
        long ms = buf.readLong();
        return new MBNetTypes.MyListingEntry(id, stack, price, ms);
    }

    /**
     * Writes the element count as a VarInt and then each element with w; an empty list becomes a
     * single zero byte.
     */
    private static <T> void writeList(RegistryFriendlyByteBuf buf, List<T> list, BiConsumer<RegistryFriendlyByteBuf, T> w) {
        buf.writeVarInt(list.size());
        for (T t : list) w.accept(buf, t);
    }

    /**
     * Reads the count first and then calls r that many times; a count of 0 yields an empty list
     * without reading further.
     */
    private static <T> List<T> readList(RegistryFriendlyByteBuf buf, Function<RegistryFriendlyByteBuf, T> r) {
        int n = buf.readVarInt();
        List<T> out = new ArrayList<>(n);
        for (int i = 0; i < n; i++) out.add(r.apply(buf));
        return out;
    }

    // =========================
    // C2S
    // =========================

    public record C2SRequestList(String query) implements CustomPacketPayload {
        /**
         * Each payload uses its own path under the marketboard namespace; this request is paired
         * with the list_resp response.
         */
        public static final CustomPacketPayload.Type<C2SRequestList> ID =
                new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("marketboard", "list"));
        /**
         * The query goes through writeString, so a null query reaches the server as an empty
         * string.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, C2SRequestList> CODEC = StreamCodec.ofMember(
                (p, b) -> writeString(b, p.query()),
                b -> new C2SRequestList(readString(b))
        );
        /**
         * Returns the shared static ID so that the network layer can match the payload to its
         * codec.
         */
        @Override public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return ID; }
    }

    /**
     * Carries no data; the type id alone is the request.
     */
    public record C2SRequestConfig() implements CustomPacketPayload {
        public static final C2SRequestConfig INSTANCE = new C2SRequestConfig();
        public static final CustomPacketPayload.Type<C2SRequestConfig> ID =
                new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("marketboard", "cfg"));
        /**
         * The unit codec writes no bytes and decoding always returns INSTANCE.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, C2SRequestConfig> CODEC = StreamCodec.unit(INSTANCE);
        @Override public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return ID; }
    }

    public record C2SBuy(UUID listingId) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<C2SBuy> ID =
                new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("marketboard", "buy"));
        /**
         * The listing is identified only by its UUID, as a 16-byte value.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, C2SBuy> CODEC = StreamCodec.ofMember(
                (p, b) -> writeUuid(b, p.listingId()),
                b -> new C2SBuy(readUuid(b))
        );
        @Override public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return ID; }
    }

    /**
     * Inventory slot, quantity and price are each sent as a VarInt.
     */
    public record C2SSell(int slot, int quantity, int price) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<C2SSell> ID =
                new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("marketboard", "sell"));
        /**
         * The decoder reads three VarInts inside one constructor call; Java evaluates arguments
         * from left to right, so they map back to slot, quantity and price in the order written.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, C2SSell> CODEC = StreamCodec.ofMember(
                (p, b) -> { b.writeVarInt(p.slot()); b.writeVarInt(p.quantity()); b.writeVarInt(p.price()); },
                b -> new C2SSell(b.readVarInt(), b.readVarInt(), b.readVarInt())
        );
        @Override public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return ID; }
    }

    /**
     * Field-less request, answered by S2CBalance.
     */
    public record C2SRequestBalance() implements CustomPacketPayload {
        public static final C2SRequestBalance INSTANCE = new C2SRequestBalance();
        public static final CustomPacketPayload.Type<C2SRequestBalance> ID =
                new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("marketboard", "bal"));
        public static final StreamCodec<RegistryFriendlyByteBuf, C2SRequestBalance> CODEC = StreamCodec.unit(INSTANCE);
        @Override public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return ID; }
    }

    /**
     * Field-less request whose response, by its id my_resp, is S2CMyListings.
     */
    public record C2SRequestMyListings() implements CustomPacketPayload {
        public static final C2SRequestMyListings INSTANCE = new C2SRequestMyListings();
        public static final CustomPacketPayload.Type<C2SRequestMyListings> ID =
                new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("marketboard", "my"));
        public static final StreamCodec<RegistryFriendlyByteBuf, C2SRequestMyListings> CODEC = StreamCodec.unit(INSTANCE);
        @Override public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return ID; }
    }

    /**
     * The amount is a fixed 8-byte long; no VarInt is used here.
     */
    public record C2SWithdraw(long amount) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<C2SWithdraw> ID =
                new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("marketboard", "withdraw"));
        public static final StreamCodec<RegistryFriendlyByteBuf, C2SWithdraw> CODEC = StreamCodec.ofMember(
                (p, b) -> b.writeLong(p.amount()),
                b -> new C2SWithdraw(b.readLong())
        );
        @Override public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return ID; }
    }

    /**
     * Same layout as C2SBuy, a single UUID, told apart only by the remove type id.
     */
    public record C2SRemove(UUID listingId) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<C2SRemove> ID =
                new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("marketboard", "remove"));
        public static final StreamCodec<RegistryFriendlyByteBuf, C2SRemove> CODEC = StreamCodec.ofMember(
                (p, b) -> writeUuid(b, p.listingId()),
                b -> new C2SRemove(readUuid(b))
        );
        @Override public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return ID; }
    }

    public record C2SReprice(UUID listingId, int newPrice) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<C2SReprice> ID =
                new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("marketboard", "reprice"));
        /**
         * UUID first and then the new price as a VarInt; the decoder's argument order matches,
         * relying on left-to-right evaluation.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, C2SReprice> CODEC = StreamCodec.ofMember(
                (p, b) -> { writeUuid(b, p.listingId()); b.writeVarInt(p.newPrice()); },
                b -> new C2SReprice(readUuid(b), b.readVarInt())
        );
        @Override public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return ID; }
    }

    // =========================
    // S2C
    // =========================

    public record S2CList(List<MBNetTypes.ListingEntry> entries) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<S2CList> ID =
                new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("marketboard", "list_resp"));
        /**
         * The wire form is a VarInt count followed by each entry in the writeListingEntry layout.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, S2CList> CODEC = StreamCodec.ofMember(
                (p, b) -> writeList(b, p.entries(), MBPayloads::writeListingEntry),
                b -> new S2CList(readList(b, MBPayloads::readListingEntry))
        );
        @Override public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return ID; }
    }

    /**
     * Response whose id bal_resp pairs it with C2SRequestBalance; the balance is a fixed 8-byte
     * long.
     */
    public record S2CBalance(long balance) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<S2CBalance> ID =
                new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("marketboard", "bal_resp"));
        public static final StreamCodec<RegistryFriendlyByteBuf, S2CBalance> CODEC = StreamCodec.ofMember(
                (p, b) -> b.writeLong(p.balance()),
                b -> new S2CBalance(b.readLong())
        );
        @Override public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return ID; }
    }

    public record S2CMyListings(List<MBNetTypes.MyListingEntry> entries) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<S2CMyListings> ID =
                new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("marketboard", "my_resp"));
        /**
         * Same list framing as S2CList, but each element uses the own-listing layout that ends
         * with a timestamp.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, S2CMyListings> CODEC = StreamCodec.ofMember(
                (p, b) -> writeList(b, p.entries(), MBPayloads::writeMyListingEntry),
                b -> new S2CMyListings(readList(b, MBPayloads::readMyListingEntry))
        );
        @Override public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return ID; }
    }

    /**
     * The four ack records share one layout, an ok flag followed by a message string, and differ
     * only in their type id.
     */
    public record S2CBuyAck(boolean ok, String msg) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<S2CBuyAck> ID =
                new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("marketboard", "buy_resp"));
        /**
         * A null message is sent as an empty string by writeString.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, S2CBuyAck> CODEC = StreamCodec.ofMember(
                (p, b) -> { b.writeBoolean(p.ok()); writeString(b, p.msg()); },
                b -> new S2CBuyAck(b.readBoolean(), readString(b))
        );
        @Override public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return ID; }
    }

    public record S2CSellAck(boolean ok, String msg) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<S2CSellAck> ID =
                new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("marketboard", "sell_resp"));
        public static final StreamCodec<RegistryFriendlyByteBuf, S2CSellAck> CODEC = StreamCodec.ofMember(
                (p, b) -> { b.writeBoolean(p.ok()); writeString(b, p.msg()); },
                b -> new S2CSellAck(b.readBoolean(), readString(b))
        );
        @Override public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return ID; }
    }

    public record S2CRemoveAck(boolean ok, String msg) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<S2CRemoveAck> ID =
                new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("marketboard", "remove_resp"));
        public static final StreamCodec<RegistryFriendlyByteBuf, S2CRemoveAck> CODEC = StreamCodec.ofMember(
                (p, b) -> { b.writeBoolean(p.ok()); writeString(b, p.msg()); },
                b -> new S2CRemoveAck(b.readBoolean(), readString(b))
        );
        @Override public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return ID; }
    }

    public record S2CRepriceAck(boolean ok, String msg) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<S2CRepriceAck> ID =
                new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("marketboard", "reprice_resp"));
        public static final StreamCodec<RegistryFriendlyByteBuf, S2CRepriceAck> CODEC = StreamCodec.ofMember(
                (p, b) -> { b.writeBoolean(p.ok()); writeString(b, p.msg()); },
                b -> new S2CRepriceAck(b.readBoolean(), readString(b))
        );
        @Override public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return ID; }
    }

    /**
     * Sends back a single long named moved, in response to C2SWithdraw.
     */
    public record S2CWithdraw(long moved) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<S2CWithdraw> ID =
                new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("marketboard", "withdraw_resp"));
        public static final StreamCodec<RegistryFriendlyByteBuf, S2CWithdraw> CODEC = StreamCodec.ofMember(
                (p, b) -> b.writeLong(p.moved()),
                b -> new S2CWithdraw(b.readLong())
        );
        @Override public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return ID; }
    }

    /**
     * The currency stack may be empty; the id string and the sound flag follow it.
     */
    public record S2CConfig(ItemStack currencyStack, String currencyId, boolean soundEnabled) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<S2CConfig> ID =
                new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("marketboard", "cfg_resp"));
        public static final StreamCodec<RegistryFriendlyByteBuf, S2CConfig> CODEC = StreamCodec.ofMember(
                (p, b) -> {
                    // Order is stack, currency id, sound flag; the decoder below reads its
                    // constructor arguments left to right in that same order.
                    writeOptionalItem(b, p.currencyStack());
                    writeString(b, p.currencyId());
                    b.writeBoolean(p.soundEnabled());
                },
                b -> new S2CConfig(readOptionalItem(b), readString(b), b.readBoolean())
        );
        @Override public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return ID; }
    }
}
