/*
 * Simulates the server's Homes dialogs with FakeDialog and checks that the mod shows chest menus
 * in their place and presses the right server buttons. The homes map is the server's state. grid,
 * options, picker, rename and confirm build its dialogs, and link makes each button record its
 * label, change homes, and open the next dialog one tick later. Tests click chest slots and tick
 * until the menu's title or contents match.
 */
package net.garmelin.home;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import net.garmelin.GarmeLin;
import net.garmelin.Play;
import net.garmelin.dialog.FakeDialog;
import net.minecraft.class_1263;
import net.minecraft.class_465;

/** The server's Homes dialogs replaced by chest menus (job 13). */
class HomeDriverTest {
    /** The server's homes: name -> icon marker ("" for none). */
    private final Map<String, String> homes = new LinkedHashMap<>();
    /**
     * Picker button labels: 48 gems and then two beds, fifty in all, which is enough to need a
     * second page.
     */
    private final List<String> icons = new ArrayList<>();
    /**
     * Server buttons pressed, in order.
     */
    private final List<String> pressed = new ArrayList<>();
    /**
     * Title the mod gives the home grid. Tests wait for it after a return to the grid.
     */
    private static final String HOMES = "\u029c\u1d0f\u1d0d\u1d07\u0455";

    @BeforeEach
    void start() {
        Play.fresh();
        homes.put("Base", "[block/oak_log] ");
        homes.put("Farm", "");
        for (int i = 1; i <= 48; i++) icons.add("[item/diamond] Gem " + i);
        icons.add("[item/red_bed] Red Bed");
        icons.add("[block/white_bed] White Bed");
    }

    @AfterEach
    void end() { FakeDialog.closeAll(); }

    /**
     * next is null for a button that ends the chain, as Teleport does.
     */
    private void link(FakeDialog d, String label, Runnable serverSide, Supplier<FakeDialog> next) {
        d.button(label, () -> {
            pressed.add(label);
            serverSide.run();
            if (next != null) FakeDialog.later(() -> FakeDialog.open(next.get()));
        });
    }

    private FakeDialog grid() {
        FakeDialog d = new FakeDialog("Homes");
        // A home's button label is its icon marker followed by its name, e.g. '[block/oak_log]
        // Base'. Farm's marker is empty, so its label is just Farm.
        homes.forEach((name, icon) -> link(d, icon + name, () -> {}, () -> options(name)));
        // The new home is named one more than the current count, so two homes give Home 3.
        link(d, "New Home", () -> homes.put("Home " + (homes.size() + 1), ""), this::grid);
        return d;
    }

    private FakeDialog options(String name) {
        FakeDialog d = new FakeDialog(name);
        link(d, "Teleport", () -> {}, null);
        link(d, "Change Icon", () -> {}, () -> picker(name));
        link(d, "Rename", () -> {}, () -> rename(name));
        link(d, "Delete", () -> {}, () -> confirm(name));
        link(d, "Back", () -> {}, this::grid);
        return d;
    }

    private FakeDialog picker(String name) {
        FakeDialog d = new FakeDialog("Choose Icon");
        // Picking stores the marker: everything through the closing bracket plus the space after
        // it, e.g. '[item/red_bed] ' from '[item/red_bed] Red Bed'.
        for (String icon : icons) link(d, icon, () -> homes.put(name, icon.substring(0, icon.indexOf(']') + 2)), () -> options(name));
        link(d, "Search", () -> {}, null);
        link(d, "Default", () -> homes.put(name, ""), () -> options(name));
        link(d, "Back", () -> {}, () -> options(name));
        return d;
    }

    private FakeDialog rename(String name) {
        FakeDialog d = new FakeDialog("Rename").box(name);
        // Reads the box at press time, so the typed name replaces the old key and the icon carries
        // over. The entry moves to the end of the insertion-ordered map.
        link(d, "Save", () -> {
            String icon = homes.remove(name);
            homes.put(d.boxText(), icon);
        }, this::grid);
        link(d, "Cancel", () -> {}, () -> options(name));
        return d;
    }

    private FakeDialog confirm(String name) {
        FakeDialog d = new FakeDialog("Delete " + name + "?");
        link(d, "Delete", () -> homes.remove(name), this::grid);
        link(d, "Cancel", () -> {}, () -> options(name));
        return d;
    }

