/*
 * Feeds the client the packets a server uses for its sidebar and checks what the mod draws
 * instead. The packets are an objective shown in the sidebar slot, then one team per line with a
 * scored entry. line splits each text between the team's prefix and suffix, so the mod must join
 * them again. sidebar sends a whole sidebar and returns one frame's texts. The tests cover
 * template placeholders, amount formats, hidden lines, line order and the line cap, profiles, and
 * an empty sidebar.
 */
package net.garmelin.hud;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Optional;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import net.garmelin.Config;
import net.garmelin.GarmeLin;
import net.garmelin.Play;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_2736;
import net.minecraft.class_2751;
import net.minecraft.class_2757;
import net.minecraft.class_5900;
import net.minecraft.class_8646;

/** The server's sidebar teams, read by the mod and drawn as its own sidebar when the HUD renders. */
class SidebarTest {
    /**
     * Icons at the start of server lines. A line is matched to its stat by the icon.
     */
    static final String SHARDS = "\u2605", KILLS = "\uD83D\uDDE1", DEATHS = "\u2620", PLAYTIME = "\u231A";

    /** The server shows its sidebar objective, titled DONUT, in the sidebar slot. */
    static void objective() {
        Play.receive(new class_2751("donut", 0, class_2561.method_43470("DONUT"), "integer"));
        Play.receive(new class_2736(class_8646.field_45157, "donut"));
    }

    /** The server's team sidebar_line_N: the line split between its prefix and its suffix, with a score holder. */
    static void line(int n, String text) {
        // The first two characters go into the prefix after §f and the rest into the suffix, e.g.
        // '$ 2.5M' gives '§f$ ' and '2.5M'. Shorter text is cut at its own length.
        int cut = Math.min(2, text.length());
        var params = new class_5900.class_5902(class_2561.method_43473(), class_2561.method_43470("§f" + text.substring(0, cut)),
                class_2561.method_43470(text.substring(cut)), class_124.field_1068);
        Play.receive(new class_5900("sidebar_line_" + n, 0, List.of("§" + n), Optional.of(params)));
        Play.receive(new class_2757("§" + n, "donut", 16 - n, Optional.empty()));
    }

    static List<String> sidebar(String... lines) {
        objective();
        // An empty string skips a line number but keeps the numbers of the lines after it.
        for (int i = 0; i < lines.length; i++) if (!lines[i].isEmpty()) line(i + 1, lines[i]);
        return Play.frame().texts();
    }

    @Test
    void hudDrawsTheConfiguredSidebarWithTheServersValuesInsteadOfTheGamesOwn() {
        Play.fresh();
        List<String> drawn = sidebar("$ 2.5M", SHARDS + " 120", KILLS + " 45", DEATHS + " 3", PLAYTIME + " 1d 2h");
        // Expected: the config's title, blank spacers, each stat relabelled, and a final '(?ms)'
        // line. The server's DONUT title is not drawn.
        assertEquals(List.of("Donut SMP", "", "$ Money 2.5M", SHARDS + " Shards 120", KILLS + " Kills 45",
                DEATHS + " Deaths 3", PLAYTIME + " Playtime 1d 2h", "", "(?ms)"), drawn);

        GarmeLin.CONFIG.customScoreboard = false;
        assertEquals("DONUT", Play.frame().texts().get(0), "switched off, the game's own sidebar is drawn");
    }

    @ParameterizedTest
    @CsvSource(delimiter = ';', value = {
        "$ 2.5b;       2500000000|2.5B",
        "$ 150.2k;     150200|150.2K",
        "$1,005,000;   1005000|1M",
        "$ 2.5M;       2500000|2.5M",
        "$ 999;        999|999",
        "$ 1000;       1000|1K",
        "$ none;       none|none",
    })
    void amountsAreExpandedAndAbbreviated(String serverLine, String shown) {
        Play.fresh();
        GarmeLin.CONFIG.scoreboard.lines = List.of("%money%|%money_full%|%money_formatted%");
        String full = shown.substring(0, shown.indexOf('|'));
        assertEquals(List.of("Donut SMP", full + "|" + shown), sidebar(serverLine));
    }

