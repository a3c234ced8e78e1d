/*
 * Replaces a server's homes dialog chain with chest-style HomeGuiScreen menus and presses the real
 * dialog's buttons behind them. onDialogOpen sorts each incoming dialog by its title and buttons,
 * builds the matching GUI from config, and returns it in place of the dialog. A click in that GUI
 * reaches handleSlot, which only records a Goal. tick then presses dialog buttons one step at a
 * time, waiting after each press for the next dialog, until the goal's dialog appears and its GUI
 * is presented. All state is static and shared by these entry points, and reset clears it whenever
 * a session ends.
 */
package net.garmelin.home;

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
import net.minecraft.class_1713;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_310;
import net.minecraft.class_339;
import net.minecraft.class_342;
import net.minecraft.class_4264;
import net.minecraft.class_437;
import net.minecraft.class_465;
import net.minecraft.class_9290;
import net.minecraft.class_9334;
import net.garmelin.Config;
import net.garmelin.GarmeLin;
import net.garmelin.ServerGuard;
import net.garmelin.dialog.DialogUtil;
import net.garmelin.hud.Placeholders;
import net.garmelin.hud.TextParser;
import net.garmelin.shop.ShopRegistry;

// Replaces the server's /homes dialog chain with chest-style GUIs and
// click-drives the underlying server dialogs behind them.
@Environment(EnvType.CLIENT)
public final class HomeDriver {
    private HomeDriver() {}

    /**
     * Milliseconds tick waits after a press for onDialogOpen to clear awaitingDialog; once this
     * passes, tick acts on whatever dialog is stored.
     */
    private static final long AWAIT_MAX = 4000;
    /**
     * start sets pressCount to zero for each goal, so a goal that never reaches its target dialog
     * is dropped after sixteen acting passes of tick.
     */
    private static final int MAX_PRESSES = 16;
    /**
     * Icons fill the full rows above the picker's nav row: forty-five, five rows of nine, at six
     * rows.
     */
    private static int iconPerPage = 45;

    /**
     * Matches any bracketed run; stripMarker removes every such run to leave the readable part of
     * a button label.
     */
    private static final Pattern MARKER = Pattern.compile("\\[[^\\]]*\\]");
    private static final Pattern ICON = Pattern.compile("\\[(?:block|item)/([a-z0-9_./]+?)(?:@[a-z_]+)?\\]");

    /**
     * Selects how handleSlot reads a clicked slot, and so which slot map it consults.
     */
    @Environment(EnvType.CLIENT)
    private enum View { LIST, OPTIONS, DELETE, ICON }

    /**
     * The dialog that tick is steering toward; NONE means idle, and every other goal ends by
     * setting NONE or by switching to BACK_TO_GRID.
     */
    @Environment(EnvType.CLIENT)
    private enum Goal {
        NONE, TELEPORT, OPEN_OPTIONS, OPEN_DELETE, CONFIRM_DELETE, BACK_TO_GRID, OPEN_ICON, DO_RENAME, PRESS_ONCE
    }

    @Environment(EnvType.CLIENT)
    private static final class Home {
        final String label;
        final String name;
        final boolean isNew;
        Home(String label, String name, boolean isNew) {
            this.label = label;
            this.name = name;
            this.isNew = isNew;
        }
    }

    /**
     * Set by the first onDialogOpen of a session and cleared by reset; other code reads it through
     * isActive.
     */
    private static volatile boolean active = false;
    /**
     * The newest server dialog; tick classifies it and presses its buttons, so every onDialogOpen
     * replaces it.
     */
    private static class_437 dialog = null;
    // GUI shown in place of the server dialog while the chain is driven.
    private static class_437 currentGui = null;
    /**
     * Each build method replaces gui and container together; present then copies gui into
     * currentGui.
     */
    private static HomeGuiScreen gui = null;
    private static class_1277 container = null;
    private static View view = View.LIST;

    private static final List<Home> homes = new ArrayList<>();
    /**
     * Slot to home for the LIST view.
     */
    private static final Map<Integer, Home> listSlots = new HashMap<>();
    /**
     * Slot to the dialog button label for the OPTIONS and DELETE views.
     */
    private static final Map<Integer, String> menuSlots = new HashMap<>();

    /**
     * Every label scraped from the picker; applyFilter rebuilds icons from this list.
     */
    private static final List<String> allIcons = new ArrayList<>();
    private static final List<String> icons = new ArrayList<>(); // filtered view
    /**
     * Slot on the current icon page to its raw picker label.
     */
    private static final Map<Integer, String> iconSlots = new HashMap<>();
    private static int iconPage = 0;
    private static String iconFilter = "";
    /**
     * Set by buildIconGui from the container capacity; handleSlot compares clicks against them.
     */
    private static int iconPrevSlot, iconDefaultSlot, iconBackSlot, iconNextSlot, iconSearchSlot;

