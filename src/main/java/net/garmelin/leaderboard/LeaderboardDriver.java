/*
 * Drives a two-stage client menu that stands in for a server dialog. onDialogOpen builds the
 * category menu the first time a dialog is seen, and a category click arms a phase machine. tick
 * then presses dialog buttons one at a time until "#N ..." rows appear, scrapes them into entries
 * and shows them as paged player heads. All state is static and describes one flow at a time:
 * onDialogOpen releases the wait after each press, while tick enforces the gap, the wait timeout
 * and a press limit. Clicking a head ends the flow and queues a stats command for tick to send;
 * close resets everything except that queued command and the profile cache.
 */
package net.garmelin.leaderboard;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1277;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_310;
import net.minecraft.class_339;
import net.minecraft.class_437;
import net.minecraft.class_465;
import net.minecraft.class_634;
import net.minecraft.class_640;
import net.minecraft.class_9290;
import net.minecraft.class_9296;
import net.minecraft.class_9334;
import net.garmelin.Config;
import net.garmelin.GarmeLin;
import net.garmelin.ServerGuard;
import net.garmelin.dialog.DialogUtil;
import net.garmelin.hud.Placeholders;
import net.garmelin.hud.TextParser;
import net.garmelin.shop.ShopRegistry;

/**
 * Replaces DonutSMP's leaderboard dialog with a client-side chest GUI.
 *
 * <p>Picking a category presses the category button and then
 * "View Full Leaderboard" on the server dialog, scrapes the
 * "#N Name - Value" rows and shows them as a paged menu of player heads.
 */
@Environment(EnvType.CLIENT)
public final class LeaderboardDriver {

    /**
     * Minimum spacing between two dialog actions, in milliseconds.
     */
    private static final int GAP_MS = 400;
    /**
     * How long tick waits for a new dialog after an action before acting anyway, in milliseconds.
     */
    private static final long AWAIT_MAX = 4000;
    /**
     * Upper bound on tick actions per load. Waits that re-arm also count, so slow-loading rows use
     * up the budget too.
     */
    private static final int MAX_PRESSES = 14;

    @Environment(EnvType.CLIENT)
    private enum Phase { NONE, NEED_CATEGORY, NEED_FULL, NEED_SCRAPE }

    /**
     * True from the first onDialogOpen until close; it gates tick and decides whether the main
     * menu is rebuilt.
     */
    private static volatile boolean active = false;
    /**
     * The newest server dialog, replaced on every onDialogOpen so that presses go to the one
     * currently open.
     */
    private static class_437 dialog = null;
    private static class_437 currentGui = null;

    // stage 1
    private static LeaderboardGuiScreen mainGui = null;
    private static class_1277 mainContainer = null;
    private static final Map<Integer, Config.LeaderboardMenuConfig.LbButton> mainSlots = new HashMap<>();

    // stage 2
    private static LeaderboardGuiScreen headGui = null;
    private static class_1277 headContainer = null;
    private static Config.LeaderboardMenuConfig.LbButton headType = null;
    /**
     * Each entry is {rank, name, value} as scraped, for example {"3", "Steve", "1.2M"}.
     */
    private static final List<String[]> entries = new ArrayList<>();
    private static int page = 0;
    /**
     * Navigation slots and the number of head slots per page, all set by buildHead from the menu
     * size.
     */
    private static int prevSlot, backSlot, nextSlot, perPage;

    // flow
    private static Phase phase = Phase.NONE;
    /**
     * Set after each action and cleared when the next dialog arrives or when AWAIT_MAX has passed.
     */
    private static boolean awaitingDialog = false;
    private static long awaitSinceMs = 0;
    private static long nextActionMs = 0;
    private static int pressCount = 0;
    /**
     * The queued command and the time it may be sent. It survives close, so tick can send it after
     * the menus are gone.
     */
    private static String pendingCommand = null;
    private static long pendingCommandAtMs = 0;

