/*
 * Drives the mod's config screens as a player would, through Desk: open the hub from the Mod Menu
 * entrypoint, press buttons and fill text boxes found by their row labels, then go back with
 * escape. Each edit is checked twice, on the live GarmeLin.CONFIG object and on a fresh parse of
 * the config file. Desk restores the file, profiles and live config after every test.
 * Parameterized sources list per-section edits, nested list editors, sub-menu ids, number fields
 * and a cycle button; the line and map editors have their own tests.
 */
package net.garmelin.config.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.params.provider.Arguments.arguments;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;

import net.garmelin.Config;
import net.garmelin.GarmeLin;
import net.garmelin.Play;
import net.garmelin.config.Desk;
import net.garmelin.config.Profiles;
import net.minecraft.class_2561;
import net.minecraft.class_339;
import net.minecraft.class_342;
import net.minecraft.class_437;

/** Job 16: the config screens from Mod Menu. */
@ExtendWith(Desk.class)
class ConfigScreensTest {
    /**
     * The config in use now; the editors are expected to change this object in place.
     */
    private static Config live() { return GarmeLin.CONFIG; }

    /**
     * Reads the file anew on each call, so it shows what was saved at that moment, apart from the
     * live object.
     */
    private static Config saved() throws Exception { return Config.parse(Files.readString(Config.file())); }

    @Test
    void modMenuOpensTheHubWhoseEditsAreSavedToTheFileAndTheActiveProfile() throws Exception {
        // With an active profile named, the hub's saves also go to Profiles.file("Desk"), which is
        // checked at the end.
        live().activeProfile = "Desk";
        // A plain screen serves as the parent, so leaving the hub can be shown to return to it.
        class_437 parent = new class_437(class_2561.method_43470("Mods")) {};
        class_437 hub = Desk.modMenu(parent);
        assertInstanceOf(ConfigHubScreen.class, hub);
        // The shop toggle starts ON, so one press turns it off.
        Desk.press("Shop menu", "ON");
        assertFalse(live().shopEnabled);
        Desk.press("Scoreboard", "Open");
        Desk.fill("Title", "&cDesk");
        assertEquals("&cDesk", live().scoreboard.title);
        // Escape from the section editor returns to the same hub instance, not a new one.
        Play.esc();
        assertSame(hub, Play.screen());

        // The rows scroll by 22 px a notch, and stop with the last row in view.
        List<class_339> rows = Desk.widgets(hub);
        class_339 first = rows.get(0), last = rows.get(rows.size() - 1);
        // Scrolling up by far more notches than there are rows pins the first row at its top
        // position; one notch down then moves it 22 px up.
        int top = scroll(hub, 1000, first);
        assertEquals(top - 22, scroll(hub, -1, first));
        // After scrolling far down, one more notch leaves the last row where it was, so scrolling
        // stops at the end with that row above the footer.
        int end = scroll(hub, -1000, last);
        assertTrue(end + last.method_25364() <= hub.field_22790 - EditorScreen.FOOTER_H);
        assertEquals(end, scroll(hub, -1, last));

        // The second escape leaves the hub for the parent, and by then both the file and the Desk
        // profile hold both edits.
        Play.esc();
        assertSame(parent, Play.screen());
        for (Config c : List.of(saved(), Config.loadFrom(Profiles.file("Desk")))) {
            assertFalse(c.shopEnabled);
            assertEquals("&cDesk", c.scoreboard.title);
        }
    }

    /**
     * Positive notches scroll up and negative ones down; the widget's y is read after one frame is
     * drawn.
     */
    private static int scroll(class_437 s, int notches, class_339 w) {
        s.method_25401(0, 0, 0, notches);
        Play.frame();
        return w.method_46427();
    }

    /**
     * A null button means the row is a text box, and want is typed into it as text.
     */
    private static Arguments section(String section, String row, String button, Function<Config, Object> get, Object want) {
        return arguments(section, row, button, get, want);
    }

