/*
 * Registers a developer hook that logs the widget tree of server dialogs. After every screen init
 * it does nothing unless the config is loaded, the server check passes, and both devMode and
 * logCustomScreens are on. A screen counts as a dialog when any nested class_4264 text contains
 * "custom screen" or "learn more", or its class name contains "dialog". Its helpers walk child
 * lists recursively, and unreadable text is logged as "?".
 */
package net.garmelin.settings;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.minecraft.class_339;
import net.minecraft.class_4069;
import net.minecraft.class_4264;
import net.minecraft.class_437;
import net.garmelin.GarmeLin;
import net.garmelin.ServerGuard;

/**
 * Registers a dev-mode helper that, when custom-screen logging is on, dumps the widgets of
 * server dialogs to the log.
 */
@Environment(EnvType.CLIENT)
public final class SettingsMenu {

    private SettingsMenu() {}

    public static void register() {
        // Runs after every screen's init, so the checks below are repeated for each screen.
        ScreenEvents.AFTER_INIT.register((client, screen, width, height) -> {
            if (GarmeLin.CONFIG == null) return;
            if (!ServerGuard.isOnDonut()) return;

            // -------- replay helper (dev mode + logging toggle) --------
            // When toggled on and a server dialog opens, dump each widget's x/y/w/h,
            // active/visible flags and message to the log.
            if (GarmeLin.CONFIG.devMode && GarmeLin.CONFIG.logging.logCustomScreens) {
                List<class_4264> buttons = new ArrayList<>();
                collectButtons(screen.method_25396(), buttons);
                boolean infoButton = false;
                for (class_4264 b : buttons) {
                    // The search stops at the first info widget, since one is enough to treat the
                    // screen as a dialog.
                    String t = buttonText(b).toLowerCase();
                    if (t.contains("custom screen") || t.contains("learn more")) {
                        infoButton = true;
                        break;
                    }
                }
                // Lets dialogs without an info widget still be logged, going by the class name
                // alone.
                boolean dialogClass = screen.getClass().getName().toLowerCase().contains("dialog");
                if (infoButton || dialogClass) {
                    GarmeLin.LOGGER.info(
                            "[DIALOG] ===== server dialog '{}' ({}) buttons={} =====",
                            safeTitle(screen), screen.getClass().getName(), buttons.size());
                    // The widget dump walks the full child tree again, so containers and
                    // non-button widgets appear too, while the header counts only class_4264
                    // entries.
                    dumpWidgets(screen.method_25396(), "  ");
                    GarmeLin.LOGGER.info(
                            "[DIALOG] =====================================================");
                }
            }
        });
    }

    /**
     * Same depth-first walk as in SettingsDriver, but over untyped lists, so any child type can be
     * passed in.
     */
    private static void collectButtons(List<?> children, List<class_4264> out) {
        if (children == null) return;
        for (Object child : children) {
            if (child instanceof class_4264 b) out.add(b);
            if (child instanceof class_4069 parent) {
                collectButtons(parent.method_25396(), out);
            }
        }
    }

    /**
     * Returns "?" on failure, so a failed read shows up differently from an empty label.
     */
    private static String buttonText(class_4264 b) {
        try {
            return b.method_25369() == null ? "" : b.method_25369().getString();
        } catch (Throwable t) {
            return "?";
        }
    }

    /**
     * A missing or unreadable title is logged as an empty name.
     */
    private static String safeTitle(class_437 s) {
        try {
            return s.method_25440() == null ? "" : s.method_25440().getString();
        } catch (Throwable t) {
            return "";
        }
    }

    /**
     * Recursively logs every widget (and container) in the dialog with its position, size,
     * active/visible flags and message.
     */
    private static void dumpWidgets(List<?> children, String indent) {
        if (children == null) return;
        for (Object child : children) {
            // Widgets of class_339 are logged with geometry and flags; any other child is logged
            // by its class name only.
            if (child instanceof class_339 widget) {
                String msg;
                try {
                    msg = widget.method_25369() == null ? "" : widget.method_25369().getString();
                } catch (Throwable t) {
                    msg = "?";
                }
                GarmeLin.LOGGER.info(
                        "[DIALOG] {}{} @({},{} {}x{}) active={} vis={} msg='{}'",
                        indent, child.getClass().getSimpleName(),
                        widget.method_46426(), widget.method_46427(),
                        widget.method_25368(), widget.method_25364(),
                        widget.method_37303(), widget.field_22764, msg);
            } else {
                GarmeLin.LOGGER.info("[DIALOG] {}{}", indent, child.getClass().getSimpleName());
            }
            // Nested containers add two spaces of indent per level, so top-level entries start
            // with two spaces and their children with four.
            if (child instanceof class_4069 parent) {
                dumpWidgets(parent.method_25396(), indent + "  ");
            }
        }
    }
}