    /**
     * Requires ServerGuard.isOnDonut(), an enabled config and a title equal to serverMenuTitle
     * ignoring case.
     */
    public static boolean matches(class_437 screen, String title) {
        if (!ServerGuard.isOnDonut()) return false;
        Config.LeaderboardMenuConfig cfg = cfg();
        if (cfg == null || !cfg.enabled) return false;
        // never take over our own screens or container screens
        if (screen instanceof LeaderboardGuiScreen) return false;
        if (screen instanceof class_465) return false;
        return cfg.serverMenuTitle != null && title != null
                && title.equalsIgnoreCase(cfg.serverMenuTitle);
    }

    public static boolean isMainTitle(String title) {
        Config.LeaderboardMenuConfig c = cfg();
        return c != null && c.serverMenuTitle != null && title != null
                && title.equalsIgnoreCase(c.serverMenuTitle);
    }

    /**
     * Only the first dialog starts a flow and builds the main menu. Later dialogs, including those
     * produced by presses, just refresh the dialog reference and release the wait. The GUI already
     * current is returned, so a load in progress keeps its screen.
     */
    public static class_437 onDialogOpen(class_310 mc, class_437 dlg, String title) {
        if (!active) {
            active = true;
            buildMain(mc);
            currentGui = mainGui;
            phase = Phase.NONE;
        }
        dialog = dlg;
        awaitingDialog = false;
        // idle and the server shows the main menu: show the main gui
        if (phase == Phase.NONE && isMainTitle(title)) {
            currentGui = mainGui;
        }
        return currentGui;
    }

    public static boolean isActive() { return active; }

    /**
     * The dialog is captured before the fields are cleared so that it can still be passed to
     * DialogUtil.close.
     */
    public static void close() {
        active = false;
        class_437 dlg = dialog;
        dialog = null; currentGui = null;
        mainGui = null; mainContainer = null; mainSlots.clear();
        headGui = null; headContainer = null; headType = null;
        entries.clear(); page = 0;
        phase = Phase.NONE; awaitingDialog = false;
        DialogUtil.close(dlg);
    }

    /**
     * Main-menu clicks start a load for the configured button, if there is one. Head-menu clicks
     * check back, previous and next before the slot is treated as a head.
     */
    public static void handleSlot(int slot) {
        if (currentGui == mainGui) {
            var b = mainSlots.get(slot);
            if (b != null) startLoad(b);
            return;
        }
        if (currentGui == headGui) {
            if (slot == backSlot) {
                currentGui = mainGui;
                class_310.method_1551().method_1507(mainGui);
                return;
            }
            if (slot == prevSlot && page > 0) { page--; refreshHead(); return; }
            if (slot == nextSlot && (page + 1) * perPage < entries.size()) { page++; refreshHead(); return; }
            // Slots map onto entries by page: with perPage 45, slot 3 on page 1 is entry 48. The
            // slot < perPage test keeps the navigation row out.
            int idx = page * perPage + slot;
            if (slot >= 0 && slot < perPage && idx < entries.size()) {
                String name = entries.get(idx)[1];
                class_310 cmc = class_310.method_1551();
                // close the whole gui, then run /stats shortly after
                LeaderboardDriver.close();
                if (cmc.field_1755 != null) cmc.method_1507(null);
                pendingCommand = "stats " + name;
                pendingCommandAtMs = System.currentTimeMillis() + 250;
            }
        }
    }

    /**
     * Resets the results and the press budget, and sets nextActionMs to now so the next tick acts
     * at once.
     */
    private static void startLoad(Config.LeaderboardMenuConfig.LbButton b) {
        headType = b;
        entries.clear(); page = 0; pressCount = 0;
        phase = Phase.NEED_CATEGORY;
        awaitingDialog = false;
        nextActionMs = System.currentTimeMillis();
    }

