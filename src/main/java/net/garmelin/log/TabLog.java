/*
 * Prints tab-list traffic for three packet classes: header/footer, player-info updates and
 * player-info removals. Nothing is printed unless devMode and logTabList are on and ServerGuard
 * reports DONUT. The last printed header and footer are cached in two static fields, so with
 * logTabOnChangeOnly an unchanged pair is skipped. resetCache clears that cache. Updates whose
 * only action is latency are dropped unless logTabLatencyChanges is on. Errors are caught per
 * packet and, for updates, per entry, so one bad entry does not stop the rest.
 */
package net.garmelin.log;

import com.mojang.authlib.GameProfile;

import java.util.EnumSet;
import java.util.List;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_2596;
import net.minecraft.class_2703;
import net.minecraft.class_2772;
import net.minecraft.class_7828;
import net.garmelin.GarmeLin;
import net.garmelin.ServerGuard;

/**
 * DONUT TAB-LIST tracer.
 * Prints header/footer (optionally only on change) and player-info add/remove/latency
 * updates.
 * Sends NOTHING; pure logger.
 */
@Environment(EnvType.CLIENT)
public final class TabLog {
    private TabLog() {}

    /**
     * Holds safeText output, including "<null>" and "<error>", so two packets that both lack a
     * header compare equal.
     */
    private static String lastHeader = null;
    private static String lastFooter = null;

    public static boolean handles(class_2596<?> p) {
        return p instanceof class_2772
            || p instanceof class_2703
            || p instanceof class_7828;
    }

    /**
     * Any failure is logged as a warning with the packet's simple class name and is never
     * rethrown.
     */
    public static void log(class_2596<?> p) {
        if (!GarmeLin.CONFIG.devMode || !GarmeLin.CONFIG.logTabList) return;
        if (!ServerGuard.isOnDonut()) return;
        try {
            if (p instanceof class_2772 tab) {
                logTabList(tab);
            } else if (p instanceof class_2703 up) {
                logPlayerInfoUpdate(up);
            } else if (p instanceof class_7828 rm) {
                logPlayerInfoRemove(rm);
            }
        } catch (Throwable t) {
            GarmeLin.LOGGER.warn("[TAB] {} — error logging: {}", p.getClass().getSimpleName(), t.toString());
        }
    }

    /**
     * After this, the next header/footer packet always prints, because equals against a null cache
     * is false.
     */
    public static void resetCache() {
        lastHeader = null;
        lastFooter = null;
    }


    private static void logTabList(class_2772 tab) {
        String h = safeText(tab.comp_2282());
        String f = safeText(tab.comp_2283());
        // Both parts must match to skip; e.g. the same header with a new footer prints both lines.
        // The first packet always prints because the cache starts as null.
        if (GarmeLin.CONFIG.logging.logTabOnChangeOnly && h.equals(lastHeader) && f.equals(lastFooter)) return;
        // The cache is refreshed on every printed packet, even with change-only mode off, so
        // switching it on later compares against the latest pair.
        lastHeader = h;
        lastFooter = f;
        GarmeLin.LOGGER.info("[TAB] =================== TabList header/footer ===================");
        GarmeLin.LOGGER.info("[TAB] HEADER: {}", h);
        GarmeLin.LOGGER.info("[TAB] FOOTER: {}", f);
        GarmeLin.LOGGER.info("[TAB] ==============================================================");
    }

    private static void logPlayerInfoUpdate(class_2703 pkt) {
        EnumSet<class_2703.class_5893> actions = pkt.method_46327();
        List<class_2703.class_2705> entries = pkt.method_46329();
        // Pure latency updates (actions == {latency}) are high volume; they have
        // their own toggle.
        boolean latencyOnly = actions.size() == 1
            && actions.contains(class_2703.class_5893.field_29138);
        // For example, actions {latency} is dropped while the toggle is off, but a set of latency
        // plus display name has size 2 and is logged, pings included.
        if (latencyOnly && !GarmeLin.CONFIG.logging.logTabLatencyChanges) return;
        GarmeLin.LOGGER.info("[TAB] PlayerInfoUpdate  actions={}  count={}", actions, entries.size());
        // Each entry has its own try, so a failing entry is silently skipped and the loop goes on.
        for (class_2703.class_2705 e : entries) {
            try {
                String name;
                try {
                    // profile may be null; fall back to the UUID
                    GameProfile prof = e.comp_1107();
                    // The UUID is used when the profile is null, and also when reading the profile
                    // throws.
                    name = prof != null ? prof.name() : e.comp_1106().toString();
                } catch (Throwable t) { name = e.comp_1106().toString(); }
                String lat = "";
                // Each optional field is filled only if the packet's action set contains the
                // matching action; otherwise it stays empty and adds nothing to the line.
                try { if (actions.contains(class_2703.class_5893.field_29138)) lat = " ping=" + e.comp_1109() + "ms"; } catch (Throwable ignored) {}
                String disp = "";
                try { if (actions.contains(class_2703.class_5893.field_29139) && e.comp_1111() != null) disp = " displayName=\"" + e.comp_1111().getString() + "\""; } catch (Throwable ignored) {}
                String gm = "";
                try { if (actions.contains(class_2703.class_5893.field_29137)) gm = " gameMode=" + e.comp_1110().method_8381(); } catch (Throwable ignored) {}
                // For example, an entry named abc in a latency-only packet prints "-> 'abc'
                // ping=42ms" with no gameMode or displayName parts.
                GarmeLin.LOGGER.info("[TAB]   -> '{}'{}{}{}", name, lat, gm, disp);
            } catch (Throwable t) { /* best-effort per-entry */ }
        }
    }

    /**
     * Prints the count, then one line per UUID; an empty list prints only "count=0".
     */
    private static void logPlayerInfoRemove(class_7828 pkt) {
        List<UUID> ids = pkt.comp_1105();
        GarmeLin.LOGGER.info("[TAB] PlayerInfoRemove  count={}", ids.size());
        for (UUID id : ids) GarmeLin.LOGGER.info("[TAB]   -> {}", id);
    }

    /**
     * Null gives "<null>" here, unlike ScoreboardLog's empty string; the change-only comparison
     * depends on this text.
     */
    private static String safeText(class_2561 c) {
        try { return c == null ? "<null>" : c.getString(); } catch (Throwable t) { return "<error>"; }
    }
}
