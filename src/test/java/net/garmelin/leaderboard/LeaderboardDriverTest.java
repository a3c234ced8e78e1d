/*
 * Drives scripted server leaderboard dialogs through FakeDialog and checks that
 * LeaderboardGuiScreen shows them as chest pages. main(), type() and fullList() build the three
 * dialog levels. link() makes each navigation button record its label in pressed and open the next
 * dialog on a later tick. Each test opens the main dialog, clicks chest slots through Play, and
 * waits with tickUntil while the driver walks the dialogs. Afterwards pressed holds the exact
 * button sequence the driver chose.
 */
package net.garmelin.leaderboard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import net.garmelin.Play;
import net.garmelin.dialog.FakeDialog;
import net.minecraft.class_437;
import net.minecraft.class_465;
import net.minecraft.class_9290;
import net.minecraft.class_9334;

/** The server's Leaderboards dialog replaced by a chest of types and pages of heads (job 12). */
class LeaderboardDriverTest {
    /**
     * Labels of navigation buttons in the order they were pressed. Only link() buttons add to it,
     * so row buttons never appear here.
     */
    private final List<String> pressed = new ArrayList<>();
    private List<String> rows;

    @BeforeEach
    void start() {
        Play.fresh();
        // The rows vary the 'label - value' shape: a plain value, a '[skin]' prefix with padded
        // separators and a value that itself contains ' - ', and a row with no value. Rows 4 to 40
        // bring the list to 40, so it spans a first page of 36 heads and a second page of 4.
        rows = new ArrayList<>(List.of("#1 Steve - 2.5M", "#2 [skin] Alex  -  1,000 - 2", "#3 Bob"));
        for (int i = 4; i <= 40; i++) rows.add("#" + i + " P" + i + " - " + i);
    }

    @AfterEach
    void end() { FakeDialog.closeAll(); }

    /** A button that the server answers with the dialog `next`. */
    private void link(FakeDialog d, String label, java.util.function.Supplier<FakeDialog> next) {
        // The next dialog is opened through FakeDialog.later rather than inside the press, so the
        // driver sees it arrive after the click has returned.
        d.button(label, () -> { pressed.add(label); FakeDialog.later(() -> FakeDialog.open(next.get())); });
    }

    private FakeDialog main() {
        FakeDialog d = new FakeDialog("Leaderboards");
        link(d, "Money", () -> type("Money", true));
        link(d, "Deaths", () -> type("Deaths", true));
        link(d, "/Sell", () -> type("/Sell", false));
        return d;
    }

    /** A type's dialog: its top rows, and (when offered) the full view. */
    private FakeDialog type(String name, boolean full) {
        FakeDialog d = new FakeDialog(name + " Leaderboard");
        // Money and Deaths offer a full view. /Sell does not, so its rows sit directly on the type
        // dialog and the driver must read them there.
        if (full) link(d, "View Full Leaderboard", () -> fullList(name));
        else for (String r : rows) d.button(r, () -> {});
        link(d, "Back", this::main);
        return d;
    }

    private FakeDialog fullList(String name) {
        FakeDialog d = new FakeDialog(name);
        for (String r : rows) d.button(r, () -> {});
        // Back from the full list returns to the type dialog, not the main one. This is why the
        // third test counts two Back presses.
        link(d, "Back", () -> type(name, true));
        return d;
    }

    private static String lore(int slot) {
        // Reads the first entry of the list stored under class_9334.field_49632 on the item in the
        // given slot. The cast fails if the current screen is not a class_465.
        class_9290 l = ((class_465<?>) Play.screen()).method_17577().method_7611(slot).method_7677()
                .method_58694(class_9334.field_49632);
        return l.comp_2400().get(0).getString();
    }

    private static boolean showing(String title) {
        // True once the driver's chest is open and titled exactly title. A type's chest carries
        // the type name, for example 'Money', which is how the tests wait for a page to load.
        return Play.screen() instanceof LeaderboardGuiScreen && Play.screen().method_25440().getString().equals(title);
    }