    public static void tick(class_310 mc) {
        // The queued command is checked before the active test, so it is still sent after close.
        if (pendingCommand != null && System.currentTimeMillis() >= pendingCommandAtMs) {
            String c = pendingCommand; pendingCommand = null;
            if (mc.field_1724 != null && mc.field_1724.field_3944 != null) mc.field_1724.field_3944.method_45730(c);
        }
        // If either client reference is missing, any running flow is torn down.
        if (mc.field_1724 == null || mc.field_1687 == null) { if (active) close(); return; }
        if (!active || phase == Phase.NONE || dialog == null || headType == null) return;

        long now = System.currentTimeMillis();
        // After a press at 1000 ms, a dialog arriving at 1200 releases the wait and the next
        // action runs at 1400 or later. With no dialog, the wait expires once the clock passes
        // 5000.
        if (awaitingDialog) {
            if (now - awaitSinceMs > AWAIT_MAX) awaitingDialog = false;
            else return;
        }
        if (now < nextActionMs) return;
        // Giving up only stops the load; active and the menus stay as they are.
        if (++pressCount > MAX_PRESSES) {
            GarmeLin.LOGGER.warn("[LB] giving up after {} presses", pressCount);
            phase = Phase.NONE; awaitingDialog = false; return;
        }

        var d = dialog;
        switch (phase) {
            case NEED_CATEGORY -> {
                // If the category button is not on the current dialog, each action presses Back
                // once more until it appears or the budget runs out.
                if (DialogUtil.hasButton(d, headType.serverButton)) {
                    DialogUtil.pressExact(d, headType.serverButton);
                    phase = Phase.NEED_FULL;
                    arm(now);
                } else {
                    // not here yet - press Back and retry
                    DialogUtil.pressExact(d, "Back");
                    arm(now);
                }
            }
            case NEED_FULL -> {
                if (DialogUtil.hasButton(d, "View Full Leaderboard")) {
                    DialogUtil.pressExact(d, "View Full Leaderboard");
                    phase = Phase.NEED_SCRAPE;
                    arm(now);
                } else if (hasRows(d)) {
                    scrapeAndShow(mc, d); // no full view offered: scrape what is shown
                } else {
                    arm(now); // wait for position rows
                }
            }
            // Repeats the NEED_FULL checks without changing phase, so the full-view button is
            // pressed again if the dialog still offers it.
            case NEED_SCRAPE -> {
                if (DialogUtil.hasButton(d, "View Full Leaderboard")) {
                    DialogUtil.pressExact(d, "View Full Leaderboard");
                    arm(now);
                } else if (hasRows(d)) {
                    scrapeAndShow(mc, d);
                } else {
                    arm(now);
                }
            }
            default -> {}
        }
    }

    /**
     * Every action waits for a dialog and pushes the next action GAP_MS later.
     */
    private static void arm(long now) { awaitingDialog = true; awaitSinceMs = now; nextActionMs = now + GAP_MS; }

    private static boolean hasRows(class_437 d) {
        for (class_339 w : DialogUtil.widgets(d)) {
            String t = DialogUtil.text(w).trim();
            // A widget counts when its trimmed text starts with '#' and digits, as ROW requires.
            if (ROW.matcher(t).find()) return true;
        }
        return false;
    }

    // -------- scrape --------

    private static final Pattern ROW = Pattern.compile("^#(\\d+)\\s+(.*)$");