    /**
     * Display name of the home whose options are open; it seeds the rename box.
     */
    private static String currentOptionsName = "";

    // Text input collected client-side; the rename text is typed into the
    // Rename dialog's edit box once the chain reaches it.
    private static String pendingRename = null;
    /**
     * Non-null while the user is typing; onDialogOpen returns it so a dialog arriving meanwhile
     * cannot cover the box.
     */
    private static TextInputScreen textBox = null;

    private static Goal goal = Goal.NONE;
    /**
     * Home button to press from the grid while the goal moves toward that home's options.
     */
    private static String targetLabel = null;
    /**
     * The single button PRESS_ONCE presses; start fills it.
     */
    private static String pendPress = null;
    /**
     * The title tick uses to recognise the grid, the icon picker and the rename dialog.
     */
    private static String dialogTitle = "";

    /**
     * Set by arm after a press and cleared when the next dialog reaches onDialogOpen or when
     * AWAIT_MAX runs out.
     */
    private static boolean awaitingDialog = false;
    private static long awaitSinceMs = 0;
    private static long nextActionMs = 0;
    private static int pressCount = 0;
    /**
     * Minimum spacing between two presses, applied through nextActionMs.
     */
    private static final int GAP_MS = 300;

    // A /homes dialog: the server's menu title, the icon picker, or a dialog
    // with the home options buttons.
    public static boolean matches(class_437 screen, String title) {
        // The ServerGuard check and the config switch come first; a null config never matches.
        if (!ServerGuard.isOnDonut()) return false;
        Config.HomeMenuConfig c = cfg();
        if (c == null || !c.enabled) return false;
        // Never intercept our own GUI.
        if (screen instanceof HomeGuiScreen) return false;
        // Container screens are not dialogs.
        if (screen instanceof class_465) return false;
        if (title == null) return false;
        // Both title checks ignore case; if neither title matches, a dialog carrying all four
        // option buttons still matches.
        if (c.serverMenuTitle != null && title.equalsIgnoreCase(c.serverMenuTitle)) return true;
        if (title.equalsIgnoreCase("Choose Icon")) return true;
        // Fallback on the menu structure: the options dialog of a home.
        return DialogUtil.hasButton(screen, "Teleport")
                && DialogUtil.hasButton(screen, "Change Icon")
                && DialogUtil.hasButton(screen, "Rename")
                && DialogUtil.hasButton(screen, "Delete");
    }

    // Only the server's menu title opens the homes grid.
    public static boolean isMainTitle(String title) {
        Config.HomeMenuConfig c = cfg();
        return c != null && c.serverMenuTitle != null
                && title != null && title.equalsIgnoreCase(c.serverMenuTitle);
    }

    public static boolean isActive() {
        return active;
    }

    // Called when a /homes dialog opens. Returns the screen to show in its
    // place, or null when the dialog is handed back to the player.
    public static class_437 onDialogOpen(class_310 mc,
                                                       class_437 dlg, String title) {
        // Never replace the box the user is typing into.
        if (textBox != null) return textBox;
        // A new session drops leftover goal state; an active session keeps its goal so a dialog
        // arriving mid-script carries the script on.
        if (!active) {
            active = true;
            goal = Goal.NONE;
            pendPress = null;
            targetLabel = null;
        }
        // Clearing awaitingDialog here lets tick act on this dialog as soon as nextActionMs has
        // passed.
        dialog = dlg;
        dialogTitle = title == null ? "" : title;
        awaitingDialog = false;
        // A scripted goal is in progress: keep the current GUI, tick() drives the dialog.
        if (goal != Goal.NONE) return currentGui;
        // Classify by the dialog's buttons, not only by its title.
        boolean options = DialogUtil.hasButton(dlg, "Teleport");
        // The options dialog also has a Delete button, so the confirm dialog is told apart by
        // having no Teleport; Delete plus Cancel without Teleport means confirm.
        boolean delConfirm = !options
                && DialogUtil.hasButton(dlg, "Delete") && DialogUtil.hasButton(dlg, "Cancel");
        // The main title is checked before the button tests, so the grid is built even if its
        // buttons would match another case.
        if (isMainTitle(title)) {
            rebuildHomes(dlg);
            buildListGui(mc);
            view = View.LIST;
            currentGui = gui;
        } else if (options) {
            // nameOf strips markers and replaces section signs with '&' before the name goes into
            // the title template.
            currentOptionsName = nameOf(title);
            buildOptionsGui(mc, currentOptionsName);
            view = View.OPTIONS;
            currentGui = gui;
        } else if (delConfirm) {
            buildDeleteGui(mc, title);
            view = View.DELETE;
            currentGui = gui;
        } else if ("Choose Icon".equalsIgnoreCase(title)) {
            scrapeIcons(dlg);
            // A freshly opened picker always starts at page 0 with no filter.
            iconPage = 0;
            iconFilter = "";
            buildIconGui(mc);
            view = View.ICON;
            currentGui = gui;
        } else if ("Rename".equalsIgnoreCase(title)) {
            // Stray rename dialog: cancel it.
            DialogUtil.pressExact(dlg, "Cancel");
        } else {
            // Unrecognized dialog: keep the current GUI if there is one.
            if (currentGui != null) return currentGui;
            // Nothing to keep: give the server dialog back to the player.
            releaseToNative(mc, dlg);
            return null;
        }
        return currentGui;
    }

