/*
 * Checks the text editor reached from the mod menu hub, and the entries that hand paths to the
 * system. The editor box starts with the live config's JSON. Save & apply parses it into the live
 * config, writes the config file and returns to the hub. Bad or blank text stays on screen with a
 * status line, and Reload and Cancel leave both the config and the file alone. The file test
 * compares the paths recorded in class_156.class_158.opened.
 */
package net.garmelin.config.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import net.garmelin.Config;
import net.garmelin.GarmeLin;
import net.garmelin.Play;
import net.garmelin.config.Desk;
import net.garmelin.config.Profiles;
import net.minecraft.class_156;
import net.minecraft.class_364;
import net.minecraft.class_437;
import net.minecraft.class_7529;

/** Job 17: the config as text, and the files handed to the system. */
@ExtendWith(Desk.class)
class TextEditorTest {
    private static class_7529 box() {
        // Returns the first class_7529 child of the current screen, which the tests treat as the
        // editor's box, and fails the test if there is none.
        for (class_364 c : Play.screen().method_25396()) if (c instanceof class_7529 b) return b;
        throw new AssertionError("no text box");
    }

    /** Opens the text editor from the hub and puts the cursor in its box. */
    private static class_437 openEditor() {
        class_437 hub = Desk.modMenu(null);
        Desk.press("Edit config as text", "Open");
        assertInstanceOf(TextConfigScreen.class, Play.screen());
        // The click gives the box focus so later Play.key and Play.type calls reach it.
        Desk.click(box());
        return hub;
    }

    /**
     * Matches by prefix, so a status line with more text after the expected words still counts.
     */
    private static boolean shows(String status) { return Play.frame().texts().stream().anyMatch(t -> t.startsWith(status)); }

    @Test
    void saveAndApplyAppliesValidJsonAndReturnsToTheHub() throws Exception {
        class_437 hub = openEditor();
        assertEquals(GarmeLin.CONFIG.toJsonString(), box().method_44405());
        // The key press drops the final closing brace, so the typed text can append two keys and
        // close the object itself.
        Play.key(259);
        Play.type(", \"shopEnabled\": false, \"tab\": {\"header\": [\"desk\"]}}");
        Play.press("Save & apply");
        assertSame(hub, Play.screen());
        assertFalse(GarmeLin.CONFIG.shopEnabled);
        assertEquals(java.util.List.of("desk"), GarmeLin.CONFIG.tab.header);
        assertEquals(GarmeLin.CONFIG.toJsonString(), Files.readString(Config.file()));
    }

    @Test
    void badOrEmptyTextIsKeptWithItsMessageAndReloadAndCancelLeaveTheConfigAlone() throws Exception {
        Config live = GarmeLin.CONFIG;
        // A small config keeps erasing it key by key short.
        live.shopMenu.menus.clear();
        live.settingsMenu.items.clear();
        live.settingsMenu.sections.clear();
        live.death.messages.clear();
        class_437 hub = openEditor();
        String file = Files.readString(Config.file());
        Play.type("oops");
        Play.press("Save & apply");
        assertTrue(shows("Couldn't save \u2014 there's a typo in the text."));
        assertTrue(box().method_44405().endsWith("}oops"));
        Play.press("Reload");
        assertTrue(shows("Reloaded from the current config."));
        assertEquals(live.toJsonString(), box().method_44405());
        Desk.click(box());
        // The box is emptied one key per character and then given only whitespace, which must
        // count as empty rather than as a typo.
        for (int i = box().method_44405().length(); i > 0; i--) Play.key(259);
        Play.type(" \n");
        Play.press("Save & apply");
        assertTrue(shows("The config is empty \u2014 nothing to save."));
        assertInstanceOf(TextConfigScreen.class, Play.screen());
        Play.press("Cancel");
        assertSame(hub, Play.screen());
        assertSame(live, GarmeLin.CONFIG);
        assertEquals(file, Files.readString(Config.file()));
    }

    @Test
    void theConfigFileAndTheProfilesFolderAreHandedToTheSystem() {
        // Clearing the recorded paths first means the comparison sees only this test's two opens,
        // in order.
        class_156.class_158.opened.clear();
        Desk.modMenu(null);
        Desk.press("Open config file", "Open");
        Desk.press("Profiles", "Open");
        Desk.press("Profiles folder", "Open");
        assertEquals(java.util.List.of(Config.file(), Profiles.dir()), class_156.class_158.opened);
    }
}
