/*
 * Mirrors a server settings dialog into local chest-style pages and works the dialog by pressing
 * its widgets for the player. On the first onDialogOpen the pages are built from the settings-menu
 * config; every call reads "label: value" texts from the dialog into values and redraws the
 * current page. handleSlot turns clicks into page switches or one queued toggle. tick then presses
 * at most one dialog widget per call, spaced GAP_MS apart: a queued toggle first, navigating to
 * its category beforehand, otherwise the next category of the initial sync. All state is static
 * and shared, and close resets it.
 */
package net.garmelin.settings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1109;
import net.minecraft.class_1277;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_310;
import net.minecraft.class_3417;
import net.minecraft.class_364;
import net.minecraft.class_4069;
import net.minecraft.class_4264;
import net.minecraft.class_437;
import net.minecraft.class_465;
import net.minecraft.class_9290;
import net.minecraft.class_9334;
import net.garmelin.Config.SettingsMenuConfig;
import net.garmelin.Config.SettingsMenuConfig.SettingItem;
import net.garmelin.Config.SettingsMenuConfig.SettingsSection;
import net.garmelin.GarmeLin;
import net.garmelin.ServerGuard;
import net.garmelin.dialog.DialogUtil;
import net.garmelin.hud.Placeholders;
import net.garmelin.hud.TextParser;
import net.garmelin.shop.ShopRegistry;

/**
 * Drives the server's settings dialog and mirrors it into local {@link SettingsGuiScreen} pages.
 * The dialog's button labels are read for their current values, and the toggles are laid out as
 * shop-style pages built from config. A click queues the toggle, which is then pressed on the
 * dialog (navigating to its category first when needed).
 */
@Environment(EnvType.CLIENT)
public final class SettingsDriver {

    private SettingsDriver() {}

    /**
     * Minimum milliseconds between widget presses made by tick; the first sync press also waits
     * this long after the dialog opens.
     */
    private static final int GAP_MS = 300;

    /** One of our mirrored pages. */
    @Environment(EnvType.CLIENT)
    private static final class Page {
        final String id;
        final SettingsGuiScreen screen;
        final class_1277 container;
        /**
         * Slot index to config item; buildPage only puts items whose slot fits inside the page's
         * capacity.
         */
        final Map<Integer, SettingItem> slotItems = new HashMap<>();
        /**
         * Stays -1 on the root page and when the resolved slot is out of range, so refreshPage and
         * handleSlot skip it.
         */
        int backSlot = -1;

        Page(String id, SettingsGuiScreen screen, class_1277 container) {
            this.id = id;
            this.screen = screen;
            this.container = container;
        }
    }

    /**
     * True from the first onDialogOpen until close; while set, later opens reuse the built pages
     * instead of rebuilding them.
     */
    private static volatile boolean active = false;
    private static class_437 dialog = null;
    /**
     * Set by close to 1500 ms ahead; shouldIgnoreLate returns false once this time has passed.
     */
    private static long ignoreUntilMs = 0L;

    /** id (lowercase; "" = root) -> page. */
    private static final Map<String, Page> pages = new HashMap<>();
    private static Page currentPage = null;

    /** toggle label (lowercase) -> value text read from the dialog. */
    private static final Map<String, String> values = new HashMap<>();
    /** toggle label (lowercase) -> owning category. */
    private static final Map<String, String> labelToCategory = new HashMap<>();
    /**
     * Distinct non-empty item categories in config order, which the initial sync in tick visits
     * one per step.
     */
    private static List<String> categories = new ArrayList<>();

    /**
     * Category of the queued toggle, with "" meaning the toggle needs no navigation.
     */
    private static String pendCat = null;
    /**
     * Label of the queued toggle, or null when nothing is queued; only one toggle can wait, so a
     * new queueToggle replaces it.
     */
    private static String pendMatch = null;
    /**
     * Set once the category widget has been pressed, so the next due tick presses the toggle even
     * if lastCat was not updated.
     */
    private static boolean pendNavigated = false;
    private static int syncIdx = 0;
    private static boolean syncDone = false;
    /**
     * Category detected on the dialog at the last onDialogOpen, or null when no known toggle label
     * was found.
     */
    private static String lastCat = null;
    private static long nextActionMs = 0L;