    // Ends the /homes session and closes the server dialog.
    public static void close() {
        // The dialog is saved before reset, because reset nulls the field that close needs.
        active = false;
        class_437 dlg = dialog;
        reset();
        DialogUtil.close(dlg);
    }

    // Hands the server dialog back to the player as a normal screen.
    private static void releaseToNative(class_310 mc, class_437 dlg) {
        // reset runs first so the session is inactive; method_1507 is called only when
        // mc.field_1755 is not already this dialog.
        reset();
        if (mc.field_1755 != dlg) mc.method_1507(dlg);
    }

    /**
     * Returns every static field to its session-start value, which also drops an unfinished rename
     * and any open text box.
     */
    private static void reset() {
        active = false;
        dialog = null;
        currentGui = null;
        gui = null;
        container = null;
        homes.clear();
        listSlots.clear();
        menuSlots.clear();
        icons.clear();
        allIcons.clear();
        iconSlots.clear();
        view = View.LIST;
        goal = Goal.NONE;
        pendPress = null;
        targetLabel = null;
        awaitingDialog = false;
        iconPage = 0;
        iconFilter = "";
        currentOptionsName = "";
        pendingRename = null;
        textBox = null;
        dialogTitle = "";
    }

    // ---- slot clicks ----

    // Turns a click in the GUI into a goal for the current view.
    public static void handleSlot(int slot, int button, class_1713 type) {
        // In LIST, the new-home entry presses its own label once; click type field_7795 opens
        // delete; a button other than 1 teleports when leftClickTeleports is on; everything else
        // opens options, so button 1 never teleports.
        long now = System.currentTimeMillis();
        switch (view) {
            case LIST -> {
                Home h = listSlots.get(slot);
                if (h == null) return;
                if (h.isNew) start(Goal.PRESS_ONCE, null, now, null, h.label);
                else if (type == class_1713.field_7795) start(Goal.OPEN_DELETE, h.label, now, null, null);
                else if (button != 1 && cfg().leftClickTeleports)
                    start(Goal.TELEPORT, h.label, now, null, null);
                else start(Goal.OPEN_OPTIONS, h.label, now, null, null);
            }
            // These goals carry no target label, since the options dialog is already the stored
            // dialog; Rename collects text before any goal starts.
            case OPTIONS -> {
                String label = menuSlots.get(slot);
                if (label == null) return;
                switch (label) {
                    case "Teleport" -> start(Goal.TELEPORT, null, now, null, null);
                    case "Rename" -> openRenameBox();
                    case "Change Icon" -> start(Goal.OPEN_ICON, null, now, null, null);
                    case "Delete" -> start(Goal.OPEN_DELETE, null, now, null, null);
                    case "Back" -> start(Goal.BACK_TO_GRID, null, now, null, null);
                }
            }
            // Labels other than Delete and Cancel are ignored.
            case DELETE -> {
                String label = menuSlots.get(slot);
                if (label == null) return;
                if (label.equals("Delete")) start(Goal.CONFIRM_DELETE, null, now, null, null);
                else if (label.equals("Cancel")) start(Goal.BACK_TO_GRID, null, now, null, null);
            }
            case ICON -> {
                if (slot == iconSearchSlot) {		// client filter, no dialog round-trip
                    openSearchBox();
                    return;
                }
                // Prev moves only when a page lies before this one; at page 0 the click falls
                // through to the checks below.
                if (slot == iconPrevSlot && iconPage > 0) {
                    iconPage--;
                    refreshIconPage();
                    return;
                }
                // Next only moves when icons remain past this page. For example, with 100 icons
                // and six rows page 1 may advance, since 2*45=90 < 100, and page 2 then holds 10 icons.
                if (slot == iconNextSlot && (iconPage + 1) * iconPerPage < icons.size()) {
                    iconPage++;
                    refreshIconPage();
                    return;
                }
                // After PRESS_ONCE, goal is NONE, so the dialog that follows Back is classified
                // afresh by onDialogOpen.
                if (slot == iconBackSlot) {
                    iconFilter = "";
                    start(Goal.PRESS_ONCE, null, now, "Back", null);
                    return;
                }
                if (slot == iconDefaultSlot) {
                    start(Goal.PRESS_ONCE, null, now, "Default", null);
                    return;
                }
                // The stored label is the full scraped button text, markers included, and that
                // text is what gets pressed.
                String label = iconSlots.get(slot);
                if (label != null) start(Goal.PRESS_ONCE, null, now, label, null);
            }
        }
    }

