package net.garmelin.hud;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_266;
import net.minecraft.class_268;
import net.minecraft.class_269;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_8646;
import net.garmelin.Config;
import net.garmelin.GarmeLin;
import net.garmelin.ServerGuard;

/**
 * Reads the server sidebar, pulls the values marked by icons (money, shards, kills, deaths, playtime)
 * out of its lines, then draws a custom sidebar from configured templates.
 *
 * OVERALL PIPELINE:
 *   1. active()             -> custom scoreboard enabled and on the server
 *   2. renderEndOfFrame()   -> finds the sidebar objective
 *   3. readLines()          -> collect the raw "sidebar_line_N" strings from
 *                              the objective's teams and put them in order
 *   4. for each raw line    -> Placeholders stores the value behind its icon
 *   5. matchProfile()       -> first profile satisfying its requirements is used
 *   6. resolve()            -> template tokens replaced with live values
 *   7. draw()               -> the dark sidebar layout gets painted
 */
@Environment(EnvType.CLIENT)
public final class SidebarRenderer {
    private SidebarRenderer() {}

    /** text color argb-style, white */
    private static final int TEXT_ARGB = 0xFFFFFFFF;
    /** Body background, semi-transparent black. */
    private static final int BG_BODY  = 0x50000000;
    /** Title background, a darker semi-transparent black. */
    private static final int BG_TITLE = 0x70000000;
    /** Cap on the number of raw sidebar lines read. */
    private static final int MAX_RAW = 15;

    /** True when the custom scoreboard is enabled and we are on the server. */
    public static boolean active() {
        return GarmeLin.CONFIG != null && GarmeLin.CONFIG.customScoreboard && ServerGuard.isOnDonut();
    }

    /** Draws the custom sidebar for the current sidebar objective at the end of the frame. */
    public static void renderEndOfFrame(class_332 g) {
        if (!active()) return;
        class_310 mc = class_310.method_1551();
        // Skips the frame while field_1687 is null. Any exception from the lookup is swallowed.
        if (mc.field_1687 == null) return;
        try {
            class_266 obj = mc.field_1687.method_8428().method_1189(class_8646.field_45157);
            if (obj != null) render(g, obj);
        } catch (Throwable ignored) {
            // sidebar not accessible
        }
    }


    /** Renders ONE frame of our own custom sidebar replacing the vanilla scoreboard sidebar.
     * @return true if this renderer handled the frame, even when nothing was drawn. */
    public static boolean render(class_332 g, class_266 objective) {
        // False only when inactive or without field_1772. Every other path returns true, even when
        // nothing is drawn.
        if (!active()) return false;
        class_310 mc = class_310.method_1551();
        if (mc == null || mc.field_1772 == null) return false;

        // Pull the raw scoreboard text
        List<String> raw = readLines(objective);
        debug(objective, raw);

        // populate live placeholders to check for optional lines later
        Placeholders.beginSidebarFrame();
        for (String line : raw) {
            Placeholders.extractFromSidebarLine(line);
        }
        Placeholders.commitSidebarFrame();

        // CONFIG is non-null here because active() just returned true.
        Config.Scoreboard cfg = GarmeLin.CONFIG.scoreboard;
        Config.ScoreboardProfile prof = matchProfile(cfg); // first profile that matches -> else generic cfg

        // Title and lines each fall back to cfg separately, so a profile may override just one.
        String titleStr = (prof != null && prof.title != null && !prof.title.isEmpty()) ? prof.title : cfg.title;
        List<String> tmplLines = (prof != null && prof.lines != null && !prof.lines.isEmpty()) ? prof.lines : cfg.lines;

        // With an empty server sidebar and no matching profile, the empty behavior decides:
        // HIDE_ALL draws nothing, TITLE_ONLY draws just the title, anything else draws as usual.
        String mode = cfg.emptyBehavior == null ? "HIDE_ALL" : cfg.emptyBehavior.trim();
        boolean titleOnly = false;
        // Applies only when the server sidebar is empty and no profile matched. A profile with no
        // requirements always matches and bypasses this.
        if (raw.isEmpty() && prof == null) {
            if (mode.equalsIgnoreCase("HIDE_ALL")) return true;
            if (mode.equalsIgnoreCase("TITLE_ONLY")) { titleOnly = true; /* fall through to draw title */ }
        }

        class_2561 title = (titleStr == null || titleStr.isEmpty()) ? class_2561.method_43470("Donut SMP") : TextParser.parse(Placeholders.resolve(titleStr));

        // Build the body, each template line -> placeholders -> color codes -> text.
        List<class_2561> body = new ArrayList<>();
        if (!titleOnly && tmplLines != null) {
            for (String tmpl : tmplLines) {
                if (tmpl == null || tmpl.isEmpty()) {
                    body.add(class_2561.method_43473()); // intentionally real blank line
                    continue;
                }
                // Skip an optional line that references a data value the server didn't display this frame.
                if (cfg.hideLinesWithMissingData && Placeholders.lineHasMissingData(tmpl)) continue;
                body.add(TextParser.parse(Placeholders.resolve(tmpl)));
            }
        }

        // Also removes lines that resolved to empty text, such as a line holding only %player%
        // with no player.
        trimTrailingBlanks(body);


        // Still returns true, so the frame counts as handled with nothing drawn.
        if (body.isEmpty() && !titleOnly) return true; // nothing left nothing rendered

        draw(g, mc.field_1772, title, body);
        return true;
    }