    /**
     * Returns true only when the server check passes, the menu is enabled, the screen is neither
     * one of these pages nor a class_465, and the title equals serverMenuTitle ignoring case; a
     * null title or null configured title gives false.
     */
    public static boolean matches(class_437 screen, String title) {
        if (!ServerGuard.isOnDonut()) return false;
        SettingsMenuConfig cfg = GarmeLin.CONFIG == null ? null : GarmeLin.CONFIG.settingsMenu;
        if (cfg == null || !cfg.enabled) return false;
        if (screen instanceof SettingsGuiScreen) return false;     // our own pages
        if (screen instanceof class_465) return false; // container screens
        return cfg.serverMenuTitle != null && title != null
                && title.equalsIgnoreCase(cfg.serverMenuTitle);
    }

    /**
     * Returns the page screen to show in place of the dialog, or null when there is no current
     * page. On the first call buildConfig runs before currentCategoryOf, because the latter needs
     * labelToCategory. values is cleared only on that first call, so readings from each category
     * the sync visits are merged.
     */
    public static class_437 onDialogOpen(
            class_310 mc, class_437 dlg) {
        if (!active) {
            active = true;
            buildConfig(mc);
            values.clear();
            pendMatch = null;
            pendCat = null;
            pendNavigated = false;
            syncIdx = 0;
            syncDone = false;
            nextActionMs = System.currentTimeMillis() + GAP_MS;
        }
        dialog = dlg;
        lastCat = currentCategoryOf(dlg);
        readPage(dlg);
        // Redraws after readPage so the {status} text in the lore shows the values just read.
        refresh();
        return currentPage == null ? null : currentPage.screen;
    }

    public static void handleSlot(int slot, int button) {
        if (currentPage == null) return;

        // The back slot is checked first, so it wins over any item configured on the same slot.
        if (currentPage.backSlot >= 0 && slot == currentPage.backSlot) {
            openPage("");
            playClick();
            return;
        }

        SettingItem it = currentPage.slotItems.get(slot);
        if (it == null) return;

        // For an item with both a section and a toggle, button 1 opens the section and any other
        // button queues the toggle; an item with only a section opens it on any button.
        boolean right = button == 1;
        boolean hasSection = it.openSection != null && !it.openSection.isEmpty();
        boolean hasToggle = it.match != null && !it.match.isEmpty();
        if (right && hasSection) {
            openPage(it.openSection);
            playClick();
        } else if (hasToggle) {
            queueToggle(it);
            playClick();
        } else if (hasSection) {
            openPage(it.openSection);
            playClick();
        }
    }

    /**
     * Returns true only within 1500 ms after close, and only for a non-null screen whose class
     * name contains "dialog" in any case, excluding these pages and class_465 screens.
     */
    public static boolean shouldIgnoreLate(class_437 s) {
        if (System.currentTimeMillis() >= ignoreUntilMs) return false;
        if (s == null) return false;
        if (s instanceof SettingsGuiScreen || s instanceof class_465) return false;
        return s.getClass().getName().toLowerCase(Locale.ROOT).contains("dialog");
    }

    public static void close() {
        active = false;
        ignoreUntilMs = System.currentTimeMillis() + 1500L;
        // Kept in a local so the dialog can still be handed to DialogUtil.close after the field is
        // cleared.
        class_437 dlg = dialog;
        dialog = null;
        pages.clear();
        currentPage = null;
        values.clear();
        labelToCategory.clear();
        categories = new ArrayList<>();
        pendMatch = null;
        pendCat = null;
        pendNavigated = false;
        lastCat = null;
        syncIdx = 0;
        syncDone = false;
        DialogUtil.close(dlg);
    }

    public static boolean isActive() {
        return active;
    }