    /**
     * Starting a goal resets the press count and wait flag, and sets nextActionMs to now so the
     * next tick may act at once; pendPress takes press, otherwise labelAlt, otherwise stays null.
     */
    private static void start(Goal g, String target, long now, String press, String labelAlt) {
        goal = g;
        targetLabel = target;
        pendPress = null;
        pressCount = 0;
        nextActionMs = now;
        awaitingDialog = false;
        if (press != null) pendPress = press;
        else if (labelAlt != null) pendPress = labelAlt;
    }

    // Collects the new name, then drives the options dialog to Rename.
    private static void openRenameBox() {
        // textBox is cleared before anything else so onDialogOpen stops returning it; submitting
        // stores the text, with null turned into "", and starts DO_RENAME, while cancel only shows
        // the GUI again.
        textBox = new TextInputScreen("New home name", currentOptionsName, text -> {
            textBox = null;
            pendingRename = text == null ? "" : text;
            start(Goal.DO_RENAME, null, System.currentTimeMillis(), null, null);
            class_310.method_1551().method_1507(gui);
        }, () -> {
            textBox = null;
            class_310.method_1551().method_1507(gui);
        });
        class_310.method_1551().method_1507(textBox);
    }

    private static void openSearchBox() {
        // Filtering stays on the client; the page goes back to 0 because the old page may lie past
        // the end of the filtered list.
        textBox = new TextInputScreen("Search icons", iconFilter, term -> {
            textBox = null;
            iconFilter = term == null ? "" : term;
            iconPage = 0;
            applyFilter();
            refreshIconPage();
            class_310.method_1551().method_1507(gui);
        }, () -> {
            textBox = null;
            class_310.method_1551().method_1507(gui);
        });
        class_310.method_1551().method_1507(textBox);
    }

    /**
     * Returns the first widget that is a class_342, or null when the dialog has none.
     */
    private static class_342 findEditBox(class_437 s) {
        for (class_339 w : DialogUtil.widgets(s))
            if (w instanceof class_342 e) return e;
        return null;
    }

    /**
     * Keeps labels whose marker-stripped text contains the filter, ignoring case; an empty filter
     * keeps all, and "oak" keeps "[item/oak_log] Oak Log".
     */
    private static void applyFilter() {
        icons.clear();
        String f = iconFilter == null ? "" : iconFilter.toLowerCase(Locale.ROOT);
        for (String label : allIcons) {
            if (!f.isEmpty() && !stripMarker(label).toLowerCase(Locale.ROOT).contains(f)) continue;
            icons.add(label);
        }
    }

    // ---- tick ----