    private static class_1263 page() {
        // The slots share one inventory, so slot 0's inventory stands for the whole page.
        return ((class_465<?>) Play.screen()).method_17577().method_7611(0).inventory;
    }

    private static boolean titled(String title) {
        return Play.screen() instanceof HomeGuiScreen && Play.screen().method_25440().getString().equals(title);
    }

    private static String name(int slot) {
        return page().method_5438(slot).method_7964().getString();
    }

    private static List<Integer> filled() {
        List<Integer> out = new ArrayList<>();
        for (int i = 0; i < page().method_5439(); i++) if (!page().method_5438(i).method_7960()) out.add(i);
        return out;
    }

    @Test
    void theGridReplacesHomesAndALeftClickTeleports() {
        FakeDialog.open(grid());
        assertInstanceOf(HomeGuiScreen.class, Play.screen());
        // Two homes plus New Home fill slots 12 to 14 of a three-row chest, centred in the middle
        // row.
        assertEquals(List.of(12, 13, 14), filled());
        assertEquals(List.of("Base", "Farm"), List.of(name(12), name(13)));
        assertEquals("oak_log", page().method_5438(12).method_7909().toString());

        Play.clickSlot(12);
        // After a left click the menu closes, the server sees the home and then Teleport pressed,
        // the last server dialog is closed and HomeDriver is inactive.
        assertTrue(FakeDialog.tickUntil(() -> Play.screen() == null, 2000));
        assertEquals(List.of("[block/oak_log] Base", "Teleport"), pressed);
        assertTrue(FakeDialog.last.closed, "the server dialog is closed");
        assertFalse(HomeDriver.isActive());
    }

    @ParameterizedTest
    @CsvSource({"1, 27, 12, 13", "3, 27, 11, 14", "10, 36, 10, 23", "36, 54, 10, 52"})
    void homesAreCentredSevenARowInsideABorder(int n, int size, int first, int lastSlot) {
        homes.clear();
        for (int i = 1; i <= n; i++) homes.put("H" + i, "");
        FakeDialog d = grid();
        // These extra server buttons must not get slots.
        for (String skipped : List.of("Show More", "Locked", "Learn More")) d.button(skipped, () -> {});
        FakeDialog.open(d);
        List<Integer> slots = filled();
        assertEquals(size, page().method_5439());
        assertEquals(Math.min(n + 1, 35), slots.size());
        assertEquals(first, slots.get(0));
        assertEquals(lastSlot, slots.get(slots.size() - 1));
        if (n == 10) assertEquals(List.of(16, 20, 21, 22, 23), slots.subList(6, 11));
    }

    @Test
    void renameTypesTheNameFromTheTextBoxIntoTheServersRenameDialog() {
        FakeDialog.open(grid());
        // A click with button 1 opens the home's options instead of teleporting.
        Play.clickSlot(12, 1);
        assertTrue(FakeDialog.tickUntil(() -> titled("Base"), 2000));
        assertEquals(List.of(11, 12, 13, 14, 18), filled());
        Play.clickSlot(13);
        assertInstanceOf(TextInputScreen.class, Play.screen());
        // Four key presses, one per letter of Base, clear the box before typing.
        for (int i = 0; i < 4; i++) Play.key(259);
        Play.type("Mine");
        Play.press("Done");
        assertTrue(FakeDialog.tickUntil(() -> homes.containsKey("Mine"), 3000));
        assertEquals(List.of("[block/oak_log] Base", "Rename", "Save"), pressed);
        // Mine is now last in the map, so once the grid is rebuilt Farm sits at 12 and Mine at 13.
        assertTrue(FakeDialog.tickUntil(() -> titled(HOMES) && name(12).equals("Farm"), 2000));
        assertEquals("Mine", name(13));
    }