    /** Pumps the dialog buttons that drive queued toggles / the initial full-state sync. */
    public static void tick(class_310 mc) {
        // When either client field is null, an active session is closed and nothing is pressed.
        if (mc.field_1724 == null || mc.field_1687 == null) {
            if (active) close();
            return;
        }
        if (!active || dialog == null || currentPage == null) return;

        long now = System.currentTimeMillis();
        if (now < nextActionMs) return;

        // A queued toggle takes priority over the sync, which resumes on later ticks. Example:
        // toggle in "Chat" while lastCat is "Gameplay"; one tick presses the "Chat" widget, and a
        // tick at least GAP_MS later presses the toggle label.
        if (pendMatch != null) {
            boolean onPage = pendCat == null || pendCat.isEmpty() || pendNavigated
                    || (lastCat != null && lastCat.equalsIgnoreCase(pendCat));
            if (onPage) {
                // Pending state is cleared before pressing, so a toggle that is not found is
                // logged once and not retried.
                String match = pendMatch;
                pendMatch = null;
                pendCat = null;
                pendNavigated = false;
                if (!press(dialog, t -> labelEquals(t, match))) {
                    GarmeLin.LOGGER
                            .warn("[SETTINGS] toggle button '{}' not found on dialog", match);
                }
            } else {
                // The press result is ignored; pendNavigated is set anyway, so the next due tick
                // tries the toggle on whatever page is showing.
                press(dialog, t -> isCategory(t, pendCat));
                pendNavigated = true;
            }
            nextActionMs = now + GAP_MS;
            return;
        }

        // With three categories, presses happen at t, t+300 and t+600 ms, and the next due tick
        // marks the sync done; with no categories it is marked done on the first due tick.
        if (!syncDone) {
            if (syncIdx >= categories.size()) {
                syncDone = true;
                return;
            }
            String cat = categories.get(syncIdx++);
            press(dialog, t -> isCategory(t, cat));
            nextActionMs = now + GAP_MS;
        }
    }

    // --- build ---------------------------------------------------------

    private static void buildConfig(class_310 mc) {
        // Reads GarmeLin.CONFIG without a null check. Sections that are null, disabled or missing
        // an id are skipped, a section with an empty title uses the main title, and page keys are
        // lowercased so openPage matches ids in any case; a later section with the same id
        // replaces an earlier one.
        SettingsMenuConfig cfg = GarmeLin.CONFIG.settingsMenu;
        pages.clear();
        labelToCategory.clear();
        LinkedHashSet<String> cats = new LinkedHashSet<>();

        Page main = buildPage("", title(cfg.title), cfg.size, cfg.items, -1, cats, mc);
        pages.put("", main);

        if (cfg.sections != null) {
            for (SettingsSection sec : cfg.sections) {
                if (sec == null || !sec.enabled || sec.id == null || sec.id.isEmpty()) continue;
                String t = sec.title == null || sec.title.isEmpty() ? cfg.title : sec.title;
                Page p = buildPage(sec.id, title(t), sec.size, sec.items, sec.backSlot, cats, mc);
                pages.put(sec.id.toLowerCase(Locale.ROOT), p);
            }
        }
        categories = new ArrayList<>(cats);
        currentPage = main;
    }

    private static Page buildPage(String id, class_2561 title, int size,
                                  List<SettingItem> items, int backSlotCfg, Set<String> cats,
                                  class_310 mc) {
        // Size rounds up to whole rows of nine, clamped to 1..6: 27 gives 3 rows, 28 gives 4, 0 or
        // negative sizes give 1, and 100 gives 6.
        int rows = Math.max(1, Math.min(6, (size + 8) / 9));
        int cap = rows * 9;
        class_1277 c = new class_1277(cap);
        SettingsGuiScreen screen = new SettingsGuiScreen(title, c, rows, new HashMap<>());
        Page page = new Page(id, screen, c);

        if (items != null) {
            for (SettingItem it : items) {
                if (it == null) continue;
                // An item outside the capacity is not placed, but its toggle and category are
                // still registered below.
                if (it.slot >= 0 && it.slot < cap) page.slotItems.put(it.slot, it);
                if (it.match != null && !it.match.isEmpty()) {
                    // Labels are lowercased to match how readPage keys values; a later item with
                    // the same label replaces the earlier category.
                    labelToCategory.put(it.match.toLowerCase(Locale.ROOT),
                            it.category == null ? "" : it.category);
                    if (it.category != null && !it.category.isEmpty()) cats.add(it.category);
                }
            }
        }

        if (!id.isEmpty()) {
            // A negative configured slot falls back to the first slot of the last row, for example
            // 18 on a 3-row page; a configured slot past the capacity leaves no back slot.
            int bs = backSlotCfg >= 0 ? backSlotCfg : (cap - 9);
            if (bs >= 0 && bs < cap) page.backSlot = bs;
        }
        // The screen is set up with the window size in advance; if that throws, the failure is
        // logged and the page is still returned.
        try {
            screen.method_25423(mc.method_22683().method_4486(),
                    mc.method_22683().method_4502());
        } catch (Throwable t) {
            GarmeLin.LOGGER.warn("[SETTINGS] page '{}' init failed: {}",
                    id, t.toString());
        }
        return page;
    }