    public static void tick(class_310 mc) {
        // Without mc.field_1724 and mc.field_1687 any session is closed, so no script runs on
        // across that state.
        if (mc.field_1724 == null || mc.field_1687 == null) {
            if (active) close();
            return;
        }
        // Nothing runs unless a session is active with a dialog and a goal.
        if (!active || dialog == null || goal == Goal.NONE) return;

        long now = System.currentTimeMillis();
        // Waits for the next dialog up to AWAIT_MAX; on timeout it goes on and judges the dialog
        // that is stored now.
        if (awaitingDialog) {
            if (now - awaitSinceMs <= AWAIT_MAX) return;
            awaitingDialog = false;
        }
        if (now < nextActionMs) return;
        // Every pass that gets this far counts, including one that only presents a GUI.
        if (++pressCount > MAX_PRESSES) {
            GarmeLin.LOGGER.warn("[HOME] giving up");
            goal = Goal.NONE;
            return;
        }

        // The classification is recomputed on each pass from the stored dialog and dialogTitle,
        // using the same tests as onDialogOpen.
        class_437 d = dialog;
        boolean options = DialogUtil.hasButton(d, "Teleport");
        boolean delConfirm = !options && DialogUtil.hasButton(d, "Delete") && DialogUtil.hasButton(d, "Cancel");
        boolean grid = isMainTitle(dialogTitle);
        boolean iconPicker = "Choose Icon".equalsIgnoreCase(dialogTitle);
        boolean renameDlg = "Rename".equalsIgnoreCase(dialogTitle);

        switch (goal) {
            // Cancel leaves a delete confirm, and Back is pressed anywhere else, until the grid
            // title shows; the grid is then rebuilt from its current buttons.
            case BACK_TO_GRID -> {
                // Step back until the homes grid is reached.
                if (grid) {
                    rebuildHomes(d);
                    buildListGui(mc);
                    view = View.LIST;
                    present(mc);
                    goal = Goal.NONE;
                } else if (delConfirm) {
                    DialogUtil.pressExact(d, "Cancel");
                    arm(now);
                } else {
                    DialogUtil.pressExact(d, "Back");
                    arm(now);
                }
            }
            // From the grid the home's own button is pressed, and Back is pressed from any other
            // dialog; a null target means the options dialog is expected to be reached directly.
            case TELEPORT -> {
                if (options) {
                    // Teleporting ends the session; clear the GUI screen too.
                    DialogUtil.pressExact(d, "Teleport");
                    goal = Goal.NONE;
                    close();
                    // close resets state; the shown screen is then cleared so the GUI does not
                    // stay open after teleporting.
                    if (mc.field_1755 != null) mc.method_1507(null);
                } else {
                    if (targetLabel != null && DialogUtil.hasButton(d, targetLabel))
                        DialogUtil.pressExact(d, targetLabel);
                    else DialogUtil.pressExact(d, "Back");
                    arm(now);
                }
            }
            case OPEN_OPTIONS -> {
                if (options) {
                    currentOptionsName = nameOf(dialogTitle);
                    buildOptionsGui(mc, currentOptionsName);
                    view = View.OPTIONS;
                    present(mc);
                    goal = Goal.NONE;
                } else {
                    if (targetLabel != null && DialogUtil.hasButton(d, targetLabel))
                        DialogUtil.pressExact(d, targetLabel);
                    else DialogUtil.pressExact(d, "Back");
                    arm(now);
                }
            }
            // From the grid the path is the home button, then Delete in options, then the confirm
            // dialog, whose GUI is shown without pressing anything.
            case OPEN_DELETE -> {
                if (delConfirm) {
                    buildDeleteGui(mc, dialogTitle);
                    view = View.DELETE;
                    present(mc);
                    goal = Goal.NONE;
                } else if (options) {
                    DialogUtil.pressExact(d, "Delete");
                    arm(now);
                } else {
                    if (targetLabel != null && DialogUtil.hasButton(d, targetLabel))
                        DialogUtil.pressExact(d, targetLabel);
                    else DialogUtil.pressExact(d, "Back");
                    arm(now);
                }
            }
            // After the confirm press the goal becomes BACK_TO_GRID, so the grid reloads with the
            // updated list; with no confirm dialog it switches without pressing.
            case CONFIRM_DELETE -> {
                if (delConfirm) {
                    DialogUtil.pressExact(d, "Delete");
                    goal = Goal.BACK_TO_GRID;
                    arm(now);
                } else goal = Goal.BACK_TO_GRID;
            }
            case OPEN_ICON -> {
                if (iconPicker) {
                    scrapeIcons(d);
                    iconPage = 0;
                    iconFilter = "";
                    buildIconGui(mc);
                    view = View.ICON;
                    present(mc);
                    goal = Goal.NONE;
                } else if (options) {
                    DialogUtil.pressExact(d, "Change Icon");
                    arm(now);
                } else {
                    DialogUtil.pressExact(d, "Back");
                    arm(now);
                }
            }
            // An empty or missing name leaves the edit box unchanged, but Save is still pressed.
            case DO_RENAME -> {
                if (renameDlg) {
                    // Type the new name and save.
                    class_342 eb = findEditBox(d);
                    if (eb != null && pendingRename != null && !pendingRename.isEmpty())
                        eb.method_1852(pendingRename);
                    DialogUtil.pressExact(d, "Save");
                    pendingRename = null;
                    goal = Goal.NONE;
                    arm(now);
                } else if (options) {
                    DialogUtil.pressExact(d, "Rename");
                    arm(now);
                } else {
                    DialogUtil.pressExact(d, "Back");
                    arm(now);
                }
            }
            // Presses at most one button and always ends the goal; arm still spaces out any later
            // goal.
            case PRESS_ONCE -> {
                if (pendPress != null) DialogUtil.pressExact(d, pendPress);
                pendPress = null;
                goal = Goal.NONE;
                arm(now);
            }
            default -> { }
        }
    }

