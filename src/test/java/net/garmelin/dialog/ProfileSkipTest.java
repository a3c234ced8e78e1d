/*
 * Checks the profile dialog skip and the locked back panes. profile shows a FakeDialog whose View
 * Full Profile press is recorded in pressed. With skipping on, the dialog is taken off screen and
 * pressed after a delay, and a second dialog inside the repeat window is not pressed. container
 * feeds open-screen and contents packets, and clicked reads the slots of the class_2813 packets
 * the client sent. Play.fresh runs before and after each test to reset state.
 */
package net.garmelin.dialog;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import net.garmelin.GarmeLin;
import net.garmelin.Play;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2649;
import net.minecraft.class_2561;
import net.minecraft.class_2813;
import net.minecraft.class_3917;
import net.minecraft.class_3944;
import net.minecraft.class_465;
import net.minecraft.class_476;

/** The profile dialog skipped to the full profile, whose back pane is emptied and locked (job 14), and the container guard (job 20). */
class ProfileSkipTest {
    /**
     * Names of the dialogs whose View Full Profile button ran, in press order.
     */
    private final List<String> pressed = new ArrayList<>();

    @BeforeEach
    void start() { Play.fresh(); }

    @AfterEach
    void end() { Play.fresh(); }

    private FakeDialog profile(String who) {
        FakeDialog d = new FakeDialog(who).button("View Full Profile", () -> pressed.add(who)).button("Close", () -> {});
        Play.mc().method_1507(d);
        return d;
    }

    /** The server opens a six-row container with back panes on 45 and 49 and a head on 13. */
    private static void container(int syncId) {
        Play.receive(new class_3944(syncId, class_3917.field_17327, class_2561.method_43470("Profile")));
        // Fifty-four slots, six rows of nine, start as class_1799.field_8037, and only 13, 45 and
        // 49 get items.
        List<class_1799> stacks = new ArrayList<>(Collections.nCopies(54, class_1799.field_8037));
        stacks.set(13, new class_1799(class_1802.field_8407));
        stacks.set(45, new class_1799(class_1802.field_8879));
        stacks.set(49, new class_1799(class_1802.field_8879));
        Play.receive(new class_2649(syncId, stacks));
        Play.frame();
    }

    private static boolean empty(int slot) {
        return ((class_465<?>) Play.screen()).method_17577().method_7611(slot).method_7677().method_7960();
    }

    private static List<Integer> clicked() {
        List<Integer> out = new ArrayList<>();
        for (var p : Play.sent()) if (p instanceof class_2813 c) out.add(c.slot());
        return out;
    }

    @Test
    void viewFullProfileIsPressedAfterItsDelayAndTheMenusBackPaneIsLocked() throws InterruptedException {
        profile("Steve");
        assertNull(Play.screen(), "the dialog is not shown");
        profile("Steve again");
        Play.tick();
        assertTrue(pressed.isEmpty(), "not before the delay");
        // Ticks for up to a second until the first press arrives. The three extra ticks give any
        // press of the second dialog time to show up before the check.
        assertTrue(FakeDialog.tickUntil(() -> !pressed.isEmpty(), 1000));
        Play.ticks(3);
        assertEquals(List.of("Steve"), pressed, "a second dialog within the dedup window is not pressed");

        container(77);
        assertTrue(empty(45) && empty(49));
        assertFalse(empty(13));
        // Clicks on the emptied panes send nothing, so only slot 13 reaches the server.
        Play.clickSlot(45);
        Play.clickSlot(49);
        Play.clickSlot(13);
        assertEquals(List.of(13), clicked());

        // A second container with no press before it keeps its panes, and clicks on them go
        // through.
        container(78);
        assertFalse(empty(45), "only the first container after the press is the profile menu");
        Play.clickSlot(45);
        assertEquals(List.of(13, 45), clicked());
    }

    @ParameterizedTest
    @ValueSource(strings = {"skip off", "other server"})
    void theDialogIsLeftAloneWhenSkippingIsOffOrOffTheServer(String how) {
        // Either cause on its own must leave the dialog on screen and unpressed after half a
        // second of ticking.
        if (how.equals("skip off")) GarmeLin.CONFIG.skipProfileMenu = false;
        else Play.mc().connect("example.org");
        FakeDialog d = profile("Alex");
        assertSame(d, Play.screen());
        FakeDialog.tickUntil(() -> false, 500);
        assertTrue(pressed.isEmpty());
    }

    @Test
    void aContainerScreenDoesNotTickWithoutAPlayer() {
        container(79);
        // With the player field cleared, a tick with an open container screen must not throw, and
        // the screen stays open.
        Play.mc().field_1724 = null;
        assertDoesNotThrow(() -> Play.tick());
        assertInstanceOf(class_476.class, Play.screen());
    }
}
