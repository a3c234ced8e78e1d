package net.garmelin.config;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import org.junit.jupiter.api.extension.AfterEachCallback;
import org.junit.jupiter.api.extension.BeforeEachCallback;
import org.junit.jupiter.api.extension.ExtensionContext;

import com.terraformersmc.modmenu.api.ModMenuApi;

import net.fabricmc.loader.api.FabricLoader;
import net.garmelin.Config;
import net.garmelin.GarmeLin;
import net.garmelin.Play;
import net.garmelin.config.gui.EditorScreen;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_342;
import net.minecraft.class_4264;
import net.minecraft.class_437;

/**
 * The config tests' desk: puts back the config file, the profiles, the live config and the GUI
 * scale after each test, and finds the rows of the mod's editor screens the way a player does
 * (scrolling until the label shows, then the widget on its row).
 */
public final class Desk implements BeforeEachCallback, AfterEachCallback {
    private byte[] file;
    private Config live;
    private int scale;
    private final Map<Path, byte[]> profiles = new HashMap<>();
    private final Path broken = Config.file().resolveSibling("donutsmp-broken.json");
    private boolean hadBroken;

    @Override
    public void beforeEach(ExtensionContext ctx) throws Exception {
        Play.fresh();
        file = Files.readAllBytes(Config.file());
        live = GarmeLin.CONFIG;
        scale = Play.mc().field_1690.method_42474().method_41724();
        hadBroken = Files.exists(broken);
        profiles.clear();
        try (Stream<Path> s = Files.list(Profiles.dir())) { for (Path p : s.toList()) profiles.put(p, Files.readAllBytes(p)); }
    }

    @Override
    public void afterEach(ExtensionContext ctx) throws Exception {
        Play.mc().field_1755 = null;
        // The mod's own save of the same text leaves its live-reload baseline on the file.
        Config.parse(new String(file, java.nio.charset.StandardCharsets.UTF_8)).saveFromEditor();
        if (!java.util.Arrays.equals(file, Files.readAllBytes(Config.file()))) Files.write(Config.file(), file);
        try (Stream<Path> s = Files.list(Profiles.dir())) { for (Path p : s.toList()) if (!profiles.containsKey(p)) Files.delete(p); }
        for (Map.Entry<Path, byte[]> e : profiles.entrySet()) Files.write(e.getKey(), e.getValue());
        if (!hadBroken) Files.deleteIfExists(broken);
        GarmeLin.CONFIG = live;
        if (Play.mc().field_1690.method_42474().method_41724() != scale) {
            Play.mc().field_1690.method_42474().method_41748(scale);
            Play.mc().method_15993();
        }
    }

    /** Opens the mod's config screen through its Mod Menu entrypoint, over the parent. */
    public static class_437 modMenu(class_437 parent) {
        ModMenuApi api = FabricLoader.getInstance().getEntrypoints("modmenu", ModMenuApi.class).get(0);
        class_437 s = api.getModConfigScreenFactory().create(parent);
        Play.mc().method_1507(s);
        return s;
    }

    /** The editor's scrolled widgets. */
    @SuppressWarnings("unchecked")
    public static List<class_339> widgets(class_437 s) {
        try {
            Field f = EditorScreen.class.getDeclaredField("content");
            f.setAccessible(true);
            return (List<class_339>) f.get(s);
        } catch (ReflectiveOperationException e) { throw new AssertionError(e); }
    }

    /**
     * The widget on the row labelled {@code label} of the open editor (its button showing
     * {@code text}, or its text box when text is null), scrolled fully into view. With no label,
     * any widget showing {@code text} (a text box by its name). {@code skip} such widgets are
     * passed over first, counted from the top.
     */
    public static class_339 row(String label, String text, int skip) {
        class_437 s = Play.screen();
        int top = 40, bottom = s.field_22790 - 32;
        s.method_25401(0, 0, 0, 1000);
        Set<class_339> seen = new HashSet<>();
        for (int n = 0; n < 300; n++) {
            List<Integer> rows = new ArrayList<>();
            if (label == null) rows.add(null);
            for (class_332.Op op : Play.frame().drawn)
                if (op.kind().equals("text") && op.y() >= top && op.y() < bottom && label != null && label.equals(plain(op.what()))) rows.add(op.y());
            for (Integer ly : rows) for (class_339 w : widgets(s)) {
                int y = w.method_46427();
                if (y < top || y + w.method_25364() > bottom || ly != null && (y < ly - 8 || y > ly + 14)) continue;
                boolean hit = text == null ? w instanceof class_342
                        : (w instanceof class_4264 || label == null) && w.method_25369().getString().strip().equals(text);
                if (hit && seen.add(w) && skip-- <= 0) return w;
            }
            s.method_25401(0, 0, 0, -1);
        }
        throw new AssertionError("no row " + label + " [" + text + "] on " + s.method_25440().getString());
    }

    public static class_339 row(String label, String text) { return row(label, text, 0); }

    private static String plain(Object o) { return o instanceof net.minecraft.class_2561 t ? t.getString() : String.valueOf(o); }

    public static void click(class_339 w) {
        Play.mc().field_1729.click(w.method_46426() + w.method_25368() / 2.0, w.method_46427() + w.method_25364() / 2.0, 0);
    }

    /** Clicks the button showing {@code text} on the row labelled {@code label}. */
    public static void press(String label, String text) { click(row(label, text)); }

    /** Clicks the text box on the row labelled {@code label}, erases it and types {@code value}. */
    public static void fill(String label, String value) { fill(row(label, null), value); }

    public static void fill(class_339 box, String value) {
        click(box);
        for (int i = ((class_342) box).method_1882().length(); i > 0; i--) Play.key(259);
        Play.type(value);
    }
}
