/*
 * Checks that SettingsGuiScreen mirrors a scripted Settings dialog and drives it through
 * FakeDialog. server holds each category's toggles in dialog order. show() builds the dialog for
 * one category: a button per category, then that category's toggles. Each press records its label
 * in pressed, flips the value if it is a toggle, and reopens the dialog on a later tick. The tests
 * click chest slots, wait with tickUntil for the driver's dialog presses, and read values from the
 * first lore line of each slot.
 */
package net.garmelin.settings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import net.garmelin.Play;
import net.garmelin.dialog.FakeDialog;
import net.minecraft.class_2561;
import net.minecraft.class_437;
import net.minecraft.class_465;
import net.minecraft.class_9290;
import net.minecraft.class_9334;

/** The server's Settings dialog replaced by the mirrored chest pages (job 11). */
class SettingsDriverTest {
    /** The server's settings: category -> (toggle label -> value), in the dialog's order. */
    private final Map<String, Map<String, String>> server = new LinkedHashMap<>();
    /**
     * Category and toggle labels share one list in press order, so Scoreboard, which is both a
     * category and a toggle, can appear twice.
     */
    private final List<String> pressed = new ArrayList<>();

    @BeforeEach
    void start() {
        Play.fresh();
        // Map.of has no defined order, so each category starts with one entry and further toggles
        // are added with put to keep the order fixed.
        server.put("Chat", new LinkedHashMap<>(Map.of("Public Chat", "On")));
        server.get("Chat").put("Private Messages", "Off");
        server.put("Notifications", new LinkedHashMap<>(Map.of("Pay Alerts", "On")));
        server.put("Scoreboard", new LinkedHashMap<>(Map.of("Scoreboard", "On")));
        server.get("Scoreboard").put("Show Money", "Off");
    }

    @AfterEach
    void end() {
        // Escape, when a screen is open, ends whatever session the test left running.
        if (Play.screen() != null) Play.esc();
        // Late dialogs are ignored for a moment after a close: let that pass for the next tests.
        FakeDialog.tickUntil(() -> !SettingsDriver.shouldIgnoreLate(new FakeDialog("Settings")), 3000);
        Play.fresh();
    }

    /** The server's Settings dialog on one category: category buttons, then its toggles. */
    private FakeDialog show(String cat) {
        FakeDialog d = new FakeDialog("Settings");
        // Category buttons carry the '[item/book] ' prefix. valuesAreReadFromLabelColonValue shows
        // that such a button is read as having no value.
        for (String c : server.keySet()) d.button("[item/book] " + c, () -> {
            pressed.add(c);
            FakeDialog.later(() -> show(c));
        });
        server.get(cat).forEach((label, value) -> d.button(label + ": " + value, () -> {
            pressed.add(label);
            // Only On flips to Off; any other value becomes On.
            server.get(cat).put(label, value.equals("On") ? "Off" : "On");
            FakeDialog.later(() -> show(cat));
        }));
        // The dialog is opened as a screen, which the driver intercepts. It is returned so tests
        // can check whether it was closed.
        Play.mc().method_1507(d);
        return d;
    }

    private static class_2561 loreLine(int slot) {
        class_9290 lore = ((class_465<?>) Play.screen()).method_17577().method_7611(slot).method_7677()
                .method_58694(class_9334.field_49632);
        return lore.comp_2400().get(0);
    }

    private static String status(int slot) {
        String line = loreLine(slot).getString();
        // Takes the text after the first colon of the first lore line, trimmed.
        return line.substring(line.indexOf(':') + 1).trim();
    }

    /** The colour of the part of the text that reads exactly `part`. */
    private static Integer colour(class_2561 t, String part) {
        StringBuilder own = new StringBuilder();
        // Collects only this component's own content, not its siblings, so the match is against
        // one styled piece.
        t.method_10851().method_27659(x -> { own.append(x); return Optional.empty(); });
        if (own.toString().equals(part)) return t.method_10866().method_10973().method_27716();
        // Searches siblings depth first and returns the colour of the first piece whose own text
        // is exactly part.
        for (class_2561 c : t.method_10855()) if (colour(c, part) != null) return colour(c, part);
        return null;
    }