    private static void scrapeAndShow(class_310 mc, class_437 d) {
        entries.clear();
        for (class_339 w : DialogUtil.widgets(d)) {
            String t = DialogUtil.text(w).trim();
            Matcher m = ROW.matcher(t);
            if (!m.find()) continue;
            String rank = m.group(1);
            String rest = m.group(2);
            // strip bracketed markers and collapse spaces
            rest = HEAD_MARK.matcher(rest).replaceAll(" ").trim().replaceAll("\\s{2,}", " ");
            // split "Name - Value"
            String[] nv = SPLIT.split(rest, 2);
            // For "#3 [VIP] Steve - 1.2M", removing the bracket and trimming gives "Steve - 1.2M",
            // and the split gives name "Steve" and value "1.2M". Without a spaced dash, the whole
            // text becomes the name and the value is empty.
            String name = nv.length > 0 ? nv[0].trim() : "?";
            String value = nv.length > 1 ? nv[1].trim() : "";
            entries.add(new String[]{rank, name, value});
        }
        GarmeLin.LOGGER.info("[LB] scraped {} entries for '{}'", entries.size(), headType.type);
        // Clearing the phase stops tick from pressing further before the head menu is shown.
        phase = Phase.NONE; awaitingDialog = false;
        buildHead(mc);
        currentGui = headGui;
        mc.method_1507(headGui);
    }

    private static final Pattern HEAD_MARK = Pattern.compile("\\[[^\\]]*\\]");
    /**
     * A dash counts only with whitespace on both sides, so hyphens inside names are kept.
     */
    private static final Pattern SPLIT = Pattern.compile("\\s+-\\s+");

    // -------- stage 1 main gui --------

    private static void buildMain(class_310 mc) {
        Config.LeaderboardMenuConfig cfg = cfg();
        int rows = clampRows(cfg.size);
        mainContainer = new class_1277(rows * 9);
        mainSlots.clear();
        if (cfg.buttons != null) {
            for (var b : cfg.buttons) {
                // Buttons outside the grid are skipped. For a repeated slot, the later button
                // replaces the earlier one in both the map and the container.
                if (b == null || b.slot < 0 || b.slot >= rows * 9) continue;
                mainSlots.put(b.slot, b);
                class_1799 s = new class_1799(ShopRegistry.material(b.material));
                s.method_57379(class_9334.field_49631, itemText(b.displayName));
                setLore(s, b.lore, null);
                if (cfg.enchantGlow) s.method_57379(class_9334.field_49641, Boolean.TRUE);
                mainContainer.method_5447(b.slot, s);
            }
        }
        // The empty action map leaves clicks to the onShopSlot override.
        mainGui = new LeaderboardGuiScreen(title(cfg.title), mainContainer, rows, new HashMap<>());
        initScreen(mc, mainGui);
    }

    // -------- stage 2 head gui --------

    private static void buildHead(class_310 mc) {
        Config.LeaderboardMenuConfig cfg = cfg();
        Config.LeaderboardMenuConfig.TypeMenu tm = cfg.typeMenu;
        int rows = clampRows(tm.size);
        int cap = rows * 9;
        // The last row holds navigation: with 6 rows, cap 54 gives 45 heads per page, previous at
        // 45, back at 49 and next at 53.
        perPage = Math.max(1, cap - 9);
        prevSlot = cap - 9; backSlot = cap - 5; nextSlot = cap - 1;
        headContainer = new class_1277(cap);
        String typeName = headType.typeName == null ? headType.type : headType.typeName;
        String t = (tm.title == null) ? "{type}" : tm.title;
        t = t.replace("{type}", typeName);
        headGui = new LeaderboardGuiScreen(title(t), headContainer, rows, new HashMap<>());
        initScreen(mc, headGui);
        refreshHead();
    }

