/*
 * Checks the tab list through Play: each test starts with Play.fresh(), changes GarmeLin.CONFIG,
 * feeds server text through Play.receive and then reads what tab() holds. headerAndFooter sends a
 * header and a footer together, shownName lists one player and returns the name the tab list would
 * draw, and online() reads the shown count back out of the rewritten header. A count learned from
 * one header carries over to later headers until the next fresh(), and the parameterized test
 * relies on this.
 */
package net.garmelin.tab;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import com.mojang.authlib.GameProfile;

import net.garmelin.GarmeLin;
import net.garmelin.Play;
import net.minecraft.class_1934;
import net.minecraft.class_2561;
import net.minecraft.class_2703;
import net.minecraft.class_2772;
import net.minecraft.class_355;

/** Job 8: the tab list's header, footer and player names as the server hands them to the player list HUD. */
class TabListTest {
    private static class_355 tab() { return Play.mc().field_1705.method_1750(); }

    private static void headerAndFooter(String header, String footer) {
        Play.receive(new class_2772(class_2561.method_43470(header), class_2561.method_43470(footer)));
    }

    /** The server lists a player, then the tab list asks for the name it shows. */
    private static class_2561 shownName(String name, class_2561 displayName) {
        // The entry and its profile get separate random UUIDs, and the lookup on the last line is
        // given only the name, so the tab list has to find the player by name.
        Play.receive(new class_2703(EnumSet.of(class_2703.class_5893.field_29136, class_2703.class_5893.field_29139),
                List.of(new class_2703.class_2705(UUID.randomUUID(), new GameProfile(UUID.randomUUID(), name), 0,
                        class_1934.values()[0], displayName))));
        return tab().method_1918(Play.mc().method_1562().method_73471(name));
    }

    /**
     * Expects the default layout: "\nDonut SMP\n1234 Players\n" splits to ["", "Donut SMP", "1234
     * Players"], so index 2 minus the suffix gives 1234; a header in any other layout throws here.
     */
    private static long online() { return Long.parseLong(tab().header.getString().split("\n")[2].replace(" Players", "")); }

    @Test
    void headerAndFooterAreTheConfiguredLinesWithTheLearnedCountAndPingAndNamesAreRecoloured() {
        Play.fresh();
        GarmeLin.CONFIG.tab.footer = List.of("&7Ping: %ping% ms");
        headerAndFooter("DonutSMP\nWelcome, 1,234 players online", "Ping: 42 ms");
        assertEquals("\nDonut SMP\n" + online() + " Players\n", tab().header.getString());
        // Randomizing is not switched off here; 0.3% of 1234 is about 3.7, which is below the
        // floor of 5, so the shown count may be off by up to 5.
        assertTrue(Math.abs(online() - 1234) <= 5, "shown count " + online());
        assertEquals("Ping: 42 ms", tab().footer.getString());
        // 0xAAAAAA comes from the configured &7, and 42 is the ping read from the server's own
        // footer.
        assertEquals(0xAAAAAA, Play.colorAt(tab().footer, 0));

        class_2561 name = shownName("Steve", class_2561.method_43470("+Steve"));
        assertEquals("+Steve", name.getString());
        assertEquals(0x00A6FF, Play.colorAt(name, 0));
        assertEquals(0xA2A9B5, Play.colorAt(name, 1));
    }

    /**
     * Rows trace the parse: "8.02M" scales to 8,020,000 and "1.5k" to 1500, commas are dropped,
     * "653 / 8.02M" keeps the first number, and the escaped \n row finds 77 on its third line.
     */
    @ParameterizedTest
    @CsvSource(delimiter = '|', value = {
        "1,234 players online       | 1234",
        "Players: 8.02M             | 8020000",
        "1.5k players               | 1500",
        "Players: 653 members       | 653",
        "0 players                  | 0",
        "Online 653 / 8.02M         | 653",
        "Welcome\\nPlayers\\n77 here | 77",
        "no count here              | 1234",
    })
    void theCountIsLearnedFromTheHeaderWithItsSuffix(String header, long count) {
        Play.fresh();
        GarmeLin.CONFIG.playerCount.randomize = false;
        // Primes the count with 1234, so a header with no number (the last row) shows the count
        // learned before.
        headerAndFooter("1,234 players", "");
        headerAndFooter(header.replace("\\n", "\n"), "");
        assertEquals(count, online());
    }