    @Test
    void aTypeLoadsItsFullListAndAHeadRunsStats() {
        FakeDialog.open(main());
        assertInstanceOf(LeaderboardGuiScreen.class, Play.screen());
        // Slot 10 mirrors the Money button, the first type on the main dialog, as the pressed list
        // confirms.
        Play.clickSlot(10);
        assertTrue(FakeDialog.tickUntil(() -> showing("Money"), 3000));
        assertEquals(List.of("Money", "View Full Leaderboard"), pressed);
        assertEquals("Steve", Play.slotName(0));
        // '#1 Steve - 2.5M' is split into the head's name 'Steve' and the lore 'Money: 2.5M (#1)'.
        assertEquals("Money: 2.5M (#1)", lore(0));
        var head = ((class_465<?>) Play.screen()).method_17577().method_7611(0).method_7677();
        assertEquals("player_head", head.method_7909().toString());
        assertEquals("Steve", head.method_58694(class_9334.field_49617).name());

        FakeDialog list = FakeDialog.last;
        // A click on a head closes the chest and the list dialog and ends the driver session. The
        // stats command for that player is sent afterwards.
        Play.clickSlot(0);
        assertNull(Play.screen());
        assertTrue(list.closed);
        assertFalse(LeaderboardDriver.isActive());
        assertTrue(FakeDialog.tickUntil(() -> Play.sentCommands().contains("stats Steve"), 1000));
    }

    @Test
    void rowsAreScrapedIntoPagesWithPrevNextAndBack() {
        FakeDialog.open(main());
        class_437 mainGui = Play.screen();
        Play.clickSlot(10);
        assertTrue(FakeDialog.tickUntil(() -> showing("Money"), 3000));
        assertEquals("Alex", Play.slotName(1));
        // Everything after the first ' - ' is kept whole, so '1,000 - 2' stays one value, and
        // '[skin]' is dropped from the name. Bob's row has no value, so the lore has nothing
        // between 'Money: ' and the rank.
        assertEquals("Money: 1,000 - 2 (#2)", lore(1));
        assertEquals("Bob", Play.slotName(2));
        assertEquals("Money:  (#3)", lore(2));
        assertEquals("P36", Play.slotName(35));
        // On the first page the previous slot 36 is empty. Slot 44 is next and slot 40 is back.
        assertTrue(((class_465<?>) Play.screen()).method_17577().method_7611(36).method_7677().method_7960(), "no prev on page 1");

        Play.clickSlot(44);
        assertEquals("P37", Play.slotName(0));
        assertEquals("P40", Play.slotName(3));
        // Page two holds only P37 to P40 in slots 0 to 3, so slot 4 is empty.
        assertTrue(((class_465<?>) Play.screen()).method_17577().method_7611(4).method_7677().method_7960());
        assertTrue(((class_465<?>) Play.screen()).method_17577().method_7611(44).method_7677().method_7960(), "no next on the last page");
        Play.clickSlot(36);
        assertEquals("Steve", Play.slotName(0));
        Play.clickSlot(40);
        // Back from the first page returns to the very screen object that mirrored the main
        // dialog, not a new one.
        assertSame(mainGui, Play.screen());
    }

    @Test
    void navigationStepsBackToTheTypeAndScrapesADialogWithoutAFullView() {
        FakeDialog.open(main());
        Play.clickSlot(10);
        assertTrue(FakeDialog.tickUntil(() -> showing("Money"), 3000));
        Play.clickSlot(40);
        pressed.clear();
        // Slot 16 on the main chest is /Sell, the type without a full view.
        Play.clickSlot(16);
        assertTrue(FakeDialog.tickUntil(() -> showing("Money Made"), 4000));
        // Starting from the full list, the driver presses Back twice (to the Money type, then to
        // the main dialog) before choosing /Sell. The chest then shows /Sell's rows under the
        // title 'Money Made'.
        assertEquals(List.of("Back", "Back", "/Sell"), pressed);
        assertEquals("Steve", Play.slotName(0));
    }
}