    /**
     * Marks a press in flight and sets the earliest time of the next action.
     */
    private static void arm(long now) {
        awaitingDialog = true;
        awaitSinceMs = now;
        nextActionMs = now + GAP_MS;
    }

    // Shows the freshly built GUI.
    private static void present(class_310 mc) {
        // method_1507 is called only when mc.field_1755 is not already the GUI, so presenting an
        // open GUI again does not replace it.
        currentGui = gui;
        if (mc.field_1755 != gui) mc.method_1507(gui);
    }

    // ---- build GUIs ----

    private static void rebuildHomes(class_437 dlg) {
        // Each non-empty grid button becomes a Home in button order, except the listed helper
        // buttons; "new home" is matched ignoring case.
        homes.clear();
        for (class_4264 b : DialogUtil.buttons(dlg)) {
            String t = DialogUtil.text(b);
            if (t.isEmpty()) continue;
            String low = t.toLowerCase(Locale.ROOT);
            // These buttons are not homes.
            if (low.contains("custom screen") || low.contains("learn more") || low.equals("show more")
                    || low.equals("locked"))
                continue;
            homes.add(new Home(t, nameOf(t), low.equals("new home")));
        }
    }

    // Homes fill the rows inside a one-slot border, up to seven per row, centered.
    private static void buildListGui(class_310 mc) {
        // Rows come from seven homes per row plus two border rows, at most six; for 10 homes
        // interiorRows is (10+6)/7=2, rows is 4 and cap is 36.
        Config.HomeMenuConfig c = cfg();
        int n = homes.size();
        int interiorRows = Math.max(1, (n + 6) / 7);
        int rows = Math.min(6, interiorRows + 2);
        int cap = rows * 9;

        container = new class_1277(cap);
        listSlots.clear();
        menuSlots.clear();
        gui = new HomeGuiScreen(title(c.title), container, rows, new HashMap<>());
        initGui(mc);

        int idx = 0;
        for (int row = 0; row < interiorRows && idx < n; row++) {
            // Short rows are centered: the second row of 10 holds 3 homes, startCol is
            // 1+(7-3)/2=3, so they take slots 21 to 23.
            int inThisRow = Math.min(7, n - idx);
            int startCol = 1 + (7 - inThisRow) / 2;
            for (int col = 0; col < inThisRow; col++) {
                int slot = (1 + row) * 9 + startCol + col;
                // With 40 homes, rows is 6 and cap is 54; list row 5 would start at slot 55, so
                // homes after the first 35 get no slot.
                if (slot >= cap) break;
                Home h = homes.get(idx++);
                listSlots.put(slot, h);
                // The new-home entry uses the configured material; other homes take their icon
                // from the label marker.
                container.method_5447(slot, h.isNew
                        ? item(c.newHomeMaterial, c.newHomeName, c.newHomeLore, h)
                        : item(null, c.homeName, c.homeLore, h));
            }
        }
    }

    private static void buildOptionsGui(class_310 mc, String homeName) {
        Config.HomeMenuConfig.OptionsMenu o = cfg().options;
        // Each put binds a slot to the button label that handleSlot switches on, so the labels
        // must match those cases.
        newContainer(mc, o.size, o.title.replace("{name}", homeName));
        put(o.teleportSlot, o.teleportMaterial, o.teleportName, "Teleport");
        put(o.iconSlot, o.iconMaterial, o.iconName, "Change Icon");
        put(o.renameSlot, o.renameMaterial, o.renameName, "Rename");
        put(o.deleteSlot, o.deleteMaterial, o.deleteName, "Delete");
        put(o.backSlot, o.backMaterial, o.backName, "Back");
    }

    private static void buildDeleteGui(class_310 mc, String dialogTitle) {
        Config.HomeMenuConfig.ConfirmMenu d = cfg().deleteConfirm;
        // The home name is cut out of the title; "Delete Base ?" loses "Delete ", then "?" and
        // trailing space, giving "Base".
        String name = dialogTitle.replaceAll("(?i)^delete\\s+", "").replaceAll("\\?\\s*$", "").trim();
        newContainer(mc, d.size, d.title.replace("{name}", name));
        put(d.confirmSlot, d.confirmMaterial, d.confirmName, "Delete");
        put(d.cancelSlot, d.cancelMaterial, d.cancelName, "Cancel");
    }

