// Stand-in host: the game console; one line is one action of a player or the server (see README.md for the verbs).
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.suggestion.Suggestion;
import com.mojang.brigadier.suggestion.Suggestions;

import net.fabricmc.fabric.api.creativetab.v1.CreativeModeTabEvents;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.NameAndId;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class Console {
    /** One console verb; args is the rest of the line after the verb. */
    @FunctionalInterface
    public interface Verb {
        void run(String args) throws Exception;
    }

    /** Found through ServiceLoader (META-INF/services/standin.Console$Addon); the client half adds its verbs and hooks this way. */
    public interface Addon {
        void attach(Console console);
    }

    private final PrintStream out;
    private final MinecraftServer server;
    private final Map<String, Verb> verbs = new LinkedHashMap<>();
    /** Run after each server tick (the client ticks here). */
    public final List<Runnable> tickHooks = new ArrayList<>();
    /** Run after each line until all return false (the client drains its execute queue here). */
    public final List<BooleanSupplier> drainHooks = new ArrayList<>();
    /** Run when join or as sets the player (the client plays as that player). */
    public final List<Consumer<ServerPlayer>> playerHooks = new ArrayList<>();
    private ServerPlayer player;
    private StringBuilder captured;

    /** Starts the server on the world folder; on a folder used before, this is a restart. */
    public Console(Path worldDir, PrintStream out) {
        this.out = out;
        try {
            Files.createDirectories(worldDir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Host.setOutput(this::print);
        this.server = Host.start(worldDir);
        verb("join", this::join);
        verb("leave", a -> {
            ServerPlayer p = online(a);
            server.getPlayerList().remove(p);
            print(a + " left the game");
            if (p == player) {
                List<ServerPlayer> left = server.getPlayerList().getPlayers();
                player = left.isEmpty() ? null : left.get(left.size() - 1);
            }
        });
        verb("as", a -> {
            player = online(a);
            playerHooks.forEach(h -> h.accept(player));
            print("playing as " + a);
        });
        verb("op", a -> {
            server.getPlayerList().op(nameAndId(a));
            print("Made " + a + " a server operator");
        });
        verb("deop", a -> {
            server.getPlayerList().deop(nameAndId(a));
            print("Made " + a + " no longer a server operator");
        });
        verb("give", this::give);
        verb("inv", a -> {
            Inventory inv = me().getInventory();
            boolean any = false;
            for (int i = 0; i < inv.getContainerSize(); i++) {
                if (!inv.getItem(i).isEmpty()) {
                    print("slot " + i + ": " + inv.getItem(i));
                    any = true;
                }
            }
            if (!any) print("empty");
        });
        verb("select", a -> {
            me().getInventory().setSelectedSlot(Integer.parseInt(a));
            ItemStack held = player.getInventory().getSelectedItem();
            print("selected slot " + a + ": " + (held.isEmpty() ? "empty" : held));
        });
        verb("face", a -> {
            Direction d = Direction.valueOf(a.toUpperCase(Locale.ROOT));
            if (d == Direction.UP || d == Direction.DOWN) throw new IllegalArgumentException("face north, south, east or west");
            me().setDirection(d);
            print(name() + " faces " + d.getSerializedName());
        });
        verb("sneak", a -> {
            if (!a.equals("on") && !a.equals("off")) throw new IllegalArgumentException("sneak on|off");
            me().setShiftKeyDown(a.equals("on"));
            print(name() + " sneaking " + a);
        });
        verb("tp", a -> {
            String[] p = a.split("\\s+");
            me().setPos(Double.parseDouble(p[0]), Double.parseDouble(p[1]), Double.parseDouble(p[2]));
            print(name() + " at " + a);
        });
        verb("place", this::place);
        verb("break", this::breakBlock);
        verb("look", a -> {
            BlockPos pos = pos(a);
            BlockEntity be = level().getBlockEntity(pos);
            print(level().getBlockState(pos)
                    + (be == null ? "" : " +block entity " + BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(be.getType())));
        });
        verb("tab", this::tab);
        verb("tick", a -> {
            int n = a.isEmpty() ? 1 : Integer.parseInt(a);
            for (int i = 0; i < n; i++) {
                // Time moves only through this verb, whereas the game's server ticks on its own
                // twenty times a second.
                server.tickServer();
                tickHooks.forEach(Runnable::run);
            }
        });
        verb("console", a -> server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), a));
        verb("suggest", this::suggest);
        verb("stop", a -> {
            server.stop();
            print("server stopped");
        });
        for (Addon addon : ServiceLoader.load(Addon.class)) addon.attach(this);
    }

    public static void main(String[] args) throws IOException {
        Console console = new Console(Path.of(System.getProperty("standin.world", "run/world")), System.out);
        boolean echo = System.console() == null;
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while (console.server.isRunning() && (line = in.readLine()) != null) {
            if (echo) System.out.println("> " + line);
            console.run(line);
        }
        console.server.stop();
    }

    /** Adds or replaces a verb. */
    public void verb(String name, Verb verb) {
        verbs.put(name, verb);
    }

    public MinecraftServer server() {
        return server;
    }

    /** The player the console (and the client) plays as, or null before anyone joined. */
    public ServerPlayer player() {
        return player;
    }

    /** Prints one line and adds it to what the current run returns. */
    public void print(String line) {
        out.println(line);
        if (captured != null) captured.append(line).append('\n');
    }

    /** Runs one console line, then the queued tasks; returns what it printed. */
    public String run(String line) {
        captured = new StringBuilder();
        Host.setOutput(this::print);
        String l = line.stripLeading();
        try {
            if (!l.isEmpty() && !l.startsWith("#")) dispatch(l);
        } catch (Exception e) {
            error(e);
        }
        try {
            drain();
        } catch (RuntimeException e) {
            error(e);
        }
        String printed = captured.toString();
        captured = null;
        return printed;
    }

    private void error(Exception e) {
        print("[error] " + (e.getMessage() == null ? e.toString() : e.getMessage()));
    }

    private void dispatch(String line) throws Exception {
        int sp = line.indexOf(' ');
        String name = line.startsWith("/") ? "/" : sp < 0 ? line.strip() : line.substring(0, sp);
        String args = line.startsWith("/") ? line.strip() : sp < 0 ? "" : line.substring(sp + 1).stripLeading();
        // A completion depends on a trailing space; every other verb ignores it.
        if (!name.equals("suggest")) args = args.strip();
        if (!server.isRunning()) throw new IllegalStateException("the server has stopped");
        if (name.equals("/")) {
            server.getCommands().performPrefixedCommand(me().createCommandSourceStack(), args);
            return;
        }
        Verb verb = verbs.get(name);
        if (verb == null) throw new IllegalArgumentException("unknown verb " + name + "; verbs: " + String.join(", ", verbs.keySet()));
        verb.run(args);
    }

    private void drain() {
        for (int round = 0; round < 1000; round++) {
            boolean ran = server.runTasks();
            for (BooleanSupplier hook : drainHooks) ran |= hook.getAsBoolean();
            if (!ran) return;
        }
        throw new IllegalStateException("tasks keep queueing more tasks");
    }

    private void join(String args) {
        String[] a = args.split("\\s+");
        String name = a[0];
        if (!name.matches("[A-Za-z0-9_]{1,16}")) throw new IllegalArgumentException("join NAME [op]");
        if (server.getPlayerList().getPlayers().stream().anyMatch(p -> name(p).equals(name))) {
            throw new IllegalArgumentException(name + " is already online");
        }
        ServerPlayer p = new ServerPlayer(server.overworld(), name);
        // Every joining player starts at 0.5 64 0.5, whereas the game puts a new player near the
        // world spawn.
        p.setPos(0.5, 64, 0.5);
        if (a.length > 1 && a[1].equals("op")) server.getPlayerList().op(p.nameAndId());
        print(name + " joined the game");
        player = p;
        playerHooks.forEach(h -> h.accept(p));
        server.getPlayerList().placeNewPlayer(p);
    }

    /** Full stacks at a time, as many as fit in the main inventory. */
    private void give(String args) {
        String[] a = args.split("\\s+");
        Item item = BuiltInRegistries.ITEM.getValue(Identifier.parse(a[0]));
        if (item == Items.AIR) throw new IllegalArgumentException("Unknown item: " + a[0]);
        int left = a.length > 1 ? Integer.parseInt(a[1]) : 1;
        int given = 0;
        while (left > 0) {
            ItemStack stack = new ItemStack(item, Math.min(left, item.getDefaultMaxStackSize()));
            int n = stack.getCount();
            me().getInventory().add(stack);
            given += n - stack.getCount();
            left -= n;
            if (!stack.isEmpty()) break;
        }
        print("gave " + given + " " + item + " to " + name());
        // What does not fit is not given at all, whereas the game's give command drops the rest as
        // an item at the player.
        if (left > 0) print("[error] inventory full");
    }

    private void place(String args) {
        BlockPos pos = pos(args);
        ItemStack held = me().getInventory().getSelectedItem();
        if (!(held.getItem() instanceof BlockItem bi)) throw new IllegalArgumentException("not holding a block item");
        InteractionResult res = bi.place(new BlockPlaceContext(player, held, pos));
        print(res == InteractionResult.SUCCESS ? "placed " + bi + " at " + pos : "placement refused");
    }

    /** The BEFORE event may cancel; else the block's playerWillDestroy runs and the block becomes air. */
    private void breakBlock(String args) {
        BlockPos pos = pos(args);
        ServerLevel level = level();
        BlockState state = level.getBlockState(pos);
        if (state.isAir()) throw new IllegalArgumentException("no block at " + pos);
        if (!PlayerBlockBreakEvents.BEFORE.invoker().beforeBlockBreak(level, me(), pos, state, level.getBlockEntity(pos))) {
            print("break refused");
            return;
        }
        // Only BEFORE fires here. The game also fires AFTER once the block is gone (CANCELED when
        // refused), then runs the block's destroy and, for a player who may harvest it,
        // playerDestroy with its drops.
        state.getBlock().playerWillDestroy(level, pos, state, player);
        // The block always becomes air here, whereas the game leaves the block's fluid behind, so
        // a waterlogged block turns to water.
        level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        print("broke " + BuiltInRegistries.BLOCK.getKey(state.getBlock()) + " at " + pos);
    }

    /** Vanilla items start the search tab; the tab's output event adds the rest. */
    private void tab(String args) {
        ResourceKey<CreativeModeTab> key = ResourceKey.create(Registries.CREATIVE_MODE_TAB, Identifier.parse(args));
        List<Item> items = new ArrayList<>();
        // The search tab is built from the registry's vanilla items, whereas the game fills it
        // from the other tabs' contents. functional_blocks starts empty, whereas the game's tab
        // already lists its vanilla blocks.
        if (key.equals(CreativeModeTabs.SEARCH)) {
            for (Identifier id : BuiltInRegistries.ITEM.keySet()) {
                if (id.getNamespace().equals("minecraft") && BuiltInRegistries.ITEM.getValue(id) != Items.AIR) {
                    items.add(BuiltInRegistries.ITEM.getValue(id));
                }
            }
        } else if (!key.equals(CreativeModeTabs.FUNCTIONAL_BLOCKS)) {
            throw new IllegalArgumentException("unknown tab " + args + " (functional_blocks, search)");
        }
        CreativeModeTabEvents.modifyOutputEvent(key).invoker().modifyOutput(items::add);
        print("tab " + args + ": " + items.size() + " items");
        for (Item item : items) print("  " + item + " (" + new ItemStack(item).getHoverName().getString() + ")");
    }

    private void suggest(String args) {
        String typed = args.startsWith("/") ? args.substring(1) : args;
        CommandSourceStack source = player != null ? player.createCommandSourceStack() : server.createCommandSourceStack();
        CommandDispatcher<CommandSourceStack> dispatcher = server.getCommands().getDispatcher();
        Suggestions s = dispatcher.getCompletionSuggestions(dispatcher.parse(typed, source)).join();
        if (s.isEmpty()) print("(no suggestions)");
        for (Suggestion suggestion : s.getList()) print(suggestion.getText());
    }

    private ServerPlayer online(String name) {
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            if (name(p).equals(name)) return p;
        }
        throw new IllegalArgumentException(name + " is not online");
    }

    private NameAndId nameAndId(String name) {
        return new NameAndId(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
    }

    private ServerPlayer me() {
        if (player == null) throw new IllegalStateException("no player; join NAME first");
        return player;
    }

    private String name() {
        return name(me());
    }

    private static String name(ServerPlayer p) {
        return p.getName().getString();
    }

    private ServerLevel level() {
        return server.overworld();
    }

    static BlockPos pos(String args) {
        String[] p = args.split("\\s+");
        if (p.length != 3) throw new IllegalArgumentException("expected X Y Z");
        return new BlockPos(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]));
    }
}
