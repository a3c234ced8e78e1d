/*
 * Drives the mod menu's profiles screen and checks the files behind it. Applying a profile copies
 * it into the live config and the config file. Saving, renaming and deleting act on files under
 * Profiles.dir(), and reset writes defaults to the config and to the Default profile. Typed names
 * go through answer, which clears the box before typing. The seeding test calls
 * Profiles.ensureDefaults directly, first with the .initialized marker present and then without
 * it.
 */
package net.garmelin.config.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.params.provider.Arguments.arguments;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.params.provider.MethodSource;

import net.garmelin.Config;
import net.garmelin.GarmeLin;
import net.garmelin.Play;
import net.garmelin.config.Desk;
import net.garmelin.config.Profiles;
import net.minecraft.class_342;
import net.minecraft.class_364;

/** Job 18: the profiles screen. */
@ExtendWith(Desk.class)
class ProfilesTest {
    private static void openProfiles() {
        Desk.modMenu(null);
        Desk.press("Profiles", "Open");
    }

    /** Answers the name prompt: clears its box, types the name, presses Done. */
    private static void answer(String name) {
        // Only text boxes are touched: one key press per character they hold, so any text already
        // in the box cannot end up in front of the typed name.
        for (class_364 c : Play.screen().method_25396())
            if (c instanceof class_342 box) for (int i = box.method_1882().length(); i > 0; i--) Play.key(259);
        Play.type(name);
        Play.press("Done");
    }

    private static String json(Config c) { return c.toJsonString(); }

    @Test
    void applySaveCurrentAsRenameDeleteAndResetToDefault() throws Exception {
        openProfiles();
        // All five seeded profiles must be listed with an Apply button before anything changes.
        for (String name : List.of("Default", "Legit", "Shop Only", "Red Theme", "Big Shop")) Desk.row(name, "Apply");
        Config red = Config.loadFrom(Profiles.file("Red Theme"));
        Desk.press("Red Theme", "Apply");
        // Applying also records the profile's name, so the expected config is the Red Theme file
        // with activeProfile set before the JSON is compared.
        red.activeProfile = "Red Theme";
        assertEquals(json(red), json(GarmeLin.CONFIG));
        assertEquals(json(red), Files.readString(Config.file()));
        // The active profile's row label gains a trailing marker after two spaces.
        Desk.row("Red Theme  \u2022", "Apply");

        // Save stores the live config, which is now Red Theme, under the typed name.
        Desk.press("Save current config as\u2026", "Save");
        answer("Desk Mine");
        assertEquals(json(red), Files.readString(Profiles.file("Desk Mine")));
        // The second row button renames: the old file must disappear and the new one must hold the
        // same JSON. The third button deletes the file.
        Desk.press("Desk Mine", "\u270e");
        answer("Desk Other");
        assertFalse(Files.exists(Profiles.file("Desk Mine")));
        assertEquals(json(red), Files.readString(Profiles.file("Desk Other")));
        Desk.press("Desk Other", "\u2715");
        assertFalse(Files.exists(Profiles.file("Desk Other")));

        Desk.press("Reset to default config", "Reset");
        // Reset must leave a fresh Config with activeProfile Default in three places: the live
        // config, the config file and the Default profile file.
        Config defaults = new Config();
        defaults.activeProfile = "Default";
        assertEquals(json(defaults), json(GarmeLin.CONFIG));
        assertEquals(json(defaults), Files.readString(Config.file()));
        assertEquals(json(defaults), Files.readString(Profiles.file("Default")));
        Desk.row("Default  \u2022", "Apply");
    }

    @ParameterizedTest
    @CsvSource(delimiter = '~', value = {"PvP: main?~PvP_ main_", "a/b\\c~a_b_c", "<x>|\"*~_x____", "'  padded  '~padded"})
    void aTypedProfileNameBecomesASafeFileName(String typed, String file) {
        openProfiles();
        Desk.press("Save current config as\u2026", "Save");
        answer(typed);
        assertTrue(Files.exists(Profiles.dir().resolve(file + ".json")));
        Desk.row(file, "Apply");
    }

    @Test
    void aBlankNameSavesNothing() throws Exception {
        openProfiles();
        // A blank name must leave the profile list exactly as before, so no file is written.
        List<Path> before = Profiles.list();
        Desk.press("Save current config as\u2026", "Save");
        answer("   ");
        assertEquals(before, Profiles.list());
    }

    /**
     * Each case pairs a getter on the applied config with the value Red Theme must leave there.
     * The substrings limit the check to the start of long values.
     */
    static Stream<Arguments> redTheme() {
        return Stream.of(
                arguments((Function<Config, Object>) c -> c.scoreboard.title.substring(0, 24), "&#FC1C00&lD&#FC1E00&lo&#"),
                arguments((Function<Config, Object>) c -> c.chat.dmIncoming, "<#F91B00>%sender% <#aaaaaa>-> <#F91B00>me: <#ffffff>%message%"),
                arguments((Function<Config, Object>) c -> c.chat.format, "<#a2a9b5>%player_name%: %message%"),
                arguments((Function<Config, Object>) c -> c.chat.symbolColors.values().toString(), "[#FF1B00, #FF00A6, ]"),
                arguments((Function<Config, Object>) c -> c.scoreboard.lines.get(1), "&#00FC00&l$&r &fMoney &#00FC00%money_formatted%"),
                arguments((Function<Config, Object>) c -> c.tab.footer.get(1).substring(0, 9), "&#FC1B00/"));
    }

    /** Red Theme turns colours where blue leads (over 120, and red by over 30) to red; others stay. */
    @ParameterizedTest
    @MethodSource("redTheme")
    void theRedThemeRetintsOnlyBlueLedColours(Function<Config, Object> get, Object want) {
        openProfiles();
        Desk.press("Red Theme", "Apply");
        assertEquals(want, get.apply(GarmeLin.CONFIG));
    }

    @Test
    void theSeedingMarkerKeepsDeletedProfilesDeletedAndItsRemovalReseedsOnlyWhatIsMissing() throws Exception {
        // Deleting Legit while the marker exists must not bring it back. Once the marker is gone,
        // ensureDefaults recreates Legit and the marker but keeps the hand-edited Default.
        Path legit = Profiles.file("Legit"), def = Profiles.file("Default"), marker = Profiles.dir().resolve(".initialized");
        Files.delete(legit);
        Files.writeString(def, "{\"guiScale\": 3}");
        Profiles.ensureDefaults();
        assertFalse(Files.exists(legit));
        Files.delete(marker);
        Profiles.ensureDefaults();
        assertTrue(Files.exists(legit));
        assertTrue(Files.exists(marker));
        assertEquals("{\"guiScale\": 3}", Files.readString(def));
    }
}