    /**
     * Returns the first profile with every required key present and every forbidden one absent.
     */
    private static Config.ScoreboardProfile matchProfile(Config.Scoreboard cfg) {
        if (cfg.profiles == null || cfg.profiles.isEmpty()) return null;
        // Profiles are tried in list order. Null entries are skipped, and a null requirement list
        // imposes nothing.
        for (Config.ScoreboardProfile p : cfg.profiles) {
            if (p == null) continue;
            boolean ok = true;
            if (p.requirePresent != null) for (String k : p.requirePresent) {
                if (!Placeholders.isPresent(k)) { ok = false; break; }   // required key missing
            }
            if (ok && p.requireAbsent != null) for (String k : p.requireAbsent) {
                if (Placeholders.isPresent(k)) { ok = false; break; }    // forbidden key present
            }
            if (ok) return p;
        }
        return null;
    }

    /**
     * Collects the server sidebar text from the "sidebar_line_N" teams (prefix + suffix per line)
     * and sorts them by index to get scoreboard order.
     *
     * Hard-caps the result at MAX_RAW lines.
     */
    private static List<String> readLines(class_266 objective) {
        List<String> out = new ArrayList<>();
        if (objective == null) return out;
        class_269 sb = objective.method_1117();
        if (sb == null) return out;

        // TreeMap sorts by numeric index, so sidebar_line_10 follows sidebar_line_9. A repeated
        // index keeps the last team seen.
        TreeMap<Integer, String> lines = new TreeMap<>(); // index -> text

        for (class_268 t : sb.method_1159()) {
            String name = t.method_1197();
            if (name == null || !name.startsWith("sidebar_line_")) continue;
            int idx;
            try { idx = Integer.parseInt(name.substring("sidebar_line_".length())); }
            catch (NumberFormatException e) { continue; }

            // Prefix and suffix are joined first, so a line split across both reads as one string.
            String text = strip(safe(t.method_1144()) + safe(t.method_1136()));
            lines.put(idx, text);
        }
        out.addAll(lines.values());
        // The cap applies after sorting, so the 15 lowest indices are kept.
        if (out.size() > MAX_RAW) out = out.subList(0, MAX_RAW);
        return out;
    }

    /** Null-safe getString(); empty on null or if something goes wrong. */
    private static String safe(class_2561 c) {
        try { return c == null ? "" : c.getString(); } catch (Throwable t) { return ""; }
    }

    /**
     * Removes each § plus the character after it: "§aHi" becomes "Hi".
     */
    private static String strip(String s) { return s == null ? "" : s.replaceAll("§.", "").trim(); }

    private static void trimTrailingBlanks(List<class_2561> body) {
        int i = body.size() - 1;
        while (i >= 0 && body.get(i).getString().isEmpty()) { body.remove(i); i--; }
    }

    /**
     * Paints our sidebar replica
     *  - title on a slightly darker bar
     *  - body on a lighter bar under it
     *  - anchored to the right edge, vertically centered
     */
    private static void draw(class_332 g, class_327 font, class_2561 title, List<class_2561> body) {
        int titleW = font.method_27525(title);
        int maxW = titleW;
        for (class_2561 c : body) maxW = Math.max(maxW, font.method_27525(c));

        int rows = body.size() + 1; // title + lines
        // Five body lines give 6 rows and 54 px. On a 240 px tall screen, top is 93.
        int totalH = rows * 9; // 9px per line
        int top = (g.method_51443() - totalH) / 2;

        int boxRight = g.method_51421() - 1; // one pixel in from the screen edge
        // The extra 4 px leaves 2 px on each side of the widest line, matching textLeft.
        int boxLeft = boxRight - maxW - 4; // hugs the longest lines snugly
        int textLeft = boxLeft + 2;

        // Title bar (darker) + body bar (lighter)
        g.method_25294(boxLeft, top, boxRight, top + 9, BG_TITLE);
        g.method_25294(boxLeft, top + 9, boxRight, top + totalH, BG_BODY);

        // Title centered across the box.
        int titleX = boxLeft + (boxRight - boxLeft - titleW) / 2;
        g.method_27535(font, title, titleX, top + 1, TEXT_ARGB);

        // Body lines
        int y = top + 9 + 1;
        for (class_2561 c : body) {
            g.method_27535(font, c, textLeft, y, TEXT_ARGB);
            y += 9;
        }
    }

    /** Time of the last debug log, for rate limiting. */
    private static long lastDebug = 0;

    /**
     * Dev-mode logging of the raw sidebar and placeholder values.
     */
    private static void debug(class_266 objective, List<String> raw) {
        if (GarmeLin.CONFIG == null || !GarmeLin.CONFIG.devMode) return;
        long now = System.currentTimeMillis();
        // At most one pair of log lines per 2000 ms.
        if (now - lastDebug < 2000) return;             // only once every 2s
        lastDebug = now;
        try {
            class_269 sb = objective.method_1117();
            StringBuilder teams = new StringBuilder();
            int total = 0;
            for (class_268 t : sb.method_1159()) {
                total++;
                // Capped to keep just enough to tell which team/prefix produced what.
                if (teams.length() < 400) {
                    teams.append("[").append(t.method_1197()).append("|pre='").append(safe(t.method_1144())).append("']");
                }
            }
            GarmeLin.LOGGER.info("[SBR] obj='{}' totalTeams={} teams={} -> raw({})={}", objective.method_1113(), total, teams, raw.size(), raw);
            GarmeLin.LOGGER.info("[SBR] Placeholders: money={} shards={} kills={} deaths={} ping={}", Placeholders.money, Placeholders.shards, Placeholders.kills, Placeholders.deaths, LiveData.ping);
        } catch (Throwable t) { GarmeLin.LOGGER.warn("[SBR] debug error: {}", t.toString()); }
    }
}