    @Test
    void newHomeAndDeleteWithConfirmRebuildTheGrid() {
        FakeDialog.open(grid());
        Play.clickSlot(14);
        assertTrue(FakeDialog.tickUntil(() -> filled().size() == 4, 2000));
        assertEquals(List.of("New Home"), pressed);
        assertEquals("Home 3", name(13));

        // With four buttons Base sits at 11, and slot 14 of its options opens the confirm menu.
        // The first pass presses Cancel at 15, which leads back to options, so the mod also
        // presses Back to reach the grid. The second pass presses Delete at 11.
        for (int confirm : new int[] {15, 11}) {
            Play.clickSlot(11, 1);
            assertTrue(FakeDialog.tickUntil(() -> titled("Base"), 2000));
            Play.clickSlot(14);
            assertTrue(FakeDialog.tickUntil(() -> titled("\u1d05\u1d07\u029f\u1d07\u1d1b\u1d07 Base?"), 2000));
            assertEquals(List.of(11, 15), filled());
            Play.clickSlot(confirm);
            if (confirm == 15) assertTrue(FakeDialog.tickUntil(() -> titled(HOMES) && filled().size() == 4, 3000), "cancel leads back to the grid");
        }
        assertTrue(FakeDialog.tickUntil(() -> !homes.containsKey("Base") && filled().size() == 3, 3000));
        assertEquals(List.of("New Home", "[block/oak_log] Base", "Delete", "Cancel", "Back", "[block/oak_log] Base", "Delete", "Delete"), pressed);
        assertEquals(List.of("Farm", "Home 3"), List.of(name(12), name(13)));
    }

    @Test
    void changeIconPagesSearchesAndPicks() {
        FakeDialog.open(grid());
        Play.clickSlot(13, 1);
        assertTrue(FakeDialog.tickUntil(() -> titled("Farm"), 2000));
        Play.clickSlot(12);
        assertTrue(FakeDialog.tickUntil(() -> titled("\u1d04\u029c\u1d0f\u1d0f\u0455\u1d07 \u026a\u1d04\u1d0f\u0274"), 2000));
        // Each page holds 45 icons. Slot 53 goes to the next page, 45 goes back and 47 opens the
        // search.
        assertEquals("Gem 1", name(0));
        assertEquals("Gem 45", name(44));
        Play.clickSlot(53);
        assertEquals(List.of("Gem 46", "Gem 47", "Gem 48", "Red Bed", "White Bed"),
                List.of(name(0), name(1), name(2), name(3), name(4)));
        assertTrue(page().method_5438(53).method_7960(), "no next page past the last icons");
        Play.clickSlot(45);
        assertEquals("Gem 1", name(0));

        Play.clickSlot(47);
        assertInstanceOf(TextInputScreen.class, Play.screen());
        // BED matches both bed labels, so search ignores case.
        Play.type("BED");
        Play.press("Done");
        assertEquals(List.of("Red Bed", "White Bed"), List.of(name(0), name(1)));
        assertTrue(page().method_5438(2).method_7960());
        Play.clickSlot(0);
        assertTrue(FakeDialog.tickUntil(() -> titled("Farm"), 2000));
        assertEquals("[item/red_bed] ", homes.get("Farm"));
    }

    @Test
    void aThreeRowPickerFillsOnlyTheRowsAboveItsNavRow() {
        // A 27-slot picker keeps its bottom row for navigation, so 18 icons fit and slot 26 goes
        // to the next page.
        GarmeLin.CONFIG.homes.iconPicker.size = 27;
        FakeDialog.open(picker("Farm"));
        assertEquals(List.of("Gem 18", "\u0274\u1d07x\u1d1b \u1d18\u1d00\u0262\u1d07"), List.of(name(17), name(26)));
        Play.clickSlot(26);
        assertEquals("Gem 19", name(0));
    }

    @Test
    void thePickerKeepsOnlyLabelsThatNameAnItem() {
        icons.clear();
        // Kept: Diamond, Red Bed as red_bed although its marker is an entity, and Shiny as
        // compass. Dropped: Plain Stone, Pig, Mystery and Learn More.
        icons.addAll(List.of("Plain Stone", "[item/diamond] Diamond", "[entity/pig] Pig", "[entity/x] Red Bed",
                "[item/no_such_item] Mystery", "[item/oak_log] Learn More", "[item/compass] Shiny"));
        FakeDialog.open(picker("Farm"));
        assertTrue(titled("\u1d04\u029c\u1d0f\u1d0f\u0455\u1d07 \u026a\u1d04\u1d0f\u0274"));
        assertEquals(List.of("Diamond", "Red Bed", "Shiny"), List.of(name(0), name(1), name(2)));
        assertEquals("red_bed", page().method_5438(1).method_7909().toString());
        assertEquals("compass", page().method_5438(2).method_7909().toString());
        assertTrue(page().method_5438(3).method_7960());
    }
}