    @Test
    void dialogIsMirroredAndAToggleIsPressedThroughItsCategory() {
        show("Chat");
        assertInstanceOf(SettingsGuiScreen.class, Play.screen());
        assertEquals("On", status(10));
        assertEquals("Off", status(11));
        // Slot 19 is Pay Alerts, in a category the dialog has not shown yet, so it reads '…'.
        assertEquals("\u2026", status(19), "Pay Alerts is not read yet");

        Play.clickSlot(19);
        assertTrue(FakeDialog.tickUntil(() -> server.get("Notifications").get("Pay Alerts").equals("Off"), 2000));
        // A toggle in another category is reached by first pressing that category, then the toggle
        // once the new dialog arrives. Only the first two presses are checked because syncing may
        // add more.
        assertEquals(List.of("Notifications", "Pay Alerts"), pressed.subList(0, 2));
        Play.tick();
        assertInstanceOf(SettingsGuiScreen.class, Play.screen());
        assertEquals("Off", status(19), "the page shows the value the server now reports");
    }

    @Test
    void valuesAreReadFromLabelColonValue() {
        FakeDialog d = new FakeDialog("Settings");
        // The texts cover a plain value, padding that is trimmed, a second colon kept in the
        // value, an empty value, a prefixed label and a label with no colon. They map to slots 10
        // to 15, and the last three read '…'.
        for (String t : List.of("Public Chat: On", "Private Messages:  Off ", "Server Messages: A: b",
                "Death Messages:", "[item/book] Advancement Messages: On", "Join/Leave Messages"))
            d.button(t, () -> {});
        Play.mc().method_1507(d);
        assertEquals(List.of("On", "Off", "A: b", "\u2026", "\u2026", "\u2026"),
                List.of(status(10), status(11), status(12), status(13), status(14), status(15)));
        // On counts as a listed value and gets 0x55FF55. A value outside the list, such as 'A: b',
        // gets 0xFFFF55.
        assertEquals(0x55FF55, colour(loreLine(10), "On"), "a listed value takes its colour");
        assertEquals(0xFFFF55, colour(loreLine(12), "A: b"), "others the default colour");
    }

    @Test
    void aToggleOnTheShownCategoryIsPressedAtOnceAndTheLastClickWins() {
        show("Chat");
        // Two quick clicks on the shown category: only the last is pressed, so Public Chat stays
        // On.
        Play.clickSlot(10);
        Play.clickSlot(11);
        assertTrue(FakeDialog.tickUntil(() -> !pressed.isEmpty(), 1000));
        assertEquals(List.of("Private Messages"), pressed);
        assertEquals("On", server.get("Chat").get("Public Chat"));
    }

    @Test
    void theFirstDialogIsSyncedCategoryByCategory() {
        show("Chat");
        // After the first dialog, the driver opens each category in dialog order to read its
        // values. Once Scoreboard is pressed, all three have been visited.
        assertTrue(FakeDialog.tickUntil(() -> pressed.contains("Scoreboard"), 4000));
        assertEquals(List.of("Chat", "Notifications", "Scoreboard"), pressed.subList(0, 3));
        // After this extra tick, values read during the sync show on the page: Pay Alerts in slot
        // 19 and Scoreboard in slot 42.
        Play.tick();
        assertEquals("On", status(19));
        assertEquals("On", status(42));
    }

    @Test
    void rightClickOpensTheSectionItsBackPaneReturnsAndLeftClickToggles() {
        show("Chat");
        class_437 main = Play.screen();
        // Right click (button 1) opens the section page, titled in small capitals, and presses
        // nothing on the server. Slot 18 of that page is the back pane.
        Play.clickSlot(42, 1);
        assertEquals("\u0455\u1d04\u1d0f\u0280\u1d07\u0299\u1d0f\u1d00\u0280\u1d05", Play.screen().method_25440().getString());
        assertTrue(pressed.isEmpty());
        Play.clickSlot(18);
        assertEquals(main, Play.screen());
        // Left click (button 0) on the same slot toggles the setting: the category is pressed
        // first, then its toggle, and the main page stays open.
        Play.clickSlot(42, 0);
        assertTrue(FakeDialog.tickUntil(() -> pressed.contains("Scoreboard") && pressed.size() >= 2, 2000));
        assertEquals(List.of("Scoreboard", "Scoreboard"), pressed.subList(0, 2), "category, then its toggle");
        assertEquals(main, Play.screen());
    }

    @Test
    void closingEndsTheSessionAndALateDialogIsIgnored() {
        FakeDialog first = show("Chat");
        // Escape closes both the chest and the server dialog behind it, and ends the session.
        Play.esc();
        assertNull(Play.screen());
        assertTrue(first.closed, "the server dialog is closed too");
        assertFalse(SettingsDriver.isActive());

        // A dialog that arrives right after the close is closed at once instead of reopening the
        // chest.
        FakeDialog late = show("Chat");
        assertNull(Play.screen());
        assertTrue(late.closed);
        assertFalse(SettingsDriver.isActive());
    }
}
