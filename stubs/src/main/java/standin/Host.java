// Stand-in host: the loader (reads fabric.mod.json, calls the entrypoints once per JVM), the running server and the output.
package standin;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

public final class Host {
    private static boolean booted;
    private static MinecraftServer server;
    private static Consumer<String> output = System.out::println;

    private Host() {
    }

    /**
     * Once per JVM, as in the game: vanilla content, then every mod's main entrypoints, then its
     * client entrypoints when their classes can be loaded.
     */
    public static synchronized void bootstrap() {
        if (booted) return;
        booted = true;
        if (Blocks.AIR == null || Items.AIR == null) throw new IllegalStateException("vanilla content missing");
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        List<String> client = new ArrayList<>();
        try {
            for (URL url : Collections.list(loader.getResources("fabric.mod.json"))) {
                JsonObject entrypoints;
                try (Reader r = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    entrypoints = JsonParser.parseReader(r).getAsJsonObject().getAsJsonObject("entrypoints");
                }
                if (entrypoints == null) continue;
                for (String name : names(entrypoints, "main")) {
                    ((ModInitializer) Class.forName(name, true, loader).getDeclaredConstructor().newInstance()).onInitialize();
                }
                client.addAll(names(entrypoints, "client"));
            }
            for (String name : client) {
                Class<?> c;
                try {
                    c = Class.forName(name, true, loader);
                } catch (ClassNotFoundException | NoClassDefFoundError e) {
                    continue; // no client half in this build
                }
                ((ClientModInitializer) c.getDeclaredConstructor().newInstance()).onInitializeClient();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not run an entrypoint", e);
        }
    }

    private static List<String> names(JsonObject entrypoints, String key) {
        List<String> out = new ArrayList<>();
        if (entrypoints.has(key)) {
            for (JsonElement e : entrypoints.getAsJsonArray(key)) {
                out.add(e.isJsonObject() ? e.getAsJsonObject().get("value").getAsString() : e.getAsString());
            }
        }
        return out;
    }

    /** Boots if needed, stops (and saves) a server still running, and starts one on the world folder. */
    public static synchronized MinecraftServer start(Path worldDir) {
        bootstrap();
        if (server != null) server.stop();
        server = new MinecraftServer(worldDir);
        return server;
    }

    public static MinecraftServer server() {
        return server;
    }

    public static void setOutput(Consumer<String> out) {
        output = out;
    }

    /** One line of console output: chat, command feedback, errors and other events. */
    public static void print(String line) {
        output.accept(line);
    }
}