    /**
     * Each entry edits one row of one section editor; each toggle's button text names its starting
     * state, so a single press gives want.
     */
    static Stream<Arguments> sections() {
        return Stream.of(
                section("General & features", "Shop combat lock", "ON", c -> c.shopCombatLock, false),
                section("Chat formatting", "/msg sent", null, c -> c.chat.dmOutgoing, "desk"),
                section("Death messages", "Prefix", null, c -> c.death.prefix, "desk"),
                section("Tab list", "Custom tab list", "ON", c -> c.customTabList, false),
                section("Scoreboard", "Hide lines w/ missing data", "ON", c -> c.scoreboard.hideLinesWithMissingData, false),
                section("Player count", "Jitter percent", null, c -> c.playerCount.jitterPercent, "2.5"),
                section("Shop menu & items", "Shard-shop timeout (ms)", null, c -> c.shop.shardArmTimeoutMs, "4000"),
                section("Auction auto-buy", "Rebuy on 'already bought'", "ON", c -> c.ah.rebuyAlreadyBought, false),
                section("Settings menu", "Filler name", null, c -> c.settingsMenu.filler.name, "desk"),
                section("Leaderboards menu", "Loading text", null, c -> c.leaderboards.typeMenu.loading, "desk"),
                section("Homes menu", "Delete slot", null, c -> c.homes.options.deleteSlot, "7"),
                section("Developer logging", "Log packets", "OFF", c -> c.logPackets, true));
    }

    @ParameterizedTest
    @MethodSource("sections")
    void everySectionEditorChangesTheLiveConfigAndSavesIt(String section, String row, String button, Function<Config, Object> get, Object want)
            throws Exception {
        Desk.modMenu(null);
        Desk.press(section, "Open");
        // Toggle rows are pressed once on their current label; text rows get the string form of
        // want.
        if (button != null) Desk.press(row, button);
        else Desk.fill(row, want.toString());
        Play.esc();
        assertInstanceOf(ConfigHubScreen.class, Play.screen());
        // Compared as strings so numbers and text share one check; for example 2.5 typed into the
        // jitter box reads back as 2.5.
        assertEquals(want.toString(), get.apply(live()).toString());
        assertEquals(want.toString(), get.apply(saved()).toString());
    }

    private static <T> T last(List<T> l) { return l.get(l.size() - 1); }

    private static <T> Arguments nest(String section, List<String> adds, String field, Function<Config, List<T>> list,
            Function<T, String> get, String rowLabel) {
        return arguments(section, adds, field, list, get, rowLabel);
    }

    /**
     * Each entry gives the add buttons to press in order, the field to fill on the new row, how to
     * reach the list from a Config, the field's getter, and the label of the new row that carries
     * its delete button.
     */
    static Stream<Arguments> nested() {
        return Stream.of(
                nest("Shop menu & items", List.of("+ Add category"), "Opens menu id", c -> c.shopMenu.categories, o -> o.openMenu, "New Category"),
                nest("Shop menu & items", List.of("+ Add sub-menu", "+ Add item"), "/ah search override",
                        c -> last(c.shopMenu.menus).items, o -> o.search, "New Item"),
                nest("Settings menu", List.of("+ Add toggle"), "Match (button label)", c -> c.settingsMenu.items, o -> o.match, "New Toggle"),
                nest("Settings menu", List.of("+ Add sub-page", "+ Add toggle"), "Category (dialog page)",
                        c -> last(c.settingsMenu.sections).items, o -> o.category, "New Toggle"),
                nest("Leaderboards menu", List.of("+ Add button"), "Type id", c -> c.leaderboards.buttons, o -> o.type,
                        "\u0274\u1d07\u1d21 \u029f\u1d07\u1d00\u1d05\u1d07\u0280\u0299\u1d0f\u1d00\u0280\u1d05"));
    }

    @ParameterizedTest
    @MethodSource("nested")
    <T> void nestedEditorsAddARowEditItAndDeleteIt(String section, List<String> adds, String field, Function<Config, List<T>> list,
            Function<T, String> get, String rowLabel) throws Exception {
        Desk.modMenu(null);
        Desk.press(section, "Open");
        // Add buttons have no row label, so they are found by their text alone; where an item is
        // added after a sub-menu, the list getter reads the last sub-menu.
        for (String add : adds) Desk.click(Desk.row(null, add));
        Desk.fill(field, "desk-value");
        Play.esc();
        // After escape the new entry is the last in the list and holds the typed value both live
        // and in the saved file.
        T added = last(list.apply(live()));
        assertEquals("desk-value", get.apply(added));
        assertEquals("desk-value", get.apply(last(list.apply(saved()))));
        // After the new row is deleted, the entry is gone from the live list and its value appears
        // nowhere in the saved text.
        Desk.press(rowLabel, "\u2715");
        assertFalse(list.apply(live()).contains(added));
        assertFalse(Files.readString(Config.file()).contains("desk-value"));
    }

