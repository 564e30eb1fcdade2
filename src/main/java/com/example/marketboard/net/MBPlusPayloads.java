/*
 * Defines the custom network packets that client and server exchange for the market board, each as
 * a record with a channel ID and a StreamCodec that turns it into bytes and back. Requests go from
 * client to server as C2S records, and replies come back as S2C records holding listings,
 * balances, acknowledgements or settings. Every codec is built from the private helpers at the
 * top, which handle strings, UUIDs, item stacks and count-prefixed lists and hold no state. A
 * decoder must read fields in exactly the order its encoder wrote them, since the buffer carries
 * no field names or separators.
 */
package com.example.marketboard.net;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Function;

import com.example.marketboard.net.MBPlusNetTypes.BalanceEntry;
import com.example.marketboard.net.MBPlusNetTypes.ListingEntry;
import com.example.marketboard.net.MBPlusNetTypes.MyListingEntry;
import com.example.marketboard.net.MBPlusNetTypes.PricePart;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

/**
 * Payloads do Market Board Plus.
 * Usamos StreamCodec + CustomPacketPayload.
 */
public final class MBPlusPayloads {
    /**
     * The private constructor keeps this a static holder, so only the nested records are ever
     * instantiated.
     */
    private MBPlusPayloads() {}

    // ===== Helpers =====
    private static void writeUuid(RegistryFriendlyByteBuf buf, UUID id) {
        // A UUID is written as two fixed 8-byte longs, so it always takes 16 bytes and needs no
        // length prefix.
        buf.writeUUID(id);
    }

    private static UUID readUuid(RegistryFriendlyByteBuf buf) {
        return buf.readUUID();
    }

    /**
     * A null is sent as an empty string, so the receiver gets "" and cannot tell it from a real
     * empty value. writeUtf puts the UTF-8 byte length first as a VarInt, so "gold" takes 1 + 4 =
     * 5 bytes.
     */
    private static void writeString(RegistryFriendlyByteBuf buf, String s) {
        buf.writeUtf(s == null ? "" : s);
    }

    private static String readString(RegistryFriendlyByteBuf buf) {
        // readUtf with no argument applies the buffer's default maximum length, so an over-long
        // string fails the decode instead of being read.
        return buf.readUtf();
    }

