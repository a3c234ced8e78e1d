package net.garmelin.automation;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/** The last lowest price scanned for each AH search, kept for the session. */
@Environment(EnvType.CLIENT)
public final class PriceCache {
    private PriceCache() {}

    @Environment(EnvType.CLIENT)
    public static final class Entry {
        public final double price;
        public final int stack;

        Entry(double price, int stack) { this.price = price; this.stack = stack; }
    }

    private static final Map<String, Entry> CACHE = new ConcurrentHashMap<>();

    /** The cached entry for the search, or null if none was scanned yet. */
    public static Entry get(String key) {
        return key == null ? null : CACHE.get(key);
    }

    public static void put(String key, double price, int stack) {
        if (key == null) return;
        CACHE.put(key, new Entry(price, stack));
    }
}