    static Stream<Arguments> subMenus() {
        // Each function maps a Config to the ids of its sub-menus or sub-pages, in list order.
        Function<Config, List<String>> menus = c -> c.shopMenu.menus.stream().map(m -> m.id).toList();
        Function<Config, List<String>> pages = c -> c.settingsMenu.sections.stream().map(s -> s.id).toList();
        return Stream.of(arguments("Shop menu & items", "+ Add sub-menu", "\u0274\u1d07\u1d21 \u1d0d\u1d07\u0274\u1d1c", menus),
                arguments("Settings menu", "+ Add sub-page", "s\u1d07\u1d04\u1d1b\u026a\u1d0f\u0274", pages));
    }

    @ParameterizedTest
    @MethodSource("subMenus")
    void aNewSubMenuTakesAnIdThatNoOtherHasAfterAnEarlierOneIsDeleted(String section, String add, String title,
            Function<Config, List<String>> ids) {
        Desk.modMenu(null);
        Desk.press(section, "Open");
        // Two additions, each followed by an escape before the next.
        for (int i = 0; i < 2; i++) { Desk.click(Desk.row(null, add)); Play.esc(); }
        List<String> before = ids.apply(live());
        // Deletes the second-to-last id, the first of the two just added, using its row label
        // built from the title and the id.
        Desk.press(title + " (id: " + before.get(before.size() - 2) + ")", "\u2715");
        Desk.click(Desk.row(null, add));
        List<String> after = ids.apply(live());
        // A distinct count equal to the list size means no two sub-menus share an id after the add
        // that follows the delete.
        assertEquals(after.size(), after.stream().distinct().count(), after.toString());
    }

    /**
     * Each entry gives the typed text, an optional + or - pressed afterwards, the stored number
     * expected and the text the box then shows. 9999 is clamped to 512 while the box keeps 9999.
     * In 7x the x does not parse, so the value stays at 7. 64 plus one step gives 65 and 0.2 minus
     * one step gives 0.15, while at the bounds 512 and 0.01 a step changes nothing.
     */
    static Stream<Arguments> numbers() {
        Function<Config, Number> queued = c -> c.ah.maxQueuedBuys, smoothing = c -> c.playerCount.smoothing;
        return Stream.of(
                arguments("Auction auto-buy", "Max queued buys", "9999", null, queued, 512, "9999"),
                arguments("Auction auto-buy", "Max queued buys", "0", null, queued, 1, "0"),
                arguments("Auction auto-buy", "Max queued buys", "7x", null, queued, 7, "7x"),
                arguments("Auction auto-buy", "Max queued buys", "64", "+", queued, 65, "65"),
                arguments("Auction auto-buy", "Max queued buys", "512", "+", queued, 512, "512"),
                arguments("Player count", "Smoothing", "5", null, smoothing, 1.0, "5"),
                arguments("Player count", "Smoothing", "0", null, smoothing, 0.01, "0"),
                arguments("Player count", "Smoothing", "0.5x", null, smoothing, 0.5, "0.5x"),
                arguments("Player count", "Smoothing", "0.2", "-", smoothing, 0.15, "0.15"),
                arguments("Player count", "Smoothing", "0.01", "-", smoothing, 0.01, "0.01"));
    }

    @ParameterizedTest
    @MethodSource("numbers")
    void numberFieldsClampIgnoreWhatDoesNotParseAndStepWithinTheBounds(String section, String row, String typed, String step,
            Function<Config, Number> get, Number want, String shown) {
        Desk.modMenu(null);
        Desk.press(section, "Open");
        Desk.fill(row, typed);
        if (step != null) Desk.press(row, step);
        // The 1e-9 tolerance absorbs floating error from steps such as 0.2 down to 0.15.
        assertEquals(want.doubleValue(), get.apply(live()).doubleValue(), 1e-9);
        // The box is found again by its label and shows the typed text unless a step rewrote it.
        assertEquals(shown, ((class_342) Desk.row(row, null)).method_1882());
    }

