// Stand-in for the game's resource id (net.minecraft.resources.Identifier): "namespace:path", checked for allowed characters.
package net.minecraft.resources;

public final class Identifier implements Comparable<Identifier> {
    private static final String DEFAULT_NAMESPACE = "minecraft";

    private final String namespace;
    private final String path;

    private Identifier(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    public static Identifier fromNamespaceAndPath(String namespace, String path) {
        for (int i = 0; i < namespace.length(); i++) {
            if (!isPathChar(namespace.charAt(i)) || namespace.charAt(i) == '/') {
                throw new IllegalArgumentException("Non [a-z0-9_.-] character in namespace of id: " + namespace + ":" + path);
            }
        }
        for (int i = 0; i < path.length(); i++) {
            if (!isPathChar(path.charAt(i))) {
                throw new IllegalArgumentException("Non [a-z0-9/._-] character in path of id: " + namespace + ":" + path);
            }
        }
        return new Identifier(namespace, path);
    }

    // "path" alone (or ":path") means the minecraft namespace.
    public static Identifier parse(String id) {
        int colon = id.indexOf(':');
        if (colon < 0) {
            return withDefaultNamespace(id);
        }
        String namespace = colon == 0 ? DEFAULT_NAMESPACE : id.substring(0, colon);
        return fromNamespaceAndPath(namespace, id.substring(colon + 1));
    }

    public static Identifier withDefaultNamespace(String path) {
        return fromNamespaceAndPath(DEFAULT_NAMESPACE, path);
    }

    public String getNamespace() {
        return namespace;
    }

    public String getPath() {
        return path;
    }

    private static boolean isPathChar(char c) {
        return (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || c == '_' || c == '.' || c == '-' || c == '/';
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Identifier other && namespace.equals(other.namespace) && path.equals(other.path);
    }

    @Override
    public int hashCode() {
        return 31 * namespace.hashCode() + path.hashCode();
    }

    @Override
    public int compareTo(Identifier other) {
        // Orders by namespace, then path; the game's class compares the path first, so sorted
        // order can differ: b:a sorts before a:b there, but after it here.
        int c = namespace.compareTo(other.namespace);
        return c != 0 ? c : path.compareTo(other.path);
    }
}
