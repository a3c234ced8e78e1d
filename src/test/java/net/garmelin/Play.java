package net.garmelin;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_11905;
import net.minecraft.class_11908;
import net.minecraft.class_1735;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_2596;
import net.minecraft.class_2797;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_364;
import net.minecraft.class_4069;
import net.minecraft.class_4264;
import net.minecraft.class_5251;
import net.minecraft.class_437;
import net.minecraft.class_465;
import net.minecraft.class_7439;
import net.minecraft.class_7472;

/** What the player and the server do in the tests, on the stand-in game the loader started. */
public final class Play {
    private Play() {}

    public static class_310 mc() { return class_310.method_1551(); }

    /** A fresh session on the server: no screen, a new connection, player and world, default config. */
    public static void fresh() {
        mc().field_1755 = null;
        mc().connect("donutsmp.net");
        mc().field_1705.method_1743().messages.clear();
        GarmeLin.CONFIG = new Config();
    }

    public static void tick() { mc().tick(); }

    public static void ticks(int n) { for (int i = 0; i < n; i++) tick(); }

    public static class_332 frame() { return mc().render(); }

    public static class_437 screen() { return mc().field_1755; }

    /** A packet arriving from the server. */
    public static void receive(class_2596<?> packet) { mc().method_1562().getConnection().method_10770(null, packet); }

    public static void chatLine(class_2561 text) { receive(new class_7439(text, false)); }

    public static void actionBar(String text) { receive(new class_7439(class_2561.method_43470(text), true)); }

    /** The chat lines shown, as plain text. */
    public static List<String> chat() {
        List<String> out = new ArrayList<>();
        for (class_2561 t : mc().field_1705.method_1743().messages) out.add(t.getString());
        return out;
    }

    /** The style of the index-th character of the text's plain string, with its parents' styles filled in. */
    public static class_2583 styleAt(class_2561 text, int index) {
        List<class_2583> styles = new ArrayList<>();
        stylesOf(text, class_2583.field_24360, styles);
        return styles.get(index);
    }

    private static void stylesOf(class_2561 t, class_2583 parent, List<class_2583> out) {
        class_2583 st = t.method_10866().method_27702(parent);
        t.method_10851().method_27659(s -> { for (int i = 0; i < s.length(); i++) out.add(st); return java.util.Optional.empty(); });
        for (class_2561 sib : t.method_10855()) stylesOf(sib, st, out);
    }

    /** The RGB colour of the index-th character of the text, or null when it has none. */
    public static Integer colorAt(class_2561 text, int index) {
        class_5251 c = styleAt(text, index).method_10973();
        return c == null ? null : c.method_27716();
    }

    public static List<class_2596<?>> sent() { return mc().method_1562().getConnection().sent; }

    /** The commands the server received, without their slash. */
    public static List<String> sentCommands() {
        List<String> out = new ArrayList<>();
        for (class_2596<?> p : sent()) if (p instanceof class_7472 c) out.add(c.command());
        return out;
    }

    /** Types a command into chat, as the chat screen sends it. */
    public static void command(String command) { mc().method_1562().method_45730(command); }

    public static void say(String message) { mc().method_1562().method_45729(message); }

    /** Clicks slot n of the open container screen with the mouse button (0 left, 1 right). */
    public static void clickSlot(int n, int button) {
        class_465<?> hs = (class_465<?>) screen();
        class_1735 s = hs.method_17577().field_7761.get(n);
        mc().field_1729.click(hs.field_2776 + s.x + 8, hs.field_2800 + s.y + 8, button);
    }

    public static void clickSlot(int n) { clickSlot(n, 0); }

    /** Clicks the first button of the open screen with this label. */
    public static void press(String label) {
        class_339 b = button(screen(), label);
        if (b == null) throw new AssertionError("no button " + label + " on " + screen().method_25440().getString());
        mc().field_1729.click(b.method_46426() + b.method_25368() / 2.0, b.method_46427() + b.method_25364() / 2.0, 0);
    }

    public static class_339 button(class_4069 parent, String label) {
        for (class_364 c : parent.method_25396()) {
            if (c instanceof class_4264 b && b.method_25369().getString().strip().equals(label)) return b;
            if (c instanceof class_4069 p && button(p, label) != null) return button(p, label);
        }
        return null;
    }

    public static void key(int key) { screen().method_25404(new class_11908(key)); }

    public static void esc() { key(256); }

    /** Types text into the focused widget of the open screen. */
    public static void type(String text) { text.codePoints().forEach(c -> screen().method_25400(new class_11905(c))); }

    /** The name of the stack in slot n of the open container screen. */
    public static String slotName(int n) {
        return ((class_465<?>) screen()).method_17577().method_7611(n).method_7677().method_7964().getString();
    }

    public static boolean isChat(class_2596<?> p, String text) { return p instanceof class_2797 c && c.chatMessage().equals(text); }
}
