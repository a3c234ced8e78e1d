package net.garmelin.dialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_339;
import net.minecraft.class_364;
import net.minecraft.class_4069;
import net.minecraft.class_4264;
import net.minecraft.class_437;
import net.garmelin.GarmeLin;

/**
 * Shared low-level tools for reading and pressing widgets on a server dialog.
 *
 * <p>Everything here is stateless; pass the dialog screen and the helpers
 * walk its widget tree.
 */
@Environment(EnvType.CLIENT)
public final class DialogUtil {

    private DialogUtil() {}

    /** All widgets on the dialog, found by walking its widget tree. */
    public static List<class_339> widgets(class_437 dialog) {
        List<class_339> out = new ArrayList<>();
        // A null dialog gives an empty list instead of an exception.
        if (dialog != null) collectWidgets(dialog.method_25396(), out);
        return out;
    }

    /** All pressable buttons on the dialog, found by walking its widget tree. */
    public static List<class_4264> buttons(class_437 dialog) {
        List<class_4264> out = new ArrayList<>();
        if (dialog != null) collectButtons(dialog.method_25396(), out);
        return out;
    }

    /**
     * Press the first button whose text matches the predicate. Returns
     * {@code true} if a matching button was found and pressed; a press that
     * throws is logged and reported as {@code false}.
     */
    public static boolean press(class_437 dialog, Predicate<String> match) {
        for (class_4264 b : buttons(dialog)) {
            String t = text(b);
            // Buttons labelled "custom screen" / "learn more" are never pressed.
            String low = t.toLowerCase(Locale.ROOT);
            // This skip runs before the predicate, so these buttons are passed over even when the
            // predicate would match them.
            if (low.contains("custom screen") || low.contains("learn more")) continue;
            if (match.test(t)) {
                try {
                    // The press receives null as its argument. Anything it throws is caught below.
                    b.method_25306(null);
                    return true;
                } catch (Throwable e) {
                    GarmeLin.LOGGER.warn("[DIALOG] onPress failed for '{}': {}", t, e.toString());
                    // Only the first match is tried. If it fails, later matching buttons are not
                    // tried.
                    return false;
                }
            }
        }
        return false;
    }

    /** Press the button whose label equals {@code label} (trimmed, case-insensitive). */
    public static boolean pressExact(class_437 dialog, String label) {
        // label.trim() runs once per button. A null label throws a NullPointerException as soon as
        // one button is checked.
        return press(dialog, t -> t.trim().equalsIgnoreCase(label.trim()));
    }

    /** True if some button's label equals {@code label} (trimmed, case-insensitive). */
    public static boolean hasButton(class_437 dialog, String label) {
        for (class_4264 b : buttons(dialog)) {
            if (text(b).trim().equalsIgnoreCase(label.trim())) return true;
        }
        return false;
    }

    /** Close a dialog, ignoring any failure. */
    public static void close(class_437 dialog) {
        if (dialog == null) return;
        try {
            dialog.method_25419();
        } catch (Throwable ignored) {
        }
    }

    /** A widget's rendered text, or "" when it has none. */
    public static String text(class_339 w) {
        try {
            // Any failure while reading the label turns into "", so a broken widget never stops a
            // scan.
            return w.method_25369() == null ? "" : w.method_25369().getString();
        } catch (Throwable t) {
            return "";
        }
    }

    private static void collectWidgets(List<? extends class_364> children, List<class_339> out) {
        if (children == null) return;
        for (class_364 c : children) {
            // A widget that is also a container is both added and searched. Order is depth-first
            // in child order, and press uses that order to decide which button is "first".
            if (c instanceof class_339 w) out.add(w);
            if (c instanceof class_4069 con) {
                collectWidgets(con.method_25396(), out);
            }
        }
    }

    private static void collectButtons(List<? extends class_364> children, List<class_4264> out) {
        if (children == null) return;
        for (class_364 c : children) {
            if (c instanceof class_4264 b) out.add(b);
            if (c instanceof class_4069 con) {
                collectButtons(con.method_25396(), out);
            }
        }
    }
}