    private static void refreshHead() {
        if (headContainer == null) return;
        Config.LeaderboardMenuConfig.TypeMenu tm = cfg().typeMenu;
        // Every slot is overwritten first so heads from the previous page do not linger.
        int cap = headContainer.method_5439();
        for (int i = 0; i < cap; i++) headContainer.method_5447(i, class_1799.field_8037);
        String typeName = headType.typeName == null ? headType.type : headType.typeName;
        int start = page * perPage;
        for (int i = 0; i < perPage && (start + i) < entries.size(); i++) {
            String[] e = entries.get(start + i);
            class_1799 head = new class_1799(ShopRegistry.material(tm.headMaterial));
            // A failed profile lookup is swallowed, and the head still gets its name and lore.
            try { head.method_57379(class_9334.field_49617, profileFor(e[1])); } catch (Throwable ignored) {}
            head.method_57379(class_9334.field_49631, itemText((tm.name == null ? "{player}" : tm.name).replace("{player}", e[1])));
            setLore(head, tm.lore, new String[][]{
                {"{type}", typeName}, {"{value}", e[2]}, {"{position}", e[0]}, {"{player}", e[1]}});
            headContainer.method_5447(i, head);
        }
        if (page > 0) headContainer.method_5447(prevSlot, simple(tm.prevMaterial, tm.prevName));
        // Next is shown only when entries remain past this page, the same test handleSlot uses.
        if ((page + 1) * perPage < entries.size()) headContainer.method_5447(nextSlot, simple(tm.nextMaterial, tm.nextName));
        headContainer.method_5447(backSlot, simple(tm.backMaterial, tm.backName));
    }

    // -------- helpers --------

    private static Config.LeaderboardMenuConfig cfg() { return GarmeLin.CONFIG == null ? null : GarmeLin.CONFIG.leaderboards; }

    private static final Map<String, class_9296> PROFILE_CACHE = new HashMap<>();
    private static class_9296 profileFor(String name) {
        // Keyed by the lower-cased name, so "Steve" and "steve" share one entry; the cache is
        // never cleared.
        String key = name.toLowerCase(Locale.ROOT);
        class_9296 cached = PROFILE_CACHE.get(key);
        if (cached != null) return cached;
        class_9296 rp = null;
        try {
            class_634 conn = class_310.method_1551().method_1562();
            if (conn != null) {
                // The connection's entry for that name supplies the profile when present;
                // otherwise one is built from the name alone.
                class_640 info = conn.method_73471(name);
                if (info != null && info.method_2966() != null) rp = class_9296.method_73307(info.method_2966());
            }
        } catch (Throwable ignored) {}
        if (rp == null) rp = class_9296.method_74889(name);
        PROFILE_CACHE.put(key, rp);
        return rp;
    }

    private static class_1799 simple(String material, String name) {
        class_1799 s = new class_1799(ShopRegistry.material(material));
        s.method_57379(class_9334.field_49631, itemText(name));
        return s;
    }

    private static void setLore(class_1799 s, List<String> lore, String[][] repl) {
        if (lore == null || lore.isEmpty()) return;
        List<class_2561> out = new ArrayList<>(lore.size());
        for (String line : lore) {
            String l = line == null ? "" : line;
            // Placeholders are replaced in array order, and null lines or values become empty
            // text.
            if (repl != null) for (String[] r : repl) l = l.replace(r[0], r[1] == null ? "" : r[1]);
            out.add(itemText(l));
        }
        s.method_57379(class_9334.field_49632, new class_9290(out));
    }

    /**
     * Rounds slots up to whole rows within 1..6: size 27 gives 3, 28 gives 4 and 0 gives 1.
     */
    private static int clampRows(int size) { return Math.max(1, Math.min(6, (size + 8) / 9)); }

    private static void initScreen(class_310 mc, class_437 s) {
        // Initialising with the window size up front lets the screen lay itself out before it is
        // shown; failures are only logged.
        try { s.method_25423(mc.method_22683().method_4486(), mc.method_22683().method_4502()); }
        catch (Throwable t) { GarmeLin.LOGGER.warn("[LB] gui init failed: {}", t.toString()); }
    }

    private static class_2561 itemText(String raw) {
        // The parent turns off the flag that &o turns on, so names and lore lack it unless the
        // text sets it itself.
        return class_2561.method_43473().method_10862(class_2583.field_24360.method_10978(false))
                .method_10852(TextParser.parse(Placeholders.resolve(raw == null ? "" : raw)));
    }

    private static class_2561 title(String raw) {
        // Titles are parsed without the wrapper that itemText adds.
        return TextParser.parse(Placeholders.resolve(raw == null ? "" : raw));
    }

    private LeaderboardDriver() {}
}
