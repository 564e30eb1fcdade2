/*
 * Keeps a server-wide market: item listings priced in a configurable currency item, per-player
 * currency balances, queued item returns, queued chat messages and a few settings. One instance
 * lives in the overworld's saved data, and CODEC encodes it by flattening the per-player maps into
 * lists and rebuilds it through fromCodec. Each mutator calls setDirty so the game writes the data
 * back. A purchase takes currency items from the buyer's inventory and credits the seller's stored
 * balance; a withdrawal turns balance back into items. Items that cannot reach a player are queued
 * with a timestamp and handed over by deliverPending, while pruneExpired moves old listings into
 * that queue and deletes queue entries that waited too long.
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
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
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

public class MarketBoardState extends SavedData {
	public static final String KEY = "marketboard_state";

	/**
	 * 15 days in milliseconds (1000*60*60*24*15 = 1,296,000,000). pruneExpired compares listing
	 * age against it.
	 */
	public static final long SELL_EXPIRE_MS = 1000L * 60L * 60L * 24L * 15L;
	/**
	 * 21 days in milliseconds (1,814,400,000), counted from when an item entered the pending
	 * queue, not from when it was listed.
	 */
	public static final long PENDING_DELETE_MS = 1000L * 60L * 60L * 24L * 21L;

	/**
	 * Every value read or set passes through clampMaxListings, so the cap stays within MIN..MAX;
	 * for example 0 becomes 1 and 500 becomes 80.
	 */
	public static final int DEFAULT_MAX_LISTINGS_PER_PLAYER = 20;
	public static final int MIN_MAX_LISTINGS_PER_PLAYER = 1;
	public static final int MAX_MAX_LISTINGS_PER_PLAYER = 80;

	/**
	 * Inclusive upper bound checked by createListing and tryUpdateListingPriceAtomic, so valid
	 * prices run from 1 to 999999.
	 */
	public static final int MAX_PRICE = 999999;

	/**
	 * Immutable, so a price change builds a replacement record. createdAtMs drives expiry in
	 * pruneExpired.
	 */
	public record ListingData(UUID id, UUID seller, ItemStack stack, int price, long createdAtMs) {
	}

	public record BalanceData(UUID player, long bal) {
	}

	/**
	 * pendingSinceMs is the time the item entered the queue; pruneExpired deletes it once
	 * PENDING_DELETE_MS has passed since then.
	 */
	public record PendingItemData(UUID owner, ItemStack stack, long pendingSinceMs) {
	}

	public record PendingMsgData(UUID owner, String msg) {
	}

	/**
	 * UUIDs are stored as their string form; UUID.fromString throws on a malformed string, and
	 * fromNbt catches that and falls back to an empty state.
	 */
	private static final Codec<UUID> UUID_CODEC = Codec.STRING.xmap(UUID::fromString, UUID::toString);

	private static final Codec<ListingData> LISTING_CODEC = RecordCodecBuilder.create(inst -> inst.group(
			UUID_CODEC.fieldOf("id").forGetter(ListingData::id),
			UUID_CODEC.fieldOf("seller").forGetter(ListingData::seller),
			ItemStack.CODEC.fieldOf("stack").forGetter(ListingData::stack),
			Codec.INT.fieldOf("price").forGetter(ListingData::price),
			Codec.LONG.fieldOf("created").forGetter(ListingData::createdAtMs)).apply(inst, ListingData::new));

	private static final Codec<BalanceData> BAL_CODEC = RecordCodecBuilder.create(inst -> inst.group(
			UUID_CODEC.fieldOf("player").forGetter(BalanceData::player),
			Codec.LONG.fieldOf("bal").forGetter(BalanceData::bal)).apply(inst, BalanceData::new));

	private static final Codec<PendingItemData> PEND_CODEC = RecordCodecBuilder.create(inst -> inst.group(
			UUID_CODEC.fieldOf("owner").forGetter(PendingItemData::owner),
			ItemStack.CODEC.fieldOf("stack").forGetter(PendingItemData::stack),
			Codec.LONG.fieldOf("since").forGetter(PendingItemData::pendingSinceMs)).apply(inst, PendingItemData::new));

	private static final Codec<PendingMsgData> MSG_CODEC = RecordCodecBuilder.create(inst -> inst.group(
			UUID_CODEC.fieldOf("owner").forGetter(PendingMsgData::owner),
			Codec.STRING.fieldOf("msg").forGetter(PendingMsgData::msg)).apply(inst, PendingMsgData::new));

	/**
	 * Every field is optional with a default, so a missing key loads as an empty list or the
	 * default setting. Encoding reads the maps through the *ToList helpers, and decoding goes
	 * through fromCodec, which clamps and validates.
	 */
	public static final Codec<MarketBoardState> CODEC = RecordCodecBuilder.create(inst -> inst.group(
			LISTING_CODEC.listOf().optionalFieldOf("listings", List.of()).forGetter(s -> s.listings),
			BAL_CODEC.listOf().optionalFieldOf("balances", List.of()).forGetter(s -> s.balancesToList()),
			PEND_CODEC.listOf().optionalFieldOf("pending",
					List.of()).forGetter(s -> s.pendingToList()),
			MSG_CODEC.listOf().optionalFieldOf("msgs", List.of()).forGetter(s -> s.msgsToList()),
			Codec.BOOL.optionalFieldOf("allowSelfBuy", false).forGetter(s -> s.allowSelfBuy),
			Codec.INT.optionalFieldOf("maxListingsPerPlayer", DEFAULT_MAX_LISTINGS_PER_PLAYER)
					.forGetter(s -> s.maxListingsPerPlayer),
			Codec.STRING.optionalFieldOf("currencyItemId", "minecraft:diamond")
					.forGetter(s -> s.currencyItemId),
			Codec.BOOL.optionalFieldOf("blockSoundEnabled", true)
					.forGetter(s -> s.blockSoundEnabled))
			.apply(inst, MarketBoardState::fromCodec));

	/**
	 * The factory is used when the level has no saved data under this id yet, giving an empty
	 * market with default settings.
	 */
	public static final SavedDataType<MarketBoardState> TYPE = new SavedDataType<>(
			Identifier.fromNamespaceAndPath("marketboard", KEY),
			MarketBoardState::new,
			CODEC,
			null);

	/**
	 * Kept in insertion order; tryBuyListingAtomic reinserts a listing at its old index so a
	 * failed purchase does not reorder the board.
	 */
	private final List<ListingData> listings = new ArrayList<>();
	/**
	 * A player missing from the map has balance 0 (getBalance uses getOrDefault).
	 */
	private final Map<UUID, Long> balances = new HashMap<>();
	/**
	 * Each record also carries its owner, but pendingToList writes the map key as the owner, so
	 * the key decides on save.
	 */
	private final Map<UUID, List<PendingItemData>> pendingReturns = new HashMap<>();
	private final Map<UUID, List<String>> pendingMessages = new HashMap<>();

	/**
	 * Held by tryUpdateListingPriceAtomic, tryBuyListingAtomic and tryWithdrawCurrencyAtomic
	 * around their whole check-then-change sequence.
	 */
	private final Object txnLock = new Object();

	private boolean allowSelfBuy = false;
	private int maxListingsPerPlayer = DEFAULT_MAX_LISTINGS_PER_PLAYER;
	private String currencyItemId = "minecraft:diamond";
	private boolean blockSoundEnabled = true;

	// Looks up RegistryOps reflectively ("create" or "of"), falling back to plain NBT ops.
	private static DynamicOps<Tag> registryOps(HolderLookup.Provider registries) {
		// Any failure, including a missing class or neither method existing, ends in the catch and
		// returns plain NbtOps.
		try {
			Class<?> c = Class.forName("net.minecraft.core.RegistryOps");
			try {
				Method m = c.getMethod("create", DynamicOps.class, HolderLookup.Provider.class);
				// Both candidates are static, hence the null receiver.
				return (DynamicOps<Tag>) m.invoke(null, NbtOps.INSTANCE, registries);
			} catch (NoSuchMethodException ignored) {
			}
			Method m = c.getMethod("of", DynamicOps.class, HolderLookup.Provider.class);
			return (DynamicOps<Tag>) m.invoke(null, NbtOps.INSTANCE, registries);
		} catch (Throwable t) {
			return NbtOps.INSTANCE;
		}
	}

	private static MarketBoardState fromNbt(CompoundTag tag, HolderLookup.Provider registries) {
		try {
			DynamicOps<Tag> ops = registryOps(registries);
			// resultOrPartial logs the error and keeps any partial result; only when nothing could
			// be decoded does a fresh empty state come back.
			return CODEC.parse(ops, tag)
					.resultOrPartial(err -> MarketBoardMod.LOGGER.error("MarketBoardState load: {}", err))
					.orElseGet(MarketBoardState::new);
		} catch (Throwable t) {
			MarketBoardMod.LOGGER.error("Failed to load MarketBoardState", t);
			return new MarketBoardState();
		}
	}

	public CompoundTag writeNbt(CompoundTag tag, HolderLookup.Provider registries) {
		try {
			DynamicOps<Tag> ops = registryOps(registries);
			// A result that is not a CompoundTag, or any thrown error, yields an empty
			// CompoundTag.
			return CODEC.encodeStart(ops, this)
					.resultOrPartial(err -> MarketBoardMod.LOGGER.error("MarketBoardState save: {}", err))
					.filter(e -> e instanceof CompoundTag)
					.map(e -> (CompoundTag) e)
					.orElseGet(CompoundTag::new);
		} catch (Throwable t) {
			MarketBoardMod.LOGGER.error("Failed to save MarketBoardState", t);
			return new CompoundTag();
		}
	}

	/**
	 * Builds the state from decoded lists, regrouping flattened records into the per-player maps.
	 */
	private static MarketBoardState fromCodec(List<ListingData> listings, List<BalanceData> balances,
			List<PendingItemData> pending, List<PendingMsgData> msgs, boolean allowSelfBuy, int maxListingsPerPlayer,
			String currencyItemId, boolean blockSoundEnabled) {
		MarketBoardState s = new MarketBoardState();
		if (listings != null)
			s.listings.addAll(listings);
		if (balances != null) {
			for (BalanceData b : balances) {
				// Negative stored balances are floored to zero (for example -5 loads as 0); a
				// player listed twice keeps the later value.
				s.balances.put(b.player(), Math.max(0L, b.bal()));
			}
		}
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
		s.maxListingsPerPlayer = clampMaxListings(maxListingsPerPlayer);
		// setCurrencyItemId normalizes the id; if it rejects the stored value (blank, unparsable
		// or air), the default is forced instead.
		if (!s.setCurrencyItemId(currencyItemId)) {
			s.currencyItemId = "minecraft:diamond";
		}
		s.blockSoundEnabled = blockSoundEnabled;
		return s;
	}

	private static int clampMaxListings(int v) {
		return Math.max(MIN_MAX_LISTINGS_PER_PLAYER, Math.min(MAX_MAX_LISTINGS_PER_PLAYER, v));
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

	public String getCurrencyItemIdString() {
		return currencyItemId;
	}

	/**
	 * Resolves the stored id each call; an unparsable id or one resolving to null or air yields
	 * diamond.
	 */
	public Item getCurrencyItem() {
		try {
			Identifier id = Identifier.parse(currencyItemId);
			Item item = BuiltInRegistries.ITEM.getValue(id);

			return (item == null || item == Items.AIR) ? Items.DIAMOND : item;
		} catch (Throwable t) {
			return Items.DIAMOND;
		}
	}

	public boolean setCurrencyItemId(String rawId) {
		try {
			if (rawId == null || rawId.isBlank())
				return false;

			// Input is trimmed and lowercased first, so " Minecraft:Emerald " is looked up as
			// "minecraft:emerald".
			Identifier id = Identifier.parse(rawId.trim().toLowerCase(Locale.ROOT));
			Item item = BuiltInRegistries.ITEM.getValue(id);

			// Air means no real item, so it is rejected rather than stored as currency.
			if (item == null || item == Items.AIR)
				return false;

			// Stores the parsed identifier's canonical string, not the raw input.
			this.currencyItemId = id.toString();
			setDirty();
			return true;
		} catch (Throwable t) {
			return false;
		}
	}

	public boolean isBlockSoundEnabled() {
		return blockSoundEnabled;
	}

	public void setBlockSoundEnabled(boolean enabled) {
		this.blockSoundEnabled = enabled;
		setDirty();
	}

	public void setMaxListingsPerPlayer(int v) {
		this.maxListingsPerPlayer = clampMaxListings(v);
		setDirty();
	}

	/**
	 * Order follows HashMap iteration and so is unspecified in the saved list.
	 */
	private List<BalanceData> balancesToList() {
		List<BalanceData> out = new ArrayList<>(balances.size());
		for (var e : balances.entrySet()) {
			out.add(new BalanceData(e.getKey(), e.getValue()));
		}
		return out;
	}

	private List<PendingItemData> pendingToList() {
		List<PendingItemData> out = new ArrayList<>();
		for (var e : pendingReturns.entrySet()) {
			UUID owner = e.getKey();
			for (PendingItemData p : e.getValue()) {
				out.add(new PendingItemData(owner, p.stack(), p.pendingSinceMs()));
			}
		}
		return out;
	}

	private List<PendingMsgData> msgsToList() {
		List<PendingMsgData> out = new ArrayList<>();
		for (var e : pendingMessages.entrySet()) {
			UUID owner = e.getKey();
			for (String msg : e.getValue()) {
				out.add(new PendingMsgData(owner, msg));
			}
		}
		return out;
	}

	/**
	 * computeIfAbsent returns the already loaded instance or creates one through TYPE.
	 */
	public static MarketBoardState get(ServerLevel world) {
		return world.getDataStorage().computeIfAbsent(TYPE);
	}

	/**
	 * Always resolves through the overworld, so every dimension shares one market.
	 */
	public static MarketBoardState getAnyOverworld(MinecraftServer server) {
		return get(server.overworld());
	}

	/**
	 * The list is copied, but the records and their ItemStacks are the same objects as in the
	 * board.
	 */
	public List<ListingData> getListingsSnapshot() {
		return new ArrayList<>(listings);
	}

	public List<ListingData> getListingsFor(UUID seller) {
		return listings.stream().filter(l -> l.seller().equals(seller)).collect(Collectors.toList());
	}

	public long getBalance(UUID playerId) {
		return balances.getOrDefault(playerId, 0L);
	}

	/**
	 * The result is floored at zero: balance 5 with delta -8 becomes 0, not -3.
	 */
	public void addBalance(UUID playerId, long delta) {
		balances.put(playerId, Math.max(0L, getBalance(playerId) + delta));
		setDirty();
	}

	/**
	 * Only changes the stored balance; no items are given. Non-positive amounts are refused, and
	 * balance 10 with amount 10 succeeds and leaves 0.
	 */
	public boolean tryWithdraw(UUID playerId, long amount) {
		if (amount <= 0L)
			return false;
		long bal = getBalance(playerId);
		if (bal < amount)
			return false;
		balances.put(playerId, bal - amount);
		setDirty();
		return true;
	}

	public int countListings(UUID seller) {
		int c = 0;
		for (ListingData l : listings) {
			if (l.seller().equals(seller))
				c++;
		}
		return c;
	}

	public Optional<ListingData> findListing(UUID id) {
		for (ListingData l : listings) {
			if (l.id().equals(id))
				return Optional.of(l);
		}
		return Optional.empty();
	}

	/**
	 * Checks run in order: price range, non-empty stack, stack is not the currency item, then the
	 * per-player cap. The listing stores a copy; this method does not take the stack from the
	 * seller.
	 */
	public boolean createListing(ServerPlayer seller, ItemStack stackToSell, int price) {
		if (price <= 0 || price > MAX_PRICE)
			return false;
		if (stackToSell.isEmpty())
			return false;
		if (stackToSell.is(getCurrencyItem()))
			return false;

		UUID pid = seller.getUUID();
		// With the default cap of 20, a seller who already has 20 listings is refused.
		if (countListings(pid) >= maxListingsPerPlayer)
			return false;

		ListingData l = new ListingData(UUID.randomUUID(), pid, stackToSell.copy(), price,
				System.currentTimeMillis());
		listings.add(l);
		setDirty();
		return true;
	}

	/**
	 * A null seller skips the ownership check; otherwise only the listing's own seller may remove
	 * it.
	 */
	public boolean removeListingToPending(UUID seller, UUID listingId, long nowMs) {
		Iterator<ListingData> it = listings.iterator();
		while (it.hasNext()) {
			ListingData l = it.next();
			if (l.id().equals(listingId)) {
				if (seller != null && !seller.equals(l.seller()))
					return false;
				it.remove();
				// The item always goes to the listing's seller's queue, whoever asked for the
				// removal.
				addPending(l.seller(), l.stack(), nowMs);
				setDirty();
				return true;
			}
		}
		return false;
	}

	public enum RemoveOutcome {
		FAIL,
		RETURNED,
		PENDING
	}

	public enum RepriceOutcome {
		OK,
		NOT_FOUND,
		NOT_OWNER,
		INVALID_PRICE
	}

	/**
	 * Null arguments report NOT_FOUND, and the price range is checked before the lock is taken.
	 */
	public RepriceOutcome tryUpdateListingPriceAtomic(ServerPlayer player, UUID listingId, int newPrice) {
		if (player == null || listingId == null)
			return RepriceOutcome.NOT_FOUND;
		if (newPrice <= 0 || newPrice > MAX_PRICE)
			return RepriceOutcome.INVALID_PRICE;

		synchronized (txnLock) {
			UUID seller = player.getUUID();
			for (int i = 0; i < listings.size(); i++) {
				ListingData l = listings.get(i);
				if (!l.id().equals(listingId))
					continue;

				if (!seller.equals(l.seller()))
					return RepriceOutcome.NOT_OWNER;

				// Setting the same price returns OK without rewriting the listing or marking it
				// dirty.
				if (l.price() != newPrice) {
					// Replaced in place, keeping id, index and createdAtMs, so repricing does not
					// reset the expiry clock.
					listings.set(i, new ListingData(l.id(), l.seller(), l.stack().copy(), newPrice, l.createdAtMs()));
					setDirty();
				}

				return RepriceOutcome.OK;
			}

			return RepriceOutcome.NOT_FOUND;
		}
	}

	/**
	 * Only the listing's seller may remove it; an unknown id or a different player yields FAIL.
	 */
	public RemoveOutcome removeListingToPlayerOrPending(ServerPlayer player, UUID listingId, long nowMs) {
		UUID seller = player.getUUID();

		Iterator<ListingData> it = listings.iterator();
		while (it.hasNext()) {
			ListingData l = it.next();
			if (!l.id().equals(listingId))
				continue;

			if (!seller.equals(l.seller()))
				return RemoveOutcome.FAIL;

			it.remove();

			ItemStack stack = l.stack().copy();

			// Inventory.add may insert only part of the stack and shrink it, so what is left in
			// stack is what did not fit.
			boolean ok = player.getInventory().add(stack);
			// RETURNED only when the whole stack went in; any remainder takes the pending path
			// below.
			if (ok && stack.isEmpty()) {
				setDirty();
				return RemoveOutcome.RETURNED;
			}

			// Whatever did not fit goes to the pending queue
			addPending(l.seller(), stack, nowMs);
			// The notice is queued rather than sent, and reaches the seller through
			// deliverPending.
			pendingMessages.computeIfAbsent(l.seller(), k -> new ArrayList<>())
					.add("Inventory full: removed item placed in queue.");
			setDirty();
			return RemoveOutcome.PENDING;
		}

		return RemoveOutcome.FAIL;
	}

	/**
	 * Removes the listing whatever its seller and queues the item for that seller.
	 */
	public boolean removeListingToPending(UUID listingId, long nowMs) {
		Iterator<ListingData> it = listings.iterator();
		while (it.hasNext()) {
			ListingData l = it.next();
			if (l.id().equals(listingId)) {
				it.remove();
				addPending(l.seller(), l.stack(), nowMs);
				setDirty();
				return true;
			}
		}
		return false;
	}

	public enum BuyOutcome {
		OK,
		NOT_FOUND,
		SELF_BUY_DISABLED,
		NOT_ENOUGH_DIAMONDS,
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
	 * Runs under txnLock: find the listing, refuse self-buy when disabled, check funds and space,
	 * then remove the listing, take payment, give the item and credit the seller. Each failure
	 * after the removal puts the listing back at its old index.
	 */
	public BuyOutcome tryBuyListingAtomic(ServerPlayer buyer, UUID listingId) {
		if (buyer == null || listingId == null)
			return BuyOutcome.INTERNAL_ERROR;

		synchronized (txnLock) {
			int idx = -1;
			ListingData listing = null;

			for (int i = 0; i < listings.size(); i++) {
				ListingData l = listings.get(i);
				if (l.id().equals(listingId)) {
					listing = l;
					idx = i;
					break;
				}
			}

			if (listing == null)
				return BuyOutcome.NOT_FOUND;

			if (!allowSelfBuy && buyer.getUUID().equals(listing.seller()))
				return BuyOutcome.SELF_BUY_DISABLED;

			int price = listing.price();
			if (price <= 0)
				return BuyOutcome.INTERNAL_ERROR;

			Item currency = getCurrencyItem();
			// Funds are counted as currency items in the buyer's inventory, not from the buyer's
			// stored balance.
			if (!MarketBoardUtil.hasItem(buyer, currency, price))
				return BuyOutcome.NOT_ENOUGH_DIAMONDS;

			if (!MarketBoardUtil.canFullyInsertMainInventory(buyer.getInventory(), listing.stack())) {
				return BuyOutcome.INVENTORY_FULL;
			}

			listings.remove(idx);
			if (!MarketBoardUtil.removeItems(buyer, currency, price)) {
				// Put the listing back if payment could not be taken
				listings.add(idx, listing);
				setDirty();
				return BuyOutcome.INTERNAL_ERROR;
			}

			ItemStack give = listing.stack().copy();
			boolean insertedAll = MarketBoardUtil.insertStackAllOrRollbackMain(buyer, give);

			if (!insertedAll) {
				// Refund the payment and restore the listing
				MarketBoardUtil.giveItemsAllOrRollbackMain(buyer, currency, price);
				listings.add(idx, listing);
				setDirty();
				return BuyOutcome.INVENTORY_FULL;
			}

			// The seller receives balance, not items; a price of 12 adds 12 to the seller's
			// balance, withdrawable later with tryWithdrawCurrencyAtomic.
			addBalance(listing.seller(), price);

			// Built from the sold stack's and the currency item's display names, then queued for
			// the seller.
			String soldMsg = "you sold " + listing.stack().getHoverName().getString()
					+ " for " + price + " " + new ItemStack(getCurrencyItem()).getHoverName().getString();
			pendingMessages.computeIfAbsent(listing.seller(), k -> new ArrayList<>()).add(soldMsg);
			setDirty();

			return BuyOutcome.OK;
		}
	}

	/**
	 * Collapses every non-OK outcome to false.
	 */
	public boolean buyListing(ServerPlayer buyer, UUID listingId) {
		return tryBuyListingAtomic(buyer, listingId) == BuyOutcome.OK;
	}

	public WithdrawOutcome tryWithdrawCurrencyAtomic(ServerPlayer player, long amount) {
		if (player == null)
			return WithdrawOutcome.INTERNAL_ERROR;
		if (amount <= 0L)
			return WithdrawOutcome.INVALID_AMOUNT;
		// Amounts above Integer.MAX_VALUE are refused so the int cast below cannot wrap;
		// 3,000,000,000 yields INVALID_AMOUNT.
		if (amount > Integer.MAX_VALUE)
			return WithdrawOutcome.INVALID_AMOUNT;

		int amt = (int) amount;

		synchronized (txnLock) {
			UUID pid = player.getUUID();
			long bal = getBalance(pid);
			if (bal < amt)
				return WithdrawOutcome.NOT_ENOUGH_BALANCE;

			Item currency = getCurrencyItem();
			if (!MarketBoardUtil.canFitItemMainInventory(player.getInventory(), currency, amt)) {
				return WithdrawOutcome.INVENTORY_FULL;
			}

			// The balance is debited before the items are handed over and restored to its earlier
			// value if the handover fails.
			balances.put(pid, bal - amt);
			setDirty();

			if (!MarketBoardUtil.giveItemsAllOrRollbackMain(player, currency, amt)) {
				// Restore the balance if the items could not be given
				balances.put(pid, bal);
				setDirty();
				return WithdrawOutcome.INVENTORY_FULL;
			}

			return WithdrawOutcome.OK;
		}
	}

	/**
	 * Delegates to tryWithdrawCurrencyAtomic whatever the current currency item is.
	 */
	public WithdrawOutcome tryWithdrawDiamondsAtomic(ServerPlayer player, long amount) {
		return tryWithdrawCurrencyAtomic(player, amount);
	}

	public void deliverPending(ServerPlayer player, long nowMs) {
		UUID id = player.getUUID();

		// All queued messages are removed and sent first, before any item delivery.
		List<String> msgs = pendingMessages.remove(id);
		if (msgs != null) {
			for (String m : msgs) {
				player.sendSystemMessage(Component.literal(m), false);
			}
			setDirty();
		}

		List<PendingItemData> pend = pendingReturns.get(id);
		if (pend != null && !pend.isEmpty()) {
			List<PendingItemData> remaining = new ArrayList<>();
			boolean warnedFull = false;

			// Each queued item is tried on its own; one that does not fit stays queued while later
			// ones may still go in.
			for (PendingItemData pi : pend) {
				ItemStack stack = pi.stack().copy();
				boolean ok = MarketBoardUtil.insertStackAllOrRollbackMain(player, stack);

				if (!ok) {
					// The original record is kept, so its pendingSinceMs and its deletion deadline
					// do not change.
					remaining.add(pi);
					warnedFull = true;
				}
			}

			if (remaining.isEmpty())
				pendingReturns.remove(id);
			else
				pendingReturns.put(id, remaining);

			if (warnedFull) {
				player.sendSystemMessage(Component.literal("Inventory full: some items remain queued."), false);
			}

			setDirty();
		}
	}

	/**
	 * Listings aged SELL_EXPIRE_MS or more are moved to the seller's queue stamped with nowMs, so
	 * an expired item then gets a full PENDING_DELETE_MS more before deletion.
	 */
	public void pruneExpired(long nowMs) {
		// Expired listings are moved to the pending queue
		Iterator<ListingData> it = listings.iterator();
		while (it.hasNext()) {
			ListingData l = it.next();
			if (nowMs - l.createdAtMs() >= SELL_EXPIRE_MS) {
				it.remove();
				addPending(l.seller(), l.stack(), nowMs);
				setDirty();
			}
		}

		// Pending items that waited too long are deleted
		Iterator<Map.Entry<UUID, List<PendingItemData>>> mit = pendingReturns.entrySet().iterator();
		while (mit.hasNext()) {
			var e = mit.next();
			List<PendingItemData> list = e.getValue();

			// Deletes entries aged PENDING_DELETE_MS or more; removeIf reports whether anything
			// was dropped, and an emptied owner list is removed from the map.
			boolean changed = list.removeIf(pi -> nowMs - pi.pendingSinceMs() >= PENDING_DELETE_MS);
			if (list.isEmpty()) {
				mit.remove();
				changed = true;
			}
			if (changed)
				setDirty();
		}
	}

	/**
	 * Stores a copy, so later changes to the caller's stack do not alter the queued item.
	 */
	private void addPending(UUID owner, ItemStack stack, long nowMs) {
		pendingReturns.computeIfAbsent(owner, k -> new ArrayList<>()).add(new PendingItemData(owner, stack.copy(), nowMs));
	}
}