    /**
     * Stored values paired with the value one press gives: KEEP_PRESENT goes to TITLE_ONLY,
     * HIDE_ALL wraps to KEEP_PRESENT, hide_all and weird also go to KEEP_PRESENT, and null goes to
     * TITLE_ONLY.
     */
    static Stream<Arguments> cycles() {
        return Stream.of(arguments("KEEP_PRESENT", "TITLE_ONLY"), arguments("HIDE_ALL", "KEEP_PRESENT"),
                arguments("hide_all", "KEEP_PRESENT"), arguments("weird", "KEEP_PRESENT"), arguments(null, "TITLE_ONLY"));
    }

    @ParameterizedTest
    @MethodSource("cycles")
    void theCycleButtonStepsThroughItsOptionsAndWraps(String stored, String next) {
        live().scoreboard.emptyBehavior = stored;
        Desk.modMenu(null);
        Desk.press("Scoreboard", "Open");
        // A null value is shown as KEEP_PRESENT; any other stored string is sought as the button's
        // text exactly as stored.
        Desk.press("When server sends nothing", stored == null ? "KEEP_PRESENT" : stored);
        assertEquals(next, live().scoreboard.emptyBehavior);
        // The button's text follows the new value.
        assertEquals(next, Desk.row("When server sends nothing", next).method_25369().getString());
    }

    @Test
    void theLineEditorAddsTypesMovesAndDeletesLines() throws Exception {
        // A copy of the header lines, changed alongside the edits to predict the final list.
        List<String> want = new ArrayList<>(live().tab.header);
        int n = want.size();
        Desk.modMenu(null);
        Desk.press("Tab list", "Open");
        // The button text carries the line count in parentheses.
        Desk.press("Header lines", "Edit (" + n + ")");
        Desk.click(Desk.row(null, "+ Add line"));
        Desk.fill("#" + (n + 1), "desk line");
        // With n lines the new one is #n+1, and one move up puts it at index n-1; #1 then moved up
        // stays in place, and deleting #1 drops the first line, as the two changes to want below
        // mirror.
        Desk.press("#" + (n + 1), "\u2191");
        Desk.press("#1", "\u2191");
        Desk.press("#1", "\u2715");
        Play.key(257); // Enter reaches no button that the delete's rebuild dropped
        want.add(n - 1, "desk line");
        want.remove(0);
        assertEquals(want, live().tab.header);
        Play.esc();
        // Finding the Edit row again with the original count shows the label tracks the final
        // size, one line added and one removed.
        Desk.row("Header lines", "Edit (" + n + ")");
        assertEquals(want, saved().tab.header);
    }

    @Test
    void theMapEditorWritesItsRowsBackDroppingBlankKeysWithTheLaterOfTwoKeysWinning() throws Exception {
        // map is the live map itself, so the editor's writes show up in it as they happen; before
        // is an ordered copy used for the expected value.
        Map<String, String> map = live().chat.symbolColors, before = new LinkedHashMap<>(map);
        // The first existing key, used later to show that a repeated key overwrites it.
        String key = before.keySet().iterator().next();
        int n = map.size();
        Desk.modMenu(null);
        Desk.press("Chat formatting", "Open");
        Desk.press("Symbol colours", "Edit (" + n + ")");
        Desk.click(Desk.row(null, "+ Add entry"));
        // Rows are found by the names of their key and val text boxes; skipping n passes over the
        // n existing entries to reach the new one.
        Desk.fill(Desk.row(null, "key", n), "Z");
        Desk.fill(Desk.row(null, "val", n), "#FF0000");
        Desk.click(Desk.row(null, "+ Add entry"));
        Desk.fill(Desk.row(null, "val", n + 1), "#123456");
        // Key Z with its value grows the map by one; the second new row has only a value and a
        // blank key, so it is not written.
        assertEquals(n + 1, map.size());
        assertFalse(map.containsValue("#123456"));
        // Giving the second row an existing key makes the later row win for that key, so the size
        // stays the same and the old value is replaced.
        Desk.fill(Desk.row(null, "key", n + 1), key);
        assertEquals("#123456", map.get(key));
        // Deleting that later row brings back the earlier row's value for the key, leaving only Z
        // added.
        Desk.click(Desk.row(null, "\u2715", n + 1));
        before.put("Z", "#FF0000");
        assertEquals(before, map);
        Play.esc();
        assertEquals(before, saved().chat.symbolColors);
        // Escape from the map editor goes back to the chat section's screen, a ChatScreen.
        assertTrue(Play.screen() instanceof ChatScreen);
    }
}
