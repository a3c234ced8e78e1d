// Stand-in for the game's Identifier (class_2960): "namespace:path".
package net.minecraft;

public record class_2960(String namespace, String path) {
    private static final java.util.regex.Pattern NS = java.util.regex.Pattern.compile("[a-z0-9_.-]+");
    private static final java.util.regex.Pattern PATH = java.util.regex.Pattern.compile("[a-z0-9_./-]+");

    /** Parses "ns:path" (a bare path takes "minecraft"); null if invalid. */
    public static class_2960 method_12829(String id) {
        int i = id.indexOf(':');
        String ns = i < 0 ? "minecraft" : id.substring(0, i);
        String path = i < 0 ? id : id.substring(i + 1);
        return NS.matcher(ns).matches() && PATH.matcher(path).matches() ? new class_2960(ns, path) : null;
    }

    public static class_2960 method_60656(String path) {
        // An invalid path throws IllegalArgumentException here, where the game throws its own
        // InvalidIdentifierException.
        if (!PATH.matcher(path).matches()) throw new IllegalArgumentException("Invalid path: " + path);
        return new class_2960("minecraft", path);
    }

    public String method_12832() { return path; }

    @Override public String toString() { return namespace + ":" + path; }
}