    // --- navigation / interaction -------------------------------------

    private static void openPage(String id) {
        // An unknown id is ignored and leaves the current page showing; the contents are redrawn
        // before the screen is set.
        Page p = pages.get(id == null ? "" : id.toLowerCase(Locale.ROOT));
        if (p == null) return;
        currentPage = p;
        refreshPage(p);
        class_310.method_1551().method_1507(p.screen);
    }

    private static void queueToggle(SettingItem it) {
        // Only the category and label are stored; the press happens in tick.
        pendCat = it.category == null ? "" : it.category;
        pendMatch = it.match;
        pendNavigated = false;
        // Makes the next tick act once GAP_MS since the last press is over; never delays an action
        // that is already due sooner.
        nextActionMs = Math.min(nextActionMs, System.currentTimeMillis() + GAP_MS);
    }

    private static void refresh() {
        if (currentPage != null) refreshPage(currentPage);
    }

    private static void refreshPage(Page page) {
        SettingsMenuConfig cfg = GarmeLin.CONFIG.settingsMenu;
        int cap = page.container.method_5439();
        // With the filler disabled, every slot is set to class_1799.field_8037.
        class_1799 fill = class_1799.field_8037;
        if (cfg.filler != null && cfg.filler.enabled) {
            fill = new class_1799(ShopRegistry.material(cfg.filler.material));
            fill.method_57379(class_9334.field_49631, itemText(cfg.filler.name));
        }
        for (int i = 0; i < cap; i++) {
            page.container.method_5447(i, fill.method_7960() ? class_1799.field_8037 : fill.method_7972());
        }
        // Item slots are written after the filler and the back pane last, so each later write
        // overrides the earlier one.
        for (Map.Entry<Integer, SettingItem> e : page.slotItems.entrySet()) {
            page.container.method_5447(e.getKey(), buildItem(e.getValue()));
        }
        if (page.backSlot >= 0) {
            page.container.method_5447(page.backSlot, ShopRegistry.backPane());
        }
    }

    private static class_1799 buildItem(SettingItem it) {
        // Lore lines get {status} replaced by statusText and null lines become empty; enchantGlow
        // applies to every item on every page.
        class_1799 s = new class_1799(ShopRegistry.material(it.material));
        s.method_57379(class_9334.field_49631, itemText(it.name));
        String status = statusText(it.match);
        if (it.lore != null && !it.lore.isEmpty()) {
            List<class_2561> lore = new ArrayList<>(it.lore.size());
            for (String line : it.lore) {
                line = line == null ? "" : line;
                lore.add(itemText(line.replace("{status}", status)));
            }
            s.method_57379(class_9334.field_49632,
                    new class_9290(lore));
        }
        if (GarmeLin.CONFIG.settingsMenu.enchantGlow) {
            s.method_57379(class_9334.field_49641, Boolean.TRUE);
        }
        return s;
    }

    /**
     * A missing value gives valueUnknown, or "?" when that is null. Otherwise the value gets a
     * colour prefix from valueColors keyed by the lowercased value: with "on" mapped to P, the
     * value "On" becomes P + "On". Unmapped values use valueColorDefault, or no prefix.
     */
    private static String statusText(String match) {
        SettingsMenuConfig cfg = GarmeLin.CONFIG.settingsMenu;
        String val = match == null ? null : values.get(match.toLowerCase(Locale.ROOT));
        if (val == null) return cfg.valueUnknown == null ? "?" : cfg.valueUnknown;
        String color = cfg.valueColors == null ? null
                : cfg.valueColors.get(val.toLowerCase(Locale.ROOT));
        if (color == null) color = cfg.valueColorDefault == null ? "" : cfg.valueColorDefault;
        return color + val;
    }

    private static void playClick() {
        // Any failure while playing the sound is swallowed, so clicks still take effect.
        try {
            class_310.method_1551().method_1483().method_4873(
                    class_1109.method_47978(class_3417.field_15015, 1.0f));
        } catch (Throwable ignored) {
        }
    }

    // --- dialog reading / clicking ------------------------------------

