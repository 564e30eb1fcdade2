// Stand-in host: the en_us translations, read from every assets/<ns>/lang/en_us.json on the class path.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

/**
 * Only the en_us files on the class path are read, once on the first get and never reloaded,
 * whereas the game's client builds this table for the chosen language from its resource packs and
 * rebuilds it on reload.
 */
public final class Language {
    private static Map<String, String> table;

    private Language() {
    }

    /** The English text for the key, or the key itself when no file names it. */
    public static synchronized String get(String key) {
        if (table == null) table = load();
        return table.getOrDefault(key, key);
    }

    private static Map<String, String> load() {
        Map<String, String> out = new HashMap<>();
        try {
            Enumeration<URL> roots = Thread.currentThread().getContextClassLoader().getResources("assets");
            while (roots.hasMoreElements()) {
                URL root = roots.nextElement();
                if (root.getProtocol().equals("jar")) {
                    JarFile jar = ((JarURLConnection) root.openConnection()).getJarFile();
                    for (JarEntry e : java.util.Collections.list(jar.entries())) {
                        if (e.getName().matches("assets/[^/]+/lang/en_us\\.json")) {
                            try (InputStream in = jar.getInputStream(e)) {
                                read(in, out);
                            }
                        }
                    }
                } else if (root.getProtocol().equals("file")) {
                    List<Path> namespaces;
                    try (var s = Files.list(Path.of(root.toURI()))) {
                        namespaces = s.toList();
                    }
                    for (Path ns : namespaces) {
                        Path f = ns.resolve("lang/en_us.json");
                        if (Files.isRegularFile(f)) {
                            try (InputStream in = Files.newInputStream(f)) {
                                read(in, out);
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return out;
    }

    private static void read(InputStream in, Map<String, String> out) throws IOException {
        try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(r).getAsJsonObject().entrySet()) {
                out.put(e.getKey(), e.getValue().getAsString());
            }
        }
    }
}