    @Test
    void theShownCountJittersWithinItsRangeAroundTheLearnedCount() {
        // amplitude: jitterPercent of the count, at least 5
        for (long[] c : new long[][] { { 200, 5 }, { 8_020_000, 24_060 } }) {
            Play.fresh();
            Set<Long> seen = new HashSet<>();
            for (int i = 0; i < 300; i++) {
                headerAndFooter(c[0] + " players", "");
                long shown = online();
                assertTrue(Math.abs(shown - c[0]) <= c[1], c[0] + " shown as " + shown);
                seen.add(shown);
            }
            assertTrue(seen.size() > 2, "the shown count moves: " + seen);
        }
        Play.fresh();
        GarmeLin.CONFIG.playerCount.formatWithCommas = true;
        GarmeLin.CONFIG.playerCount.randomize = false;
        GarmeLin.CONFIG.tab.header = List.of("%online% / %online_formatted% / %online_exact%");
        headerAndFooter("8,020,500 players", "");
        // With randomizing off, %online% gives 8,020,500 with commas, %online_formatted% rounds to
        // 8M, and %online_exact% gives the plain digits.
        assertEquals("8,020,500 / 8M / 8020500", tab().header.getString());
    }

    @Test
    void configuredLinesTakeColourCodesAndGradients() {
        Play.fresh();
        GarmeLin.CONFIG.tab.header = List.of("&aA&#0000ffB<gradient:#FF0000:#0000FF>cd&le</gradient>F", "<gradient:#00FF00>xy</gradient>", "&lG&rH&AI R&Q");
        headerAndFooter("1 player", "");
        class_2561 h = tab().header;
        assertEquals("ABcdeF\nxy\nGHI R&Q", h.getString());
        // Indices run A0 B1 c2 d3 e4 F5, newline 6, x7 y8: the three-letter red-to-blue gradient
        // puts 0x800080 on its middle letter, F after </gradient> and the newline have no colour,
        // and a one-stop gradient colours both letters alike.
        Integer[] colours = { 0x55FF55, 0x0000FF, 0xFF0000, 0x800080, 0x0000FF, null, null, 0x00FF00, 0x00FF00 };
        for (int i = 0; i < colours.length; i++) assertEquals(colours[i], Play.colorAt(h, i), "colour at " + i);
        assertTrue(Play.styleAt(h, 2).method_10984(), "&l anywhere in a gradient makes all of it bold");
        assertTrue(Play.styleAt(h, 10).method_10984());
        assertEquals(List.of(false, 0x55FF55), List.of(Play.styleAt(h, 11).method_10984(), Play.colorAt(h, 12)));
    }

    @Test
    void offTheServerOrSwitchedOffTheTabListPassesUnchangedButThePingIsLearned() {
        for (boolean offServer : new boolean[] { true, false }) {
            Play.fresh();
            GarmeLin.CONFIG.tab.footer = List.of("%ping%");
            if (offServer) Play.mc().connect("play.other.net");
            else GarmeLin.CONFIG.customTabList = false;
            class_2561 header = class_2561.method_43470("5 players"), footer = class_2561.method_43470("Ping: 7 ms");
            Play.receive(new class_2772(header, footer));
            assertSame(header, tab().header);
            assertSame(footer, tab().footer);
            class_2561 name = class_2561.method_43470("+Steve");
            assertEquals(name, shownName("Steve", name));
            // Only the switched-off pass reaches this point; it checks that the ping from "Ping: 7
            // ms" was recorded while the feature was off.
            if (offServer) continue;
            GarmeLin.CONFIG.customTabList = true;
            headerAndFooter("5 players", "");
            assertEquals("7", tab().footer.getString(), "the ping was learned");
        }
        Play.fresh();
    }
}