    private static void readPage(class_437 dlg) {
        // Splits each widget text at its first colon, needing a non-empty label and value: "Chat
        // Sounds: Enabled" stores "Enabled" under "chat sounds", and "Time: 12:30" stores "12:30".
        // Texts with "[item/" and the info widgets are skipped; existing entries are overwritten,
        // never removed.
        List<class_4264> btns = new ArrayList<>();
        collectButtons(dlg.method_25396(), btns);
        for (class_4264 b : btns) {
            String t = text(b);
            if (t.isEmpty() || t.contains("[item/")) continue;
            String low = t.toLowerCase(Locale.ROOT);
            if (low.contains("custom screen") || low.contains("learn more")) continue;
            int i = t.indexOf(':');
            if (i <= 0) continue;
            String label = t.substring(0, i).trim();
            String val = t.substring(i + 1).trim();
            if (val.isEmpty()) continue;
            values.put(label.toLowerCase(Locale.ROOT), val);
        }
    }

    /**
     * The first label-value widget whose label is a configured toggle with a non-empty category
     * decides the result; null when none matches.
     */
    private static String currentCategoryOf(class_437 dlg) {
        List<class_4264> btns = new ArrayList<>();
        collectButtons(dlg.method_25396(), btns);
        for (class_4264 b : btns) {
            String t = text(b);
            if (t.contains("[item/")) continue;
            int i = t.indexOf(':');
            if (i <= 0) continue;
            String val = t.substring(i + 1).trim();
            if (val.isEmpty()) continue;
            String cat = labelToCategory.get(t.substring(0, i).trim().toLowerCase(Locale.ROOT));
            if (cat != null && !cat.isEmpty()) return cat;
        }
        return null;
    }

    /**
     * Presses the first matching widget in depth-first order, skipping the info widgets; a press
     * that throws is logged and reported as false.
     */
    private static boolean press(class_437 dlg,
                                 Predicate<String> match) {
        List<class_4264> btns = new ArrayList<>();
        collectButtons(dlg.method_25396(), btns);
        for (class_4264 b : btns) {
            String t = text(b);
            String low = t.toLowerCase(Locale.ROOT);
            if (low.contains("custom screen") || low.contains("learn more")) continue;
            if (match.test(t)) {
                try {
                    b.method_25306(null);
                    return true;
                } catch (Throwable ex) {
                    GarmeLin.LOGGER.warn(
                            "[SETTINGS] onPress failed for '{}': {}", t, ex.toString());
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Compares the text before the first colon, trimmed and ignoring case, so "PvP: Off" matches
     * "pvp"; text with no colon, or a colon at position 0, is compared whole.
     */
    private static boolean labelEquals(String text, String match) {
        if (text == null || match == null) return false;
        int i = text.indexOf(':');
        String label = i > 0 ? text.substring(0, i) : text;
        return label.trim().equalsIgnoreCase(match.trim());
    }

    /**
     * Removes every "[item/...]" token, trims, then drops one trailing colon, so "[item/x] Chat:"
     * matches "chat".
     */
    private static boolean isCategory(String text, String cat) {
        if (text == null || cat == null) return false;
        String stripped = text.replaceAll("\\[item/[^\\]]*\\]", "").trim();
        if (stripped.endsWith(":")) stripped = stripped.substring(0, stripped.length() - 1).trim();
        return stripped.equalsIgnoreCase(cat.trim());
    }

    /**
     * Walks depth-first; a widget that is both a class_4264 and a class_4069 is added and also
     * searched.
     */
    private static void collectButtons(
            List<? extends class_364> children, List<class_4264> out) {
        if (children == null) return;
        for (class_364 child : children) {
            if (child instanceof class_4264 b) out.add(b);
            if (child instanceof class_4069 parent) {
                collectButtons(parent.method_25396(), out);
            }
        }
    }

    /**
     * A null or failing text read gives "", which readPage and press then skip or fail to match.
     */
    private static String text(class_4264 b) {
        try {
            return b.method_25369() == null ? "" : b.method_25369().getString();
        } catch (Throwable t) {
            return "";
        }
    }

    /**
     * Null becomes "" before placeholders are resolved; the parsed text is appended to an empty
     * parent whose style is set here, while title returns the parsed text without that parent.
     */
    private static class_2561 itemText(String raw) {
        return class_2561.method_43473()
                .method_10862(class_2583.field_24360.method_10978(false))
                .method_10852(TextParser
                        .parse(Placeholders.resolve(raw == null ? "" : raw)));
    }

    private static class_2561 title(String raw) {
        return TextParser
                .parse(Placeholders.resolve(raw == null ? "" : raw));
    }
}