    @Test
    void aLineWhoseValueTheServerDidNotShowThisFrameIsHidden() {
        Play.fresh();
        GarmeLin.CONFIG.scoreboard.lines = List.of("M %money_formatted%", "S %shards_full%", "K %kills%", "O %player% %ping%", "T %Money%");
        // The kills line is hidden because the server showed no kills. %player% and %ping% still
        // draw as 'Player ?', and %Money% stays literal.
        assertEquals(List.of("Donut SMP", "M 7", "S 3000", "O Player ?", "T %Money%"), sidebar("$ 7", SHARDS + " 3k"));

        Play.receive(new class_5900("sidebar_line_2", 1, List.of(), Optional.empty()));
        Play.receive(new class_5900("sidebar_line_3", 0, List.of("§3"), Optional.of(new class_5900.class_5902(
                class_2561.method_43473(), class_2561.method_43470(KILLS), class_2561.method_43473(), class_124.field_1068))));
        assertEquals(List.of("Donut SMP", "M 7", "K ", "O Player ?", "T %Money%"), Play.frame().texts(),
                "shards gone from the server's sidebar, a bare kills icon counts as shown");

        // With hiding off, the shards line returns with 3000, the value read earlier.
        GarmeLin.CONFIG.scoreboard.hideLinesWithMissingData = false;
        assertEquals(List.of("Donut SMP", "M 7", "S 3000", "K ", "O Player ?", "T %Money%"), Play.frame().texts());
    }

    @Test
    void linesAreReadInIndexOrderAndOnlyTheFirstFifteen() {
        Play.fresh();
        GarmeLin.CONFIG.scoreboard.lines = List.of("%money%", "%shards%");
        objective();
        // Lines are sent out of order so the test can check that reading follows the line number,
        // not the arrival order.
        line(10, "$ 2");
        for (int n = 11; n <= 15; n++) line(n, "x");
        line(16, SHARDS + " 9");
        for (int n = 9; n >= 2; n--) line(n, "y");
        line(1, "$ 1");
        assertEquals(List.of("Donut SMP", "2"), Play.frame().texts(),
                "money from line 10 (read after line 1), shards on line 16 past the cap");
    }

    @ParameterizedTest
    @CsvSource(delimiter = ';', value = {
        "$ 1;             Donut SMP|Rich 1",
        KILLS + " 4;      Fighter|K 4",
        "$ 1|" + KILLS + " 4; Donut SMP|Rich 1",
        "'';              Donut SMP",
    })
    void theFirstMatchingProfileReplacesTitleAndLines(String serverLines, String shown) {
        Play.fresh();
        Config.Scoreboard cfg = GarmeLin.CONFIG.scoreboard;
        cfg.lines = List.of("K %kills%");
        cfg.emptyBehavior = "TITLE_ONLY";
        Config.ScoreboardProfile fighter = new Config.ScoreboardProfile();
        fighter.requirePresent = List.of("kills");
        fighter.requireAbsent = List.of("money");
        fighter.title = "Fighter";
        Config.ScoreboardProfile rich = new Config.ScoreboardProfile();
        rich.requirePresent = List.of("money");
        rich.requireAbsent = null;
        rich.lines = List.of("Rich %money%");
        cfg.profiles = new java.util.ArrayList<>(java.util.Arrays.asList(null, fighter, rich));
        assertEquals(List.of(shown.split("\\|")), sidebar(serverLines.split("\\|")));
    }

    @ParameterizedTest
    @CsvSource(delimiter = ';', value = {
        "KEEP_PRESENT; Donut SMP|||(?ms)",
        "TITLE_ONLY;   Donut SMP",
        "HIDE_ALL;     ''",
    })
    void anEmptyServerSidebarFollowsTheEmptyBehavior(String behavior, String shown) {
        Play.fresh();
        GarmeLin.CONFIG.scoreboard.emptyBehavior = behavior;
        List<String> drawn = sidebar();
        assertEquals(shown.isEmpty() ? List.of() : List.of(shown.split("\\|", -1)), drawn, "and not the game's own sidebar");
    }
}
