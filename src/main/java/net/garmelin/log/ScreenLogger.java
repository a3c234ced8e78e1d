/*
 * Logs each screen passed to onSetScreen as a framed block: kind, class, title, and for class_465
 * screens also the menu class, registry id and slot count. A single static field remembers the
 * last screen seen, so setting the same instance again logs nothing. That field is updated even
 * while logging is off. ShopScreen, ConfirmScreen and SettingsScreen are printed only when
 * logCustomScreens is on. Title reads and registry lookups are wrapped so that failures print
 * placeholder text.
 */
package net.garmelin.log;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1703;
import net.minecraft.class_2960;
import net.minecraft.class_3917;
import net.minecraft.class_3936;
import net.minecraft.class_437;
import net.minecraft.class_465;
import net.minecraft.class_7923;
import net.garmelin.GarmeLin;
import net.garmelin.ServerGuard;
import net.garmelin.screen.ConfirmScreen;
import net.garmelin.screen.SettingsScreen;
import net.garmelin.screen.ShopScreen;

/**
 * Debug-only logger of every screen/menu that opens on DONUT.
 *
 * Tags CONTAINER (server-handled menu) vs CUSTOM (our
 * ShopScreen/ConfirmScreen/SettingsScreen or any other non-container screen).
 * Dedupes consecutive identical screens.
 */
@Environment(EnvType.CLIENT)
public final class ScreenLogger {
    private ScreenLogger() {}

    /**
     * Compared by reference, so a different but equal-looking screen instance still logs.
     */
    private static class_437 last = null;

    public static void onSetScreen(class_437 screen) {
        if (!ServerGuard.isOnDonut() || !GarmeLin.CONFIG.devMode || !GarmeLin.CONFIG.logScreens) {
            // Without this, a screen set while logging was off and set again after enabling would
            // be logged as newly opened.
            last = screen; // track state anyway so we don't spuriously log later
            return;
        }
        // Because null == null also matches, repeated closes log only once.
        if (screen == last) return;     // same screen re-set -> skip
        last = screen;
        if (screen == null) {
            GarmeLin.LOGGER.info("[SCREEN] closed -> null");
            return;
        }

        // The early return below runs after last was updated, so a skipped custom screen still
        // counts for the dedupe check.
        boolean ourCustom = isOurCustomScreen(screen);
        // skip our own custom screens unless logCustomScreens is on
        if (ourCustom && !GarmeLin.CONFIG.logging.logCustomScreens) return;
        // When choosing the label, the container check wins over the custom check.
        boolean container = screen instanceof class_465 || screen instanceof class_3936;
        String kind = container ? "CONTAINER (server-handled menu)"
            : (ourCustom ? "CUSTOM screen (our mod)" : "CUSTOM screen (vanilla/other)");

        GarmeLin.LOGGER.info("======================= SCREEN OPEN =======================");
        GarmeLin.LOGGER.info("[SCREEN] kind  : {}", kind);
        GarmeLin.LOGGER.info("[SCREEN] class : {}", screen.getClass().getName());
        GarmeLin.LOGGER.info("[SCREEN] title : \"{}\"", safeTitle(screen));
        if (screen instanceof ConfirmScreen) {
            GarmeLin.LOGGER.info("[SCREEN] -> AH ConfirmScreen (buy confirm UI)");
        } else if (screen instanceof ShopScreen) {
            GarmeLin.LOGGER.info("[SCREEN] -> ShopScreen page");
        } else if (screen instanceof SettingsScreen) {
            GarmeLin.LOGGER.info("[SCREEN] -> SettingsScreen (mod config UI)");
        }
        // Only class_465 exposes a menu here; class_3936 screens get the CONTAINER label but no
        // menu lines.
        if (screen instanceof class_465<?> cs) {
            class_1703 menu = cs.method_17577();
            GarmeLin.LOGGER.info("[SCREEN] menu  : {}", menu.getClass().getSimpleName());
            GarmeLin.LOGGER.info("[SCREEN] type  : {}", menuTypeId(menu));
            // The size of field_7761 is printed under the "slots" label.
            GarmeLin.LOGGER.info("[SCREEN] slots : {}", menu.field_7761.size());
        }
        GarmeLin.LOGGER.info("===========================================================");
    }

    private static boolean isOurCustomScreen(class_437 s) {
        return s instanceof ShopScreen || s instanceof ConfirmScreen || s instanceof SettingsScreen;
    }

    private static String safeTitle(class_437 s) {
        try { return s.method_25440() == null ? "<null>" : s.method_25440().getString(); }
        catch (Throwable t) { return "<unavailable>"; }
    }

    private static String menuTypeId(class_1703 m) {
        try {
            class_3917<?> h = m.method_17358();
            class_2960 id = class_7923.field_41187.method_10221(h);
            return id == null ? "<unregistered>" : id.toString();
        } catch (Throwable t) { return "<none / not registered>"; }
    }
}
