/*
 * Recognises five packet classes and writes one readable "[SB]" line per packet, only when devMode
 * and logScoreboard are on and ServerGuard reports DONUT. Callers use handles() to decide whether
 * to route a packet here, and log() then picks a format by instanceof. Team packets go through
 * logTeam, and the objective's int method code is turned into a name. Any exception while
 * formatting is caught and logged as a warning, so it never reaches the caller.
 */
package net.garmelin.log;

import java.util.Optional;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_2596;
import net.minecraft.class_2736;
import net.minecraft.class_2751;
import net.minecraft.class_2757;
import net.minecraft.class_5900;
import net.minecraft.class_9006;
import net.garmelin.GarmeLin;
import net.garmelin.ServerGuard;

/**
 * Focused, human-readable DONUT SCOREBOARD tracer (independent of the generic
 * packet log). Prints objectives, scores, display slots, teams
 * (prefixes/suffixes) and resets.
 *
 * Sends NOTHING — purely a logger.
 */
@Environment(EnvType.CLIENT)
public final class ScoreboardLog {
    private ScoreboardLog() {}

    /**
     * This is only a type test with no config or server check, so a routed packet may still print
     * nothing in log().
     */
    public static boolean handles(class_2596<?> p) {
        return p instanceof class_2751
            || p instanceof class_2736
            || p instanceof class_2757
            || p instanceof class_9006
            || p instanceof class_5900;
    }

    public static void log(class_2596<?> p) {
        if (!GarmeLin.CONFIG.devMode || !GarmeLin.CONFIG.logScoreboard) return;
        if (!ServerGuard.isOnDonut()) return;

        String tag = p.getClass().getSimpleName();
        try {
            // The fourth component is an Optional: when present its text is appended, e.g. score 5
            // with text "Five" ends as 'score=5 display="Five"', and when empty nothing is
            // appended.
            if (p instanceof class_2757 s) {
                GarmeLin.LOGGER.info("[SB] SetScore       player='{}' obj='{}' score={}{}",
                    s.comp_2122(), s.comp_2123(), s.comp_2124(),
                    s.comp_2125().map(d -> " display=\"" + d.getString() + "\"").orElse(""));
            } else if (p instanceof class_9006 r) {
                // A null second component is printed as "<all>".
                GarmeLin.LOGGER.info("[SB] ResetScore     player='{}' obj='{}'",
                    r.comp_2120(), r.comp_2121() == null ? "<all>" : r.comp_2121());
            } else if (p instanceof class_2751 o) {
                GarmeLin.LOGGER.info("[SB] SetObjective   obj='{}' method={} display=\"{}\" render={}",
                    o.method_11835(), objectiveMethod(o.method_11837()),
                    safeText(o.method_11836()), o.method_11839());
            } else if (p instanceof class_2736 d) {
                GarmeLin.LOGGER.info("[SB] SetDisplay     slot={} obj='{}'",
                    d.method_11806(), d.method_11804());
            } else if (p instanceof class_5900 t) {
                logTeam(t);
            } else {
                // Reached only for a packet outside the five branches, which handles() would
                // reject; it prints just the simple class name.
                GarmeLin.LOGGER.info("[SB] {}", tag);
            }
        } catch (Throwable t) {
            // Catching Throwable rather than Exception means even errors from text or accessor
            // calls stay inside this logger.
            GarmeLin.LOGGER.warn("[SB] {} — error logging: {}", tag, t.toString());
        }
    }

    private static void logTeam(class_5900 t) {
        // When the Optional is empty the line ends in " <no params>" instead of the display,
        // prefix, suffix and colour fields.
        Optional<class_5900.class_5902> pp = t.method_34179();
        String detail = pp.map(params -> " display=\"" + safeText(params.method_34181())
                + "\" prefix=\"" + safeText(params.method_34187())
                + "\" suffix=\"" + safeText(params.method_34188())
                + "\" color=" + params.method_34184()).orElse(" <no params>");
        GarmeLin.LOGGER.info("[SB] SetPlayerTeam  team='{}' action={} members={}{}",
            t.method_34177(), t.method_34176(), t.method_34178(), detail);
    }

    /**
     * Maps 0, 1 and 2 to ADD, REMOVE and CHANGE; any other value prints as "?" plus the number,
     * e.g. 7 becomes "?7".
     */
    private static String objectiveMethod(int m) {
        return switch (m) {
            case 0 -> "ADD";
            case 1 -> "REMOVE";
            case 2 -> "CHANGE";
            default -> "?" + m;
        };
    }

    /**
     * Null gives an empty string here, unlike TabLog's "<null>", so an absent prefix shows as
     * prefix="".
     */
    private static String safeText(class_2561 c) {
        try { return c == null ? "" : c.getString(); } catch (Throwable t) { return "<error>"; }
    }
}