    private static void scrapeIcons(class_437 dlg) {
        // Navigation and helper buttons are skipped; a label is kept only if it has a '[', has an
        // ICON marker or mentions "bed", and resolves to an item.
        allIcons.clear();
        for (class_4264 b : DialogUtil.buttons(dlg)) {
            String t = DialogUtil.text(b);
            String low = t.toLowerCase(Locale.ROOT);
            if (low.equals("search") || low.equals("default") || low.equals("back")
                    || low.contains("custom screen") || low.contains("learn more"))
                continue;
            if (!t.contains("[")) continue;
            // Labels mentioning "bed" are kept even without a block/item marker.
            boolean blockOrItem = ICON.matcher(t).find();
            boolean bed = stripMarker(t).toLowerCase(Locale.ROOT).contains("bed");
            if (!(blockOrItem || bed)) continue;
            if (resolvePickerIcon(t) == null) continue;
            allIcons.add(t);
        }
        applyFilter();
    }

    // Picker label -> item: first the label text as an item id, then the
    // marker's id; null when neither resolves.
    private static class_1792 resolvePickerIcon(String label) {
        // The stripped text becomes an id by lowering case and joining alphanumeric runs with '_';
        // "Oak Log [item/x]" tries "oak_log" first, then "x".
        String id = stripMarker(label).toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "_")
                .replaceAll("^_+|_+$", "");
        if (!id.isEmpty()) {
            class_1792 it = ShopRegistry.material(id);
            // A result equal to class_1802.field_8077 is treated as unresolved, so the next source
            // is tried.
            if (it != class_1802.field_8077) return it;
        }
        Matcher m = ICON.matcher(label);
        if (m.find()) {
            class_1792 it = ShopRegistry.material(m.group(1));
            if (it != class_1802.field_8077) return it;
        }
        return null;
    }

    private static void buildIconGui(class_310 mc) {
        Config.HomeMenuConfig.IconMenu ic = cfg().iconPicker;
        // Rows come from the configured size, clamped to 2..6; size 54 gives (54+8)/9=6 rows and
        // size 9 gives 2.
        int rows = Math.max(2, Math.min(6, (ic.size + 8) / 9));
        int cap = rows * 9;
        // Anchor the nav row by cap so a custom picker size keeps it on-screen.
        iconPrevSlot = cap - 9;
        iconSearchSlot = cap - 7;
        iconBackSlot = cap - 5;
        iconDefaultSlot = cap - 3;
        iconNextSlot = cap - 1;
        // Icons get every row above the nav row, so at two rows a page holds 9.
        iconPerPage = cap - 9;

        container = new class_1277(cap);
        listSlots.clear();
        menuSlots.clear();
        gui = new HomeGuiScreen(title(ic.title), container, rows, new HashMap<>());
        initGui(mc);
        refreshIconPage();
    }

    private static void refreshIconPage() {
        // Only called once a container exists; every slot is reset to class_1799.field_8037 so
        // icons from the previous page do not remain.
        if (container == null) return;
        Config.HomeMenuConfig.IconMenu ic = cfg().iconPicker;
        int cap = container.method_5439();
        for (int i = 0; i < cap; i++) container.method_5447(i, class_1799.field_8037);
        iconSlots.clear();

        // Icons take the slots above the nav row, 0..44 at six rows. Page p then shows
        // icons[p*45 .. p*45+44].
        int start = iconPage * iconPerPage;
        for (int i = 0; i < iconPerPage && start + i < icons.size(); i++) {
            String label = icons.get(start + i);
            class_1792 mat = resolvePickerIcon(label);
            // A label that no longer resolves shows class_1802.field_8407 instead.
            class_1799 s = new class_1799(mat != null ? mat : class_1802.field_8407);
            s.method_57379(class_9334.field_49631, itemText("&b" + stripMarker(label)));
            container.method_5447(i, s);
            iconSlots.put(i, label);
        }

        // Prev and Next are placed under the same conditions handleSlot checks before moving.
        if (iconPage > 0) simple(iconPrevSlot, ic.prevMaterial, ic.prevName);
        if ((iconPage + 1) * iconPerPage < icons.size()) simple(iconNextSlot, ic.nextMaterial, ic.nextName);
        // An active filter is appended to the search name, for example "&7(oak)".
        String searchName = ic.searchName + (iconFilter == null || iconFilter.isEmpty() ? "" : " &7(" + iconFilter + ")");
        simple(iconSearchSlot, ic.searchMaterial, searchName);
        simple(iconDefaultSlot, ic.defaultMaterial, ic.defaultName);
        simple(iconBackSlot, ic.backMaterial, ic.backName);
    }

    private static void simple(int slot, String material, String name) {
        // Like put but binds no menu label; a slot outside the container is skipped.
        if (container == null || slot < 0 || slot >= container.method_5439()) return;
        class_1799 s = new class_1799(ShopRegistry.material(material));
        s.method_57379(class_9334.field_49631, itemText(name));
        container.method_5447(slot, s);
    }

    private static void newContainer(class_310 mc, int size, String t) {
        // Rows are rounded up from size and clamped to 1..6; size 27 gives 3 rows and size 0 gives
        // 1.
        int rows = Math.max(1, Math.min(6, (size + 8) / 9));
        container = new class_1277(rows * 9);
        listSlots.clear();
        menuSlots.clear();
        gui = new HomeGuiScreen(title(t), container, rows, new HashMap<>());
        initGui(mc);
    }

    // serverLabel is the dialog button pressed when this slot is clicked.
    private static void put(int slot, String material, String name, String serverLabel) {
        // A configured slot outside the container is skipped and gets no menu binding.
        if (container == null || slot < 0 || slot >= container.method_5439()) return;
        class_1799 s = new class_1799(ShopRegistry.material(material));
        s.method_57379(class_9334.field_49631, itemText(name));
        container.method_5447(slot, s);
        menuSlots.put(slot, serverLabel);
    }

    private static class_1799 item(String forcedMaterial, String name, List<String> lore, Home h) {
        // The forced material wins; without it the icon comes from the home label's marker.
        class_1792 mat = forcedMaterial != null ? ShopRegistry.material(forcedMaterial) : iconByMarker(h.label);
        class_1799 s = new class_1799(mat);
        s.method_57379(class_9334.field_49631,
                itemText((name == null ? "{name}" : name).replace("{name}", h == null ? "" : h.name)));
        setLore(s, lore);
        // The glow flag is set from config on every home item.
        if (cfg().enchantGlow) s.method_57379(class_9334.field_49641, Boolean.TRUE);
        return s;
    }

    private static class_1792 iconByMarker(String label) {
        // Without customIcons, or when the marker does not resolve, every home uses homeMaterial.
        Config.HomeMenuConfig c = cfg();
        // Use the home's marker item when custom icons are enabled.
        if (c.customIcons) {
            Matcher m = ICON.matcher(label);
            if (m.find()) {
                class_1792 it = ShopRegistry.material(m.group(1));
                if (it != class_1802.field_8077) return it;
            }
        }
        return ShopRegistry.material(c.homeMaterial);
    }

    // Lays out the GUI at the current window size.
    private static void initGui(class_310 mc) {
        // Lays out the GUI at the window's current size; a failure is logged and the GUI is still
        // returned to its caller.
        try {
            gui.method_25423(mc.method_22683().method_4486(), mc.method_22683().method_4502());
        } catch (Throwable t) {
            GarmeLin.LOGGER.warn("[HOME] gui init failed: {}", t.toString());
        }
    }

    private static void setLore(class_1799 s, List<String> lore) {
        // Null or empty lore adds no lore component.
        if (lore == null || lore.isEmpty()) return;
        List<class_2561> out = new ArrayList<>(lore.size());
        for (String line : lore) out.add(itemText(line));
        s.method_57379(class_9334.field_49632, new class_9290(out));
    }

    // ---- text helpers ----

    private static String stripMarker(String t) {
        // Null becomes "", so callers can pass any label.
        return MARKER.matcher(t == null ? "" : t).replaceAll("").trim();
    }

    private static String nameOf(String t) {
        return stripMarker(t).replace('§', '&');
    }

    private static Config.HomeMenuConfig cfg() {
        // Null while CONFIG is unset; matches and isMainTitle test for that.
        return GarmeLin.CONFIG == null ? null : GarmeLin.CONFIG.homes;
    }

    private static class_2561 itemText(String raw) {
        // Placeholders are resolved before parsing, and the parsed text is appended under an empty
        // root text whose style sets method_10978(false).
        String s = Placeholders.resolve(raw == null ? "" : raw);
        return class_2561.method_43473()
                .method_10862(class_2583.field_24360.method_10978(false))
                .method_10852(TextParser.parse(s));
    }

    private static class_2561 title(String raw) {
        // Same resolve-then-parse order as itemText, without the wrapping root.
        return TextParser.parse(Placeholders.resolve(raw == null ? "" : raw));
    }
}
