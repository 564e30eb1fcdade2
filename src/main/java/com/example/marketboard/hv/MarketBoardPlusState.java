/*
 * Keeps the server-wide market board state: active listings priced in up to three currencies,
 * per-player currency balances credited by sales, per-owner queues of returned items and messages,
 * and admin settings. One instance lives in the overworld's data storage and is saved through a
 * record codec that flattens the per-player maps into lists, then rebuilt by fromCodec, which also
 * clamps settings and normalizes prices. Buying, repricing and withdrawing run under one shared
 * lock, check their preconditions before touching inventories, and undo earlier steps when a later
 * one fails. pruneExpired moves stale listings into the pending queue and later deletes old
 * entries, while deliverPending hands queued messages and items to a player.
 */
package com.example.marketboard.hv;

import com.example.marketboard.MarketBoardMod;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public class MarketBoardPlusState extends SavedData {

    public static final String KEY = "marketboard_plus_state";

    /**
     * 15 × 24 × 60 × 60 × 1000 = 1,296,000,000 ms, compared against each listing's createdAtMs in
     * pruneExpired.
     */
    public static final long SELL_EXPIRE_MS = 15L * 24L * 60L * 60L * 1000L; // 15 days active
    /**
     * 21 days = 1,814,400,000 ms, counted from pendingSinceMs. An expired listing's item therefore
     * survives up to 36 days after it was listed before it is deleted.
     */
    public static final long PENDING_DELETE_MS = 21L * 24L * 60L * 60L * 1000L; // 21 days in the pending queue before deletion
    /**
     * Lies inside the 1..80 clamp range below, so the default is never altered by
     * clampMaxListings.
     */
    public static final int DEFAULT_MAX_LISTINGS_PER_PLAYER = 20;

    public static final int MIN_MAX_LISTINGS_PER_PLAYER = 1;
    public static final int MAX_MAX_LISTINGS_PER_PLAYER = 80;

    /**
     * Upper cap for a single price part amount.
     */
    public static final int MAX_PRICE_PART = 9999;

    // limit how many allowed currencies can exist
    public static final int MAX_ALLOWED_CURRENCIES = 16;

    /**
     * UUIDs are stored as their canonical string form rather than as integer arrays.
     */
    private static final Codec<UUID> UUID_CODEC =
            Codec.STRING.xmap(UUID::fromString, UUID::toString);

    /**
     * currencyId is an item id string such as "minecraft:diamond"; amount is the number of those
     * items.
     */
    public record PricePart(String currencyId, int amount) {}

    /**
     * createdAtMs is wall-clock milliseconds and drives expiry; price holds the normalized,
     * ordered currency parts.
     */
    public record ListingData(UUID id, UUID seller, ItemStack stack, List<PricePart> price, long createdAtMs) {}

    /**
     * One flattened (player, currency) entry of the nested balances map, used only for
     * serialization.
     */
    public record BalanceData(UUID player, String currencyId, long bal) {}

    /**
     * pendingSinceMs starts the 21-day deletion clock for a queued item.
     */
    public record PendingItemData(UUID owner, ItemStack stack, long pendingSinceMs) {}

    public record PendingMsgData(UUID owner, String msg) {}

    private static final Codec<PricePart> PRICE_CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.STRING.fieldOf("currency").forGetter(PricePart::currencyId),
            Codec.INT.fieldOf("amount").forGetter(PricePart::amount)
    ).apply(i, PricePart::new));

    private static final Codec<ListingData> LISTING_CODEC = RecordCodecBuilder.create(i -> i.group(
            UUID_CODEC.fieldOf("id").forGetter(ListingData::id),
            UUID_CODEC.fieldOf("seller").forGetter(ListingData::seller),
            ItemStack.CODEC.fieldOf("stack").forGetter(ListingData::stack),
            PRICE_CODEC.listOf().optionalFieldOf("price", List.of()).forGetter(ListingData::price),
            Codec.LONG.fieldOf("created").forGetter(ListingData::createdAtMs)
    ).apply(i, ListingData::new));

    private static final Codec<BalanceData> BAL_CODEC = RecordCodecBuilder.create(i -> i.group(
            UUID_CODEC.fieldOf("player").forGetter(BalanceData::player),
            Codec.STRING.fieldOf("currency").forGetter(BalanceData::currencyId),
            Codec.LONG.fieldOf("bal").forGetter(BalanceData::bal)
    ).apply(i, BalanceData::new));

    private static final Codec<PendingItemData> PEND_CODEC = RecordCodecBuilder.create(i -> i.group(
            UUID_CODEC.fieldOf("owner").forGetter(PendingItemData::owner),
            ItemStack.CODEC.fieldOf("stack").forGetter(PendingItemData::stack),
            Codec.LONG.fieldOf("since").forGetter(PendingItemData::pendingSinceMs)
    ).apply(i, PendingItemData::new));

    private static final Codec<PendingMsgData> MSG_CODEC = RecordCodecBuilder.create(i -> i.group(
            UUID_CODEC.fieldOf("owner").forGetter(PendingMsgData::owner),
            Codec.STRING.fieldOf("msg").forGetter(PendingMsgData::msg)
    ).apply(i, PendingMsgData::new));

    /**
     * Every top-level field is optional with a default, so an empty or partial tag still decodes.
     * The getters flatten the nested maps into the lists that fromCodec regroups on load.
     */
    public static final Codec<MarketBoardPlusState> CODEC = RecordCodecBuilder.create(inst -> inst.group(
            LISTING_CODEC.listOf().optionalFieldOf("listings", List.of()).forGetter(s -> s.listings),
            BAL_CODEC.listOf().optionalFieldOf("balances", List.of()).forGetter(MarketBoardPlusState::balancesToList),
            PEND_CODEC.listOf().optionalFieldOf("pending", List.of()).forGetter(MarketBoardPlusState::pendingToList),
            MSG_CODEC.listOf().optionalFieldOf("msgs", List.of()).forGetter(MarketBoardPlusState::msgsToList),
            Codec.BOOL.optionalFieldOf("allowSelfBuy", false).forGetter(s -> s.allowSelfBuy),

            Codec.INT.optionalFieldOf("maxListingsPerPlayer", DEFAULT_MAX_LISTINGS_PER_PLAYER)
                    .forGetter(s -> s.maxListingsPerPlayer),

            // currencies list (item IDs). Normalized to diamond if empty.
            Codec.STRING.listOf().optionalFieldOf("allowedCurrencies", List.of())
                    .forGetter(s -> s.allowedCurrencies),

            Codec.BOOL.optionalFieldOf("blockSoundEnabled", true)
                    .forGetter(s -> s.blockSoundEnabled)
    ).apply(inst, MarketBoardPlusState::fromCodec));

    /**
     * The default supplier passes empty lists through fromCodec, so a fresh state gets the same
     * normalization as a loaded one, including the diamond fallback currency.
     */
    public static final SavedDataType<MarketBoardPlusState> TYPE =
            new SavedDataType<>(
                    Identifier.fromNamespaceAndPath("marketboard", KEY),
                    () -> fromCodec(List.of(), List.of(), List.of(), List.of(), false, DEFAULT_MAX_LISTINGS_PER_PLAYER, List.of(), true),
                    CODEC,
                    null
            );

    /**
     * Insertion order is kept; the buy path relies on indices to put a listing back at its old
     * position on rollback.
     */
    private final List<ListingData> listings = new ArrayList<>();
    /**
     * Player to currency id to balance. Balances are kept non-negative by the load clamp and by
     * the checks in tryWithdrawBalance.
     */
    private final Map<UUID, Map<String, Long>> balances = new HashMap<>();
    /**
     * Items owed to a player, from removed or expired listings, kept until deliverPending can
     * insert them or pruneExpired deletes them.
     */
    private final Map<UUID, List<PendingItemData>> pendingReturns = new HashMap<>();
    /**
     * Text queued for a player and sent and cleared on the next deliverPending call.
     */
    private final Map<UUID, List<String>> pendingMessages = new HashMap<>();

    /**
     * Guards the reprice, buy and withdraw sections so two of those transactions on this state
     * cannot interleave.
     */
    private final Object txnLock = new Object();

    private boolean allowSelfBuy = false;

    // per-player max listings (configurable, clamped 1..80)
    private int maxListingsPerPlayer = DEFAULT_MAX_LISTINGS_PER_PLAYER;

    // allowed currencies list ("item ids"). Always contains >= 1 after load.
    private final List<String> allowedCurrencies = new ArrayList<>();

    private boolean blockSoundEnabled = true;

    private static DynamicOps<Tag> registryOps(HolderLookup.Provider registries) {
        try {
            // RegistryOps is looked up reflectively, first through create and then through of. If
            // neither works, for example a missing class or a failed invoke, plain NbtOps is
            // returned and item stacks are encoded without registry context.
            Class<?> c = Class.forName("net.minecraft.core.RegistryOps");
            try {
                Method m = c.getMethod("create", DynamicOps.class, HolderLookup.Provider.class);
                @SuppressWarnings("unchecked")
                var ops = (DynamicOps<Tag>) m.invoke(null, NbtOps.INSTANCE, registries);
                return ops;
            } catch (NoSuchMethodException ignored) {
                Method m = c.getMethod("of", DynamicOps.class, HolderLookup.Provider.class);
                @SuppressWarnings("unchecked")
                var ops = (DynamicOps<Tag>) m.invoke(null, NbtOps.INSTANCE, registries);
                return ops;
            }
        } catch (Throwable ignored) {
            return NbtOps.INSTANCE;
        }
    }

    /**
     * resultOrPartial logs the error and keeps any partial result; only when no result at all is
     * produced, or parsing throws, does loading fall back to an empty default state.
     */
    private static MarketBoardPlusState fromNbt(CompoundTag tag, HolderLookup.Provider registries) {
        try {
            var ops = registryOps(registries);
            return CODEC.parse(ops, tag)
                    .resultOrPartial(err -> MarketBoardMod.LOGGER.error("MarketBoardPlusState load: {}", err))
                    .orElseGet(MarketBoardPlusState::new);
        } catch (Throwable t) {
            MarketBoardMod.LOGGER.error("Failed to load MarketBoardPlusState", t);
            return new MarketBoardPlusState();
        }
    }

    /**
     * Encoding a record codec normally yields a CompoundTag; any other tag type, or an exception,
     * is replaced by an empty tag after logging.
     */
    public CompoundTag writeNbt(CompoundTag tag, HolderLookup.Provider registries) {
        try {
            var ops = registryOps(registries);
            return CODEC.encodeStart(ops, this)
                    .resultOrPartial(err -> MarketBoardMod.LOGGER.error("MarketBoardPlusState save: {}", err))
                    .filter(e -> e instanceof CompoundTag)
                    .map(e -> (CompoundTag) e)
                    .orElseGet(CompoundTag::new);
        } catch (Throwable t) {
            MarketBoardMod.LOGGER.error("Failed to save MarketBoardPlusState", t);
            return new CompoundTag();
        }
    }

    private static MarketBoardPlusState fromCodec(
            List<ListingData> listings,
            List<BalanceData> balances,
            List<PendingItemData> pending,
            List<PendingMsgData> msgs,
            boolean allowSelfBuy,
            int maxListingsPerPlayer,
            List<String> allowedCurrencies,
            boolean blockSoundEnabled
    ) {
        MarketBoardPlusState s = new MarketBoardPlusState();

        // Blank currency ids are dropped and negative balances are stored as 0. A repeated
        // (player, currency) pair keeps the later value, because put overwrites.
        if (balances != null) {
            for (BalanceData b : balances) {
                if (b.currencyId() == null || b.currencyId().isBlank()) continue;
                s.balances.computeIfAbsent(b.player(), k -> new HashMap<>())
                        .put(b.currencyId(), Math.max(0, b.bal()));
            }
        }

        // Entries are regrouped by owner in file order, so the delivery order is kept across
        // saves.
        if (pending != null) {
            for (PendingItemData p : pending) {
                s.pendingReturns.computeIfAbsent(p.owner(), k -> new ArrayList<>()).add(p);
            }
        }

        if (msgs != null) {
            for (PendingMsgData m : msgs) {
                s.pendingMessages.computeIfAbsent(m.owner(), k -> new ArrayList<>()).add(m.msg());
            }
        }

        s.allowSelfBuy = allowSelfBuy;

        // clamp and normalize settings
        s.maxListingsPerPlayer = clampMaxListings(maxListingsPerPlayer);

        // normalize currencies
        if (allowedCurrencies != null) {
            // Only ids that resolve to a real non-air item are kept, and the cap stops at 16.
            // Example: ["bad id", "minecraft:emerald"] loads as just emerald.
            for (String c : allowedCurrencies) {
                if (s.allowedCurrencies.size() >= MAX_ALLOWED_CURRENCIES) break;
                if (isValidItemId(c)) s.allowedCurrencies.add(c);
            }
        }
        // enforce at least one currency => default diamond if empty
        if (s.allowedCurrencies.isEmpty()) {
            s.allowedCurrencies.add("minecraft:diamond");
        }

        // Listings are normalized after allowedCurrencies is filled, because normalizePrice drops
        // parts whose currency is not allowed. A saved listing whose price is left with no parts
        // is discarded entirely.
        if (listings != null) {
            for (ListingData l : listings) {
                if (l == null) continue;
                if (l.id() == null || l.seller() == null || l.stack() == null || l.stack().isEmpty()) continue;

                List<PricePart> norm = s.normalizePrice(l.price());
                if (norm.isEmpty()) continue;

                // The stack is copied so the stored listing does not share a mutable ItemStack
                // with the decoded data.
                s.listings.add(new ListingData(l.id(), l.seller(), l.stack().copy(), norm, l.createdAtMs()));
            }
        }
        s.blockSoundEnabled = blockSoundEnabled;

        return s;
    }

    /**
     * Pins the value into 1..80: 0 becomes 1, 500 becomes 80, and 20 stays 20.
     */
    private static int clampMaxListings(int v) {
        return Math.max(MIN_MAX_LISTINGS_PER_PLAYER, Math.min(MAX_MAX_LISTINGS_PER_PLAYER, v));
    }

    // ------------------------- public API -------------------------

    public static MarketBoardPlusState get(ServerLevel world) {
        // Creates the state through TYPE's default supplier when the level has no saved copy yet.
        return world.getDataStorage().computeIfAbsent(TYPE);
    }

    public static MarketBoardPlusState getAnyOverworld(MinecraftServer server) {
        // Always uses the overworld's storage, so every dimension shares one market state.
        return get(server.overworld());
    }

    public boolean isSelfBuyAllowed() {
        return allowSelfBuy;
    }

    public void setSelfBuyAllowed(boolean allow) {
        this.allowSelfBuy = allow;
        setDirty();
    }

    public int getMaxListingsPerPlayer() {
        return maxListingsPerPlayer;
    }

    public void setMaxListingsPerPlayer(int v) {
        this.maxListingsPerPlayer = clampMaxListings(v);
        setDirty();
    }

    public boolean isBlockSoundEnabled() {
        return blockSoundEnabled;
    }

    public void setBlockSoundEnabled(boolean v) {
        this.blockSoundEnabled = v;
        setDirty();
    }

    // --- allowed currencies (item ids) ---

    public List<String> getAllowedCurrenciesList() {
        // Returns a copy, so callers cannot change the allowed list without going through the
        // methods below.
        return new ArrayList<>(allowedCurrencies);
    }

    /**
     * Returns true without marking dirty when the id is already present. Returns false for an
     * invalid id or when 16 currencies are already allowed.
     */
    public boolean addAllowedCurrency(String itemId) {
        if (!isValidItemId(itemId)) return false;
        if (allowedCurrencies.contains(itemId)) return true;
        if (allowedCurrencies.size() >= MAX_ALLOWED_CURRENCIES) return false;
        allowedCurrencies.add(itemId);
        setDirty();
        return true;
    }

    /**
     * The list is never left empty: removing the last currency puts "minecraft:diamond" back.
     * Removing a lone diamond therefore returns true and leaves the list unchanged.
     */
    public boolean removeAllowedCurrency(String itemId) {
        boolean ok = allowedCurrencies.remove(itemId);
        if (allowedCurrencies.isEmpty()) {
            allowedCurrencies.add("minecraft:diamond");
        }
        if (ok) setDirty();
        return ok;
    }

    public void clearAllowedCurrencies() {
        allowedCurrencies.clear();
        allowedCurrencies.add("minecraft:diamond");
        setDirty();
    }

    // if only the default diamond is allowed, replace it with the base market currency
    public void seedDefaultFromBaseIfDefaultOnly(MinecraftServer server) {
        // Acts only when the list is exactly the diamond fallback. It then takes the base currency
        // id from MarketBoardState and uses it only if it is a valid item other than diamond.
        if (server == null) return;

        if (allowedCurrencies.size() == 1 && "minecraft:diamond".equals(allowedCurrencies.get(0))) {
            try {
                String base = MarketBoardState
                        .getAnyOverworld(server)
                        .getCurrencyItemIdString();

                if (isValidItemId(base) && !"minecraft:diamond".equals(base)) {
                    allowedCurrencies.clear();
                    allowedCurrencies.add(base);
                }
            } catch (Throwable ignored) {}
            // Marks dirty whenever the fallback case was entered, even when the lookup threw or
            // the base id was rejected.
            setDirty();
            return;
        }
    }

    /**
     * Null or unparseable strings make parse throw and count as invalid, as do ids that resolve to
     * null or to air.
     */
    private static boolean isValidItemId(String s) {
        try {
            Identifier id = Identifier.parse(s);
            Item it = BuiltInRegistries.ITEM.getValue(id);
            return it != null && it != Items.AIR;
        } catch (Throwable t) {
            return false;
        }
    }

    // ---- listings API ----

    public List<ListingData> getListingsSnapshot() {
        // A shallow copy of the list: iterating it is unaffected by later adds or removes, but the
        // records and their stacks are shared.
        return new ArrayList<>(listings);
    }

    /**
     * A null seller matches nothing, since equals is called on each listing's non-null seller.
     */
    public List<ListingData> getListingsFor(UUID seller) {
        return listings.stream()
                .filter(l -> l.seller().equals(seller))
                .collect(Collectors.toList());
    }

    public int countListings(UUID seller) {
        int c = 0;
        for (ListingData l : listings) {
            if (l.seller().equals(seller)) c++;
        }
        return c;
    }

    /**
     * Missing players, missing currencies and null arguments all read as a balance of 0.
     */
    public long getBalance(UUID playerId, String currencyId) {
        if (playerId == null || currencyId == null) return 0L;
        Map<String, Long> m = balances.get(playerId);
        if (m == null) return 0L;
        return m.getOrDefault(currencyId, 0L);
    }

    public Map<String, Long> getBalancesSnapshot(UUID playerId) {
        Map<String, Long> m = balances.get(playerId);
        // Returns an immutable empty map for unknown players and a mutable copy otherwise.
        if (m == null) return Map.of();
        return new HashMap<>(m);
    }

    /**
     * Only positive deltas are applied; withdrawals go through tryWithdrawBalance. If before +
     * delta overflows past Long.MAX_VALUE, the wrapped negative sum is stored as 0 by the max.
     */
    public void addBalance(UUID playerId, String currencyId, long delta) {
        if (playerId == null || currencyId == null || currencyId.isBlank()) return;
        if (delta <= 0) return;
        balances.computeIfAbsent(playerId, k -> new HashMap<>());
        Map<String, Long> m = balances.get(playerId);
        long before = m.getOrDefault(currencyId, 0L);
        m.put(currencyId, Math.max(0, before + delta));
        setDirty();
    }

    /**
     * Deducts only when the whole amount is covered. Example: balance 10, amount 12 returns false
     * and leaves 10; amount 4 leaves 6.
     */
    private boolean tryWithdrawBalance(UUID playerId, String currencyId, long amount) {
        if (amount <= 0) return false;
        Map<String, Long> m = balances.get(playerId);
        if (m == null) return false;
        long bal = m.getOrDefault(currencyId, 0L);
        if (bal < amount) return false;
        m.put(currencyId, bal - amount);
        setDirty();
        return true;
    }


    /**
     * The price is normalized first and an empty result rejects the listing. A seller already
     * holding maxListingsPerPlayer listings is refused.
     */
    public boolean createListing(ServerPlayer seller, ItemStack stackToSell, List<PricePart> price) {
        if (seller == null || stackToSell == null || stackToSell.isEmpty()) return false;

        List<PricePart> norm = normalizePrice(price);
        if (norm.isEmpty()) return false;

        UUID pid = seller.getUUID();
        if (countListings(pid) >= maxListingsPerPlayer) return false;
        // Any stack that is itself one of the allowed currency items is refused, so currency
        // cannot be listed for sale.
        for (String c : allowedCurrencies) {
            Item curItem = resolveCurrencyItem(c);
            if (curItem != null && curItem != Items.AIR && stackToSell.is(curItem)) {
                return false;
            }
        }

        // The stack is copied into the listing; this method does not take the item from the
        // seller's inventory.
        ListingData l = new ListingData(UUID.randomUUID(), pid, stackToSell.copy(), norm, System.currentTimeMillis());
        listings.add(l);
        setDirty();
        return true;
    }

    private boolean isAllowedCurrency(String currencyId) {
        return currencyId != null && allowedCurrencies.contains(currencyId);
    }

    /**
     * Unparseable ids map to air, which callers treat as an unusable currency.
     */
    private static Item resolveCurrencyItem(String currencyId) {
        try {
            return BuiltInRegistries.ITEM.getValue(Identifier.parse(currencyId));
        } catch (Throwable t) {
            return Items.AIR;
        }
    }

    /**
     * Keeps the first occurrence of each currency id in input order and stops once three distinct
     * currencies are collected. Example with emerald, gold and iron allowed: [(diamond,0),
     * (emerald,12000), (emerald,5), (gold,3), (iron,1)] gives [(emerald,9999), (gold,3),
     * (iron,1)].
     */
    private List<PricePart> normalizePrice(List<PricePart> in) {
        if (in == null) return List.of();

        LinkedHashMap<String, Integer> map = new LinkedHashMap<>();
        for (PricePart p : in) {
            if (p == null) continue;
            String id = p.currencyId();
            int amt = p.amount();
            if (id == null || id.isBlank()) continue;
            if (amt <= 0) continue;
            if (amt > MAX_PRICE_PART) amt = MAX_PRICE_PART;

            // Parts in currencies that are not currently allowed are dropped silently rather than
            // failing the whole price.
            if (!isAllowedCurrency(id)) continue;
            if (!isValidItemId(id)) continue;

            map.putIfAbsent(id, amt);
            if (map.size() >= 3) break;
        }

        List<PricePart> out = new ArrayList<>();
        for (var e : map.entrySet()) out.add(new PricePart(e.getKey(), e.getValue()));
        return out;
    }

    /**
     * FAIL covers both a missing listing id and a listing owned by someone else.
     */
    public enum RemoveOutcome { FAIL, RETURNED, PENDING }
    public enum RepriceOutcome { OK, NOT_FOUND, NOT_OWNER, INVALID_PRICE }

    /**
     * The listing is taken out before the insert is tried. Inventory.add may insert part of the
     * stack and shrink it, so only the leftover count is queued as pending, with nowMs as its
     * start time.
     */
    public RemoveOutcome removeListingToPlayerOrPending(ServerPlayer player, UUID listingId, long nowMs) {
        UUID seller = player.getUUID();

        Iterator<ListingData> it = listings.iterator();
        while (it.hasNext()) {
            ListingData l = it.next();
            if (!l.id().equals(listingId)) continue;
            if (!seller.equals(l.seller())) return RemoveOutcome.FAIL;

            it.remove();
            ItemStack stack = l.stack().copy();

            boolean ok = player.getInventory().add(stack);
            if (ok && stack.isEmpty()) {
                setDirty();
                return RemoveOutcome.RETURNED;
            }

            addPending(l.seller(), stack, nowMs);
            pendingMessages.computeIfAbsent(l.seller(), k -> new ArrayList<>())
                    .add("Inventory full: removed item placed in queue.");

            setDirty();
            return RemoveOutcome.PENDING;
        }

        return RemoveOutcome.FAIL;
    }

    /**
     * Normalization happens before taking the lock. A null player or id is reported as NOT_FOUND.
     */
    public RepriceOutcome tryUpdateListingPriceAtomic(ServerPlayer player, UUID listingId, List<PricePart> newPrice) {
        if (player == null || listingId == null) return RepriceOutcome.NOT_FOUND;

        List<PricePart> norm = normalizePrice(newPrice);
        if (norm.isEmpty()) return RepriceOutcome.INVALID_PRICE;

        synchronized (txnLock) {
            UUID seller = player.getUUID();

            for (int i = 0; i < listings.size(); i++) {
                ListingData l = listings.get(i);
                if (!l.id().equals(listingId)) continue;

                if (!seller.equals(l.seller())) return RepriceOutcome.NOT_OWNER;

                // The id, seller and createdAtMs are carried over, so repricing does not restart
                // the 15-day expiry clock.
                listings.set(i, new ListingData(l.id(), l.seller(), l.stack().copy(), norm, l.createdAtMs()));
                setDirty();
                return RepriceOutcome.OK;
            }

            return RepriceOutcome.NOT_FOUND;
        }
    }

    public enum BuyOutcome {
        OK,
        NOT_FOUND,
        SELF_BUY_DISABLED,
        NOT_ENOUGH_CURRENCY,
        INVENTORY_FULL,
        INTERNAL_ERROR
    }

    public enum WithdrawOutcome {
        OK,
        INVALID_AMOUNT,
        NOT_ENOUGH_BALANCE,
        INVENTORY_FULL,
        INTERNAL_ERROR
    }

    /**
     * Runs in phases under the lock: find the listing, block self-buy unless allowed, confirm the
     * buyer holds every price part, confirm the item fits, and only then change any state.
     */
    public BuyOutcome tryBuyListingAtomic(ServerPlayer buyer, UUID listingId) {
        if (buyer == null || listingId == null) return BuyOutcome.INTERNAL_ERROR;

        synchronized (txnLock) {
            ListingData listing = null;
            int idx = -1;
            for (int i = 0; i < listings.size(); i++) {
                ListingData l = listings.get(i);
                if (l.id().equals(listingId)) { listing = l; idx = i; break; }
            }
            if (listing == null) return BuyOutcome.NOT_FOUND;

            if (!allowSelfBuy && buyer.getUUID().equals(listing.seller())) return BuyOutcome.SELF_BUY_DISABLED;

            List<PricePart> price = listing.price();
            if (price == null || price.isEmpty()) return BuyOutcome.INTERNAL_ERROR;

            for (PricePart p : price) {
                Item cur = resolveCurrencyItem(p.currencyId());
                if (cur == null || cur == Items.AIR) return BuyOutcome.INTERNAL_ERROR;
                if (!MarketBoardUtil.hasItem(buyer, cur, p.amount())) {
                    return BuyOutcome.NOT_ENOUGH_CURRENCY;
                }
            }

            if (!MarketBoardUtil.canFullyInsertMainInventory(buyer.getInventory(), listing.stack())) {
                return BuyOutcome.INVENTORY_FULL;
            }

            // The listing is removed before payment so no other path can claim it mid-transaction;
            // every failure branch below reinserts it at idx.
            listings.remove(idx);

            List<PricePart> removed = new ArrayList<>();
            // Parts are taken one at a time and recorded. Example: price [5 emerald, 2 gold] where
            // removing the gold fails gives the 5 emerald back, restores the listing and returns
            // INTERNAL_ERROR.
            for (PricePart p : price) {
                Item cur = resolveCurrencyItem(p.currencyId());

                if (!MarketBoardUtil.hasItem(buyer, cur, p.amount()) || !MarketBoardUtil.removeItems(buyer, cur, p.amount())) {
                    for (PricePart r : removed) {
                        MarketBoardUtil.giveItemsAllOrRollbackMain(
                                buyer, resolveCurrencyItem(r.currencyId()), r.amount()
                        );
                    }
                    listings.add(idx, listing);
                    setDirty();
                    return BuyOutcome.INTERNAL_ERROR;
                }
                removed.add(p);
            }

            ItemStack give = listing.stack().copy();
            // If the bought item cannot be inserted in full, all currency taken so far is returned
            // and the listing is restored.
            if (!MarketBoardUtil.insertStackAllOrRollbackMain(buyer, give)) {
                for (PricePart r : removed) {
                    MarketBoardUtil.giveItemsAllOrRollbackMain(
                            buyer, resolveCurrencyItem(r.currencyId()), r.amount()
                    );
                }
                listings.add(idx, listing);
                setDirty();
                return BuyOutcome.INVENTORY_FULL;
            }

            // The seller is paid into the stored balances rather than given items, and withdraws
            // them later through tryWithdrawCurrencyAtomic.
            for (PricePart p : price) {
                addBalance(listing.seller(), p.currencyId(), p.amount());
            }

            pendingMessages.computeIfAbsent(listing.seller(), k -> new ArrayList<>())
                    .add("you sold " + listing.stack().getHoverName().getString() + " for " + formatPrice(price));

            setDirty();
            return BuyOutcome.OK;
        }
    }

    public WithdrawOutcome tryWithdrawCurrencyAtomic(ServerPlayer player, String currencyId, long amount) {
        if (player == null) return WithdrawOutcome.INTERNAL_ERROR;
        if (currencyId == null || currencyId.isBlank()) return WithdrawOutcome.INVALID_AMOUNT;
        // Amounts are capped to the int range because the item calls below take an int count.
        if (amount <= 0 || amount > Integer.MAX_VALUE) return WithdrawOutcome.INVALID_AMOUNT;

        synchronized (txnLock) {
            UUID pid = player.getUUID();
            long bal = getBalance(pid, currencyId);
            if (bal < amount) return WithdrawOutcome.NOT_ENOUGH_BALANCE;

            Item cur = resolveCurrencyItem(currencyId);
            if (cur == null || cur == Items.AIR) return WithdrawOutcome.INTERNAL_ERROR;

            if (!MarketBoardUtil.canFitItemMainInventory(
                    player.getInventory(), cur, (int) amount)) {
                return WithdrawOutcome.INVENTORY_FULL;
            }

            // Steps run as: check balance, check inventory space, deduct, give. If giving fails
            // after the deduction, the amount is credited back. Example: balance 70, withdrawing
            // 64 leaves 6 on success and restores 70 on failure.
            if (!tryWithdrawBalance(pid, currencyId, amount)) return WithdrawOutcome.NOT_ENOUGH_BALANCE;

            if (!MarketBoardUtil.giveItemsAllOrRollbackMain(player, cur, (int) amount)) {
                addBalance(pid, currencyId, amount);
                return WithdrawOutcome.INVENTORY_FULL;
            }

            return WithdrawOutcome.OK;
        }
    }

    /**
     * Produces text such as "5 Emerald, 2 Gold Ingot" from each part's item display name, falling
     * back to the raw id when building the name throws.
     */
    private static String formatPrice(List<PricePart> parts) {
        if (parts == null || parts.isEmpty()) return "0";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < parts.size(); i++) {
            PricePart p = parts.get(i);
            if (p == null) continue;
            if (i > 0) sb.append(", ");
            String name;
            try {
                Item it = resolveCurrencyItem(p.currencyId());
                name = new ItemStack(it).getHoverName().getString();
            } catch (Throwable ignored) {
                name = p.currencyId();
            }
            sb.append(p.amount()).append(" ").append(name);
        }
        return sb.toString();
    }

    /**
     * Queued messages are removed and sent first. Pending items are then each inserted
     * all-or-nothing; the ones that do not fit are kept, and the player is warned once per call.
     */
    public void deliverPending(ServerPlayer player, long nowMs) {
        UUID id = player.getUUID();

        List<String> msgs = pendingMessages.remove(id);
        if (msgs != null) {
            for (String m : msgs) {
                player.sendSystemMessage(Component.literal(m), false);
            }
            setDirty();
        }

        List<PendingItemData> pend = pendingReturns.get(id);
        if (pend == null || pend.isEmpty()) return;

        List<PendingItemData> remaining = new ArrayList<>();

        boolean warnedFull = false;
        for (PendingItemData pi : pend) {
            ItemStack stack = pi.stack().copy();
            boolean ok = MarketBoardUtil.insertStackAllOrRollbackMain(player, stack);

            if (!ok) {
                remaining.add(pi);
                if (!warnedFull) {
                    warnedFull = true;
                    player.sendSystemMessage(Component.literal("Inventory full: some returns remain pending."), false);
                }
            }
        }

        // The owner's entry is removed when nothing is left, so later pruning and saving do not
        // carry empty lists.
        if (remaining.isEmpty()) pendingReturns.remove(id);
        else pendingReturns.put(id, remaining);

        setDirty();
    }

    /**
     * A listing whose age is at least 15 days goes to its seller's pending queue, stamped with
     * nowMs, so its 21-day deletion clock starts at expiry.
     */
    public void pruneExpired(long nowMs) {
        Iterator<ListingData> it = listings.iterator();
        while (it.hasNext()) {
            ListingData l = it.next();
            if (nowMs - l.createdAtMs() >= SELL_EXPIRE_MS) {
                it.remove();
                addPending(l.seller(), l.stack(), nowMs);
                setDirty();
            }
        }

        // Pending items at least 21 days old are deleted, and owners left with empty lists are
        // removed. Items moved in just above carry nowMs and are not deleted in the same call.
        Iterator<Map.Entry<UUID, List<PendingItemData>>> mit = pendingReturns.entrySet().iterator();
        while (mit.hasNext()) {
            var e = mit.next();
            List<PendingItemData> list = e.getValue();
            boolean changed = list.removeIf(pi -> nowMs - pi.pendingSinceMs() >= PENDING_DELETE_MS);
            if (list.isEmpty()) {
                mit.remove();
                changed = true;
            }
            if (changed) setDirty();
        }
    }

    /**
     * The stack is copied so the queued entry is independent of the listing or caller's stack.
     */
    private void addPending(UUID owner, ItemStack stack, long nowMs) {
        pendingReturns.computeIfAbsent(owner, k -> new ArrayList<>())
                .add(new PendingItemData(owner, stack.copy(), nowMs));
    }

    /**
     * Flattens the nested map back into codec records, clamping any negative value to 0 on save.
     */
    private List<BalanceData> balancesToList() {
        List<BalanceData> out = new ArrayList<>();
        for (var e : balances.entrySet()) {
            UUID player = e.getKey();
            for (var b : e.getValue().entrySet()) {
                out.add(new BalanceData(player, b.getKey(), Math.max(0, b.getValue())));
            }
        }
        return out;
    }

    /**
     * Flattens all owners' pending lists into one list; each entry already carries its owner for
     * regrouping on load.
     */
    private List<PendingItemData> pendingToList() {
        List<PendingItemData> out = new ArrayList<>();
        for (var e : pendingReturns.entrySet()) for (PendingItemData p : e.getValue()) out.add(p);
        return out;
    }

    /**
     * Pairs each queued message with its owner so fromCodec can regroup them by player.
     */
    private List<PendingMsgData> msgsToList() {
        List<PendingMsgData> out = new ArrayList<>();
        for (var e : pendingMessages.entrySet())
            for (String s : e.getValue())
                out.add(new PendingMsgData(e.getKey(), s));
        return out;
    }
}