    private static void writeOptionalItem(RegistryFriendlyByteBuf buf, ItemStack stack) {
        // NBT/components via OPTIONAL_STREAM_CODEC
        ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, stack == null ? ItemStack.EMPTY : stack);
    }

    private static ItemStack readOptionalItem(RegistryFriendlyByteBuf buf) {
        // Decoding a stack resolves item and component holders through the registry access that
        // RegistryFriendlyByteBuf carries, which is why every codec here is typed on that buffer.
        return ItemStack.OPTIONAL_STREAM_CODEC.decode(buf);
    }

    /**
     * The layout is a VarInt count followed by each element as written by w, in list order, and
     * readList is the matching reader. An empty list costs one zero byte.
     */
    private static <T> void writeList(
            RegistryFriendlyByteBuf buf,
            List<T> list,
            BiConsumer<RegistryFriendlyByteBuf, T> w
    ) {
        buf.writeVarInt(list.size());
        // Each writer passed in must emit at least one byte per element, because readList rejects
        // counts larger than the unread bytes. Every writer used in this class meets that, since
        // even an empty string writes its length byte.
        for (T t : list) w.accept(buf, t);
    }

    private static <T> List<T> readList(
            RegistryFriendlyByteBuf buf,
            Function<RegistryFriendlyByteBuf, T> r
    ) {
        int n = buf.readVarInt();
        // The count comes from the sender. Every entry takes at least one byte, so a count below
        // zero or past the bytes left is refused before anything is allocated.
        if (n < 0 || n > buf.readableBytes()) throw new IllegalArgumentException("Bad list size " + n);
        // Because n is at most the number of unread bytes, the initial capacity is bounded by the
        // packet's own size.
        List<T> out = new ArrayList<>(n);
        // Elements are read in the order they were written, so the sender's ordering is kept. If
        // any element reader throws, the whole decode fails.
        for (int i = 0; i < n; i++) out.add(r.apply(buf));
        return out;
    }

    private static void writePricePart(RegistryFriendlyByteBuf b, PricePart p) {
        // A PricePart is the currency ID followed by the amount as a VarInt. For example ("gold",
        // 300) takes 5 bytes for the string plus 2 for the VarInt, since 300 is above 127. A
        // negative amount always takes 5 VarInt bytes.
        writeString(b, p.currencyId());
        b.writeVarInt(p.amount());
    }

    private static PricePart readPricePart(RegistryFriendlyByteBuf b) {
        // Java evaluates constructor arguments left to right, so the string is read before the
        // amount, matching writePricePart.
        return new PricePart(readString(b), b.readVarInt());
    }

    private static void writeListingEntry(RegistryFriendlyByteBuf b, ListingEntry e) {
        // Field order here (id, item, price list, seller name) is the wire format.
        // readListingEntry reads in the same order, so any change must be made to both.
        writeUuid(b, e.id());
        writeOptionalItem(b, e.stack());
        writeList(b, e.price(), MBPlusPayloads::writePricePart);
        writeString(b, e.sellerName());
    }

    private static ListingEntry readListingEntry(RegistryFriendlyByteBuf b) {
        // Relies on left-to-right argument evaluation to consume the four fields in the order they
        // were written.
        return new ListingEntry(
                readUuid(b),
                readOptionalItem(b),
                readList(b, MBPlusPayloads::readPricePart),
                readString(b)
        );
    }

    private static void writeMyListingEntry(RegistryFriendlyByteBuf b, MyListingEntry e) {
        // Starts with the same fields as a ListingEntry but ends with an 8-byte creation time
        // instead of the seller name, so the two entry types cannot be decoded as each other.
        writeUuid(b, e.id());
        writeOptionalItem(b, e.stack());
        writeList(b, e.price(), MBPlusPayloads::writePricePart);
        b.writeLong(e.createdAtMs());
    }

    private static MyListingEntry readMyListingEntry(RegistryFriendlyByteBuf b) {
        return new MyListingEntry(
                readUuid(b),
                readOptionalItem(b),
                readList(b, MBPlusPayloads::readPricePart),
                b.readLong()
        );
    }

    private static void writeBalanceEntry(RegistryFriendlyByteBuf b, BalanceEntry e) {
        writeString(b, e.currencyId());
        // The balance is sent as a full 8-byte long, unlike PricePart amounts, which are VarInts
        // limited to the int range.
        b.writeLong(e.balance());
    }

    private static BalanceEntry readBalanceEntry(RegistryFriendlyByteBuf b) {
        return new BalanceEntry(readString(b), b.readLong());
    }

    // ===== Client -> Server =====
    public record C2SRequestList(String query) implements CustomPacketPayload {
        /**
         * The ID names the channel this payload travels on. type() returns it so the networking
         * layer can pick the matching CODEC.
         */
        public static final CustomPacketPayload.Type<C2SRequestList> ID =
                new Type<>(Identifier.fromNamespaceAndPath("marketboard", "plus_list"));

        /**
         * ofMember takes the encoder as (payload, buffer) and the decoder as (buffer), so the
         * query string is the only data on the wire and a null query arrives as "".
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, C2SRequestList> CODEC = StreamCodec.ofMember(
                (p, b) -> writeString(b, p.query()),
                b -> new C2SRequestList(readString(b))
        );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return ID;
        }
    }

    public record C2SRequestBalance() implements CustomPacketPayload {
        /**
         * The record has no components, so one shared INSTANCE stands for every request of this
         * kind.
         */
        public static final C2SRequestBalance INSTANCE = new C2SRequestBalance();

        public static final CustomPacketPayload.Type<C2SRequestBalance> ID =
                new Type<>(Identifier.fromNamespaceAndPath("marketboard", "plus_bal"));

        /**
         * A unit codec writes no bytes and decoding returns INSTANCE, so the channel ID alone
         * carries the request.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, C2SRequestBalance> CODEC =
                StreamCodec.unit(INSTANCE);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return ID;
        }
    }

public record C2SRequestMyListings() implements CustomPacketPayload {
        public static final C2SRequestMyListings INSTANCE = new C2SRequestMyListings();

        public static final CustomPacketPayload.Type<C2SRequestMyListings> ID =
                new Type<>(Identifier.fromNamespaceAndPath("marketboard", "plus_my"));

        /**
         * Same zero-byte unit codec as the balance request; only the channel ID differs.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, C2SRequestMyListings> CODEC =
                StreamCodec.unit(INSTANCE);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return ID;
        }
    }

    // Cliente pede configuração do servidor (moedas suportadas, etc.)
    public record C2SRequestConfig() implements CustomPacketPayload {
        public static final C2SRequestConfig INSTANCE = new C2SRequestConfig();

        public static final CustomPacketPayload.Type<C2SRequestConfig> ID =
                new Type<>(Identifier.fromNamespaceAndPath("marketboard", "plus_cfg"));

        /**
         * Also an empty unit payload, so adding fields later would mean replacing StreamCodec.unit
         * with a real encoder and decoder.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, C2SRequestConfig> CODEC =
                StreamCodec.unit(INSTANCE);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return ID;
        }
    }

    public record C2SBuy(UUID listingId) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<C2SBuy> ID =
                new Type<>(Identifier.fromNamespaceAndPath("marketboard", "plus_buy"));

        /**
         * The body is just the 16 UUID bytes of the listing.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, C2SBuy> CODEC = StreamCodec.ofMember(
                (p, b) -> writeUuid(b, p.listingId()),
                b -> new C2SBuy(readUuid(b))
        );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return ID;
        }
    }

    public record C2SSell(int slot, int quantity, List<PricePart> price) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<C2SSell> ID =
                new Type<>(Identifier.fromNamespaceAndPath("marketboard", "plus_sell"));

        public static final StreamCodec<RegistryFriendlyByteBuf, C2SSell> CODEC = StreamCodec.ofMember(
                (p, b) -> {
                    // Slot and quantity go out as VarInts before the price list. The decoder below
                    // reads them in the same positions, so swapping these two lines without
                    // swapping its arguments would quietly exchange slot and quantity.
                    b.writeVarInt(p.slot());
                    b.writeVarInt(p.quantity());
                    writeList(b, p.price(), MBPlusPayloads::writePricePart);
                },
                b -> new C2SSell(
                        b.readVarInt(),
                        b.readVarInt(),
                        readList(b, MBPlusPayloads::readPricePart)
                )
        );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return ID;
        }
    }

    public record C2SWithdraw(String currencyId, long amount) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<C2SWithdraw> ID =
                new Type<>(Identifier.fromNamespaceAndPath("marketboard", "plus_withdraw"));

        public static final StreamCodec<RegistryFriendlyByteBuf, C2SWithdraw> CODEC = StreamCodec.ofMember(
                (p, b) -> {
                    writeString(b, p.currencyId());
                    // The amount is a fixed 8-byte long rather than a VarInt, so any long value,
                    // including a negative one, passes through unchanged.
                    b.writeLong(p.amount());
                },
                b -> new C2SWithdraw(readString(b), b.readLong())
        );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return ID;
        }
    }

    public record C2SRemove(UUID listingId) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<C2SRemove> ID =
                new Type<>(Identifier.fromNamespaceAndPath("marketboard", "plus_remove"));

        /**
         * Same 16-byte UUID layout as C2SBuy, told apart only by its channel ID.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, C2SRemove> CODEC = StreamCodec.ofMember(
                (p, b) -> writeUuid(b, p.listingId()),
                b -> new C2SRemove(readUuid(b))
        );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return ID;
        }
    }

    public record C2SReprice(UUID listingId, List<PricePart> newPrice) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<C2SReprice> ID =
                new Type<>(Identifier.fromNamespaceAndPath("marketboard", "plus_reprice"));

        public static final StreamCodec<RegistryFriendlyByteBuf, C2SReprice> CODEC = StreamCodec.ofMember(
                (p, b) -> {
                    writeUuid(b, p.listingId());
                    // The new price uses the same count-prefixed PricePart list as C2SSell, so an
                    // empty price list is sent as a single zero count.
                    writeList(b, p.newPrice(), MBPlusPayloads::writePricePart);
                },
                b -> new C2SReprice(readUuid(b), readList(b, MBPlusPayloads::readPricePart))
        );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return ID;
        }
    }

    // ===== Server -> Client =====
    public record S2CList(List<ListingEntry> entries) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<S2CList> ID =
                new Type<>(Identifier.fromNamespaceAndPath("marketboard", "plus_list_resp"));

        /**
         * Each ListingEntry carries a full item stack with its components, so this packet grows
         * with both the number of listings and how detailed their items are.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, S2CList> CODEC = StreamCodec.ofMember(
                (p, b) -> writeList(b, p.entries(), MBPlusPayloads::writeListingEntry),
                b -> new S2CList(readList(b, MBPlusPayloads::readListingEntry))
        );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return ID;
        }
    }

    public record S2CBalance(List<BalanceEntry> entries) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<S2CBalance> ID =
                new Type<>(Identifier.fromNamespaceAndPath("marketboard", "plus_bal_resp"));

        /**
         * Balances are a count-prefixed list of currency ID and 8-byte long pairs, so a player
         * with no balances produces a one-byte body.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, S2CBalance> CODEC = StreamCodec.ofMember(
                (p, b) -> writeList(b, p.entries(), MBPlusPayloads::writeBalanceEntry),
                b -> new S2CBalance(readList(b, MBPlusPayloads::readBalanceEntry))
        );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return ID;
        }
    }

public record S2CMyListings(List<MyListingEntry> entries) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<S2CMyListings> ID =
                new Type<>(Identifier.fromNamespaceAndPath("marketboard", "plus_my_resp"));

        /**
         * Entries are written with writeMyListingEntry, so each includes its creation time but no
         * seller name.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, S2CMyListings> CODEC = StreamCodec.ofMember(
                (p, b) -> writeList(b, p.entries(), MBPlusPayloads::writeMyListingEntry),
                b -> new S2CMyListings(readList(b, MBPlusPayloads::readMyListingEntry))
        );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return ID;
        }
    }

    public record S2CBuyAck(boolean ok, String msg) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<S2CBuyAck> ID =
                new Type<>(Identifier.fromNamespaceAndPath("marketboard", "plus_buy_resp"));

        public static final StreamCodec<RegistryFriendlyByteBuf, S2CBuyAck> CODEC = StreamCodec.ofMember(
                (p, b) -> {
                    // All four ack records use this layout: a one-byte boolean and then a string,
                    // with a null msg arriving as "".
                    b.writeBoolean(p.ok());
                    writeString(b, p.msg());
                },
                b -> new S2CBuyAck(b.readBoolean(), readString(b))
        );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return ID;
        }
    }

    public record S2CSellAck(boolean ok, String msg) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<S2CSellAck> ID =
                new Type<>(Identifier.fromNamespaceAndPath("marketboard", "plus_sell_resp"));

        public static final StreamCodec<RegistryFriendlyByteBuf, S2CSellAck> CODEC = StreamCodec.ofMember(
                (p, b) -> {
                    b.writeBoolean(p.ok());
                    writeString(b, p.msg());
                },
                b -> new S2CSellAck(b.readBoolean(), readString(b))
        );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return ID;
        }
    }

    public record S2CRemoveAck(boolean ok, String msg) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<S2CRemoveAck> ID =
                new Type<>(Identifier.fromNamespaceAndPath("marketboard", "plus_remove_resp"));

        public static final StreamCodec<RegistryFriendlyByteBuf, S2CRemoveAck> CODEC = StreamCodec.ofMember(
                (p, b) -> {
                    b.writeBoolean(p.ok());
                    writeString(b, p.msg());
                },
                b -> new S2CRemoveAck(b.readBoolean(), readString(b))
        );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return ID;
        }
    }

    public record S2CRepriceAck(boolean ok, String msg) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<S2CRepriceAck> ID =
                new Type<>(Identifier.fromNamespaceAndPath("marketboard", "plus_reprice_resp"));

        public static final StreamCodec<RegistryFriendlyByteBuf, S2CRepriceAck> CODEC = StreamCodec.ofMember(
                (p, b) -> {
                    b.writeBoolean(p.ok());
                    writeString(b, p.msg());
                },
                b -> new S2CRepriceAck(b.readBoolean(), readString(b))
        );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return ID;
        }
    }

    public record S2CWithdraw(String currencyId, long moved) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<S2CWithdraw> ID =
                new Type<>(Identifier.fromNamespaceAndPath("marketboard", "plus_withdraw_resp"));

        public static final StreamCodec<RegistryFriendlyByteBuf, S2CWithdraw> CODEC = StreamCodec.ofMember(
                (p, b) -> {
                    writeString(b, p.currencyId());
                    // Mirrors the C2SWithdraw layout, a currency ID followed by an 8-byte long.
                    b.writeLong(p.moved());
                },
                b -> new S2CWithdraw(readString(b), b.readLong())
        );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return ID;
        }
    }

    public record S2CConfig(List<String> allowedCurrencies, boolean soundEnabled) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<S2CConfig> ID =
                new Type<>(Identifier.fromNamespaceAndPath("marketboard", "plus_cfg_resp"));

        public static final StreamCodec<RegistryFriendlyByteBuf, S2CConfig> CODEC = StreamCodec.ofMember(
                (p, b) -> {
                    // The string list is written in full before the boolean, so the reader must
                    // finish the list before reading soundEnabled. With no currencies the body is
                    // two bytes, a zero count and the boolean.
                    writeList(b, p.allowedCurrencies(), MBPlusPayloads::writeString);
                    b.writeBoolean(p.soundEnabled());
                },
                b -> new S2CConfig(
                        readList(b, MBPlusPayloads::readString),
                        b.readBoolean()
                )
        );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return ID;
        }
    }
}
