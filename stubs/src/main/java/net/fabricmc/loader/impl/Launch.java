// Stand-in for Fabric Loader: reads fabric.mod.json, starts Mixin, creates the game's client,
// calls the "client" entrypoints and runs the game's main class.
package net.fabricmc.loader.impl;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;

public final class Launch {
    private static final List<String> KEYS = List.of("client", "modmenu");
    private static final Map<String, List<String>> NAMES = new HashMap<>();
    private static final Map<String, List<Object>> INSTANCES = new HashMap<>();
    private static TransformingClassLoader loader;
    private static boolean started;

    private Launch() {}

    /** Starts the loader, then runs {@code main(String[])} of the class named by args[0] (default: the game's Main). */
    public static void main(String[] args) {
        ClassLoader cl = start();
        String main = args.length > 0 ? args[0] : "net.minecraft.client.main.Main";
        String[] rest = args.length > 0 ? Arrays.copyOfRange(args, 1, args.length) : args;
        try {
            Method m = Class.forName(main, true, cl).getMethod("main", String[].class);
            m.invoke(null, (Object) rest);
        } catch (Exception e) {
            throw fail(e);
        }
    }

    /** Starts the loader once (mods read, Mixin up, client created, "client" entrypoints called); sets it as context class loader. */
    public static synchronized ClassLoader start() {
        if (!started) {
            if (loader != null) throw new IllegalStateException("the loader failed to start before");
            loader = new TransformingClassLoader(Launch.class.getClassLoader());
            Thread.currentThread().setContextClassLoader(loader);
            try {
                boot();
            } catch (Exception e) {
                throw fail(e);
            }
            started = true;
        }
        Thread.currentThread().setContextClassLoader(loader);
        return loader;
    }

    static ClassLoader loader() {
        return loader;
    }

    private static void boot() throws Exception {
        List<String> configs = new ArrayList<>();
        for (URL url : Collections.list(loader.getResources("fabric.mod.json"))) {
            try (Reader in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                JsonObject mod = JsonParser.parseReader(in).getAsJsonObject();
                JsonObject entrypoints = mod.has("entrypoints") ? mod.getAsJsonObject("entrypoints") : new JsonObject();
                for (String key : KEYS) {
                    if (!entrypoints.has(key)) continue;
                    for (JsonElement e : entrypoints.getAsJsonArray(key)) NAMES.computeIfAbsent(key, k -> new ArrayList<>()).add(e.getAsString());
                }
                if (mod.has("mixins")) for (JsonElement e : mod.getAsJsonArray("mixins")) configs.add(e.getAsString());
            }
        }
        MixinBootstrap.init();
        MixinEnvironment env = MixinEnvironment.getDefaultEnvironment();
        env.setSide(MixinEnvironment.Side.CLIENT);
        env.setOption(MixinEnvironment.Option.DEBUG_TARGETS, true); // a missing @Mixin target fails instead of a warning
        for (String config : configs) Mixins.addConfiguration(config);
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        create("net.minecraft.class_310");
        Method init = Class.forName("net.fabricmc.api.ClientModInitializer", false, loader).getMethod("onInitializeClient");
        for (Object entrypoint : entrypoints("client")) init.invoke(entrypoint);
    }

    /** The instances of the entrypoints listed under {@code key}, created on first request and kept. */
    public static synchronized List<Object> entrypoints(String key) {
        List<Object> list = INSTANCES.get(key);
        if (list == null) {
            list = new ArrayList<>();
            for (String name : NAMES.getOrDefault(key, List.of())) list.add(create(name));
            INSTANCES.put(key, list = Collections.unmodifiableList(list));
        }
        return list;
    }

    /** The system property {@code fabric.configDir}, else {@code ./config}; created if missing. */
    public static Path configDir() {
        try {
            return Files.createDirectories(Path.of(System.getProperty("fabric.configDir", "config")));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static Object create(String name) {
        try {
            return Class.forName(name, true, loader).getConstructor().newInstance();
        } catch (Exception e) {
            throw fail(e);
        }
    }

    /** Unwraps reflection's wrapper so the real failure surfaces; errors are rethrown as they are. */
    private static RuntimeException fail(Throwable t) {
        if (t instanceof InvocationTargetException && t.getCause() != null) t = t.getCause();
        if (t instanceof Error e) throw e;
        return t instanceof RuntimeException r ? r : new IllegalStateException(t);
    }
}
