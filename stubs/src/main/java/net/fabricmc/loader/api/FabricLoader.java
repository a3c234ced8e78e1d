// Stand-in for Fabric Loader: the loader's public face (config directory, entrypoints).
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.List;

import net.fabricmc.loader.impl.Launch;

/** Loaded by the game's class loader; its state lives in {@link Launch}, which both sides share. */
public abstract class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader() {};

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    /** The directory named by the system property {@code fabric.configDir}, else {@code ./config}; created if missing. */
    public Path getConfigDir() {
        return Launch.configDir();
    }

    /** The instances of the entrypoints listed under {@code key}, created once and shared with the loader. */
    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        return Launch.entrypoints(key).stream().map(type::cast).toList();
    }
}
