/*
 * Feeds server chat lines through Play and inspects what the chat HUD ends up holding: its plain
 * text and the colour or style at chosen character indexes. The parameterized test checks the
 * default templates on public lines, whispers both ways, prefix symbols and head glyphs. The other
 * tests swap the config's match lists and templates to check the order of matching, colour codes
 * and the styles carried over from the line. Each test starts from Play.fresh so config changes do
 * not carry over.
 */
package net.garmelin.chat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import net.garmelin.GarmeLin;
import net.garmelin.Play;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_5251;

/** Job 6: chat lines reaching the chat HUD are rewritten by the configured templates. */
class ChatFormattingTest {
    /** What the chat HUD shows for a chat line the server sends. */
    private static class_2561 shown(String line) {
        // The rewritten line is the last one the HUD added.
        Play.chatLine(class_2561.method_43470(line));
        List<class_2561> lines = Play.mc().field_1705.method_1743().messages;
        return lines.get(lines.size() - 1);
    }

    /**
     * Indexes count UTF-16 chars. In Alex -> me: psst, index 5 is the arrow and 12 the message. In
     * me -> Alex: ok, index 6 is the recipient. The camera emoji takes indexes 0 and 1, and the
     * private-use glyph plus a space put Steve at 2. The [Steve head] prefix is dropped, and both
     * follow lines keep their text with no colour at all.
     */
    @ParameterizedTest
    @CsvSource(delimiter = '|', nullValues = "none", value = {
        "Steve: hi                          | Steve: hi                  | 0  | A2A9B5",
        "Steve: hi                          | Steve: hi                  | 7  | A2A9B5",
        "<Steve> hi                         | Steve: hi                  | 5  | A2A9B5",
        "Alex whispers to you: psst         | Alex -> me: psst           | 5  | AAAAAA",
        "Alex whispers to you: psst         | Alex -> me: psst           | 12 | FFFFFF",
        "You whisper to Alex: ok            | me -> Alex: ok             | 6  | 00A2F9",
        "+Steve: hi                         | +Steve: hi                 | 0  | 00A6FF",
        "+Steve: hi                         | +Steve: hi                 | 1  | A2A9B5",
        "\uD83D\uDCF9Steve: hi              | \uD83D\uDCF9Steve: hi      | 0  | FF00A6",
        "\uE001 Steve: hi                   | \uE001 Steve: hi           | 2  | A2A9B5",
        "[Steve head] Steve: hi             | Steve: hi                  | 0  | A2A9B5",
        "Bob started following you          | Bob started following you  | 0  | none",
        "Notice: Bob started following you  | Notice: Bob started following you | 0 | none",
    })
    void chatLinesAreRewrittenByTheirTemplateOrLeftAlone(String line, String text, int at, String rgb) {
        Play.fresh();
        class_2561 out = shown(line);
        assertEquals(text, out.getString());
        // nullValues turns none into null, so those rows expect no colour.
        assertEquals(rgb == null ? null : Integer.parseInt(rgb, 16), Play.colorAt(out, at), "colour at " + at);
    }

    @Test
    void offTheServerOrSwitchedOffTheLinePassesUnchanged() {
        // Once on another host and once with formatting switched off, the HUD must hold the very
        // object that was sent.
        for (boolean offServer : new boolean[] { true, false }) {
            Play.fresh();
            if (offServer) Play.mc().connect("play.other.net");
            else GarmeLin.CONFIG.chat.enabled = false;
            class_2561 line = class_2561.method_43470("Steve: hi");
            Play.chatLine(line);
            assertSame(line, Play.mc().field_1705.method_1743().messages.get(0), offServer ? "off server" : "switched off");
        }
        // Leaves a default session for whatever runs next.
        Play.fresh();
    }

    @Test
    void incomingMessagesAreTriedBeforeOutgoingAndPublicAndTheFirstFullMatchWins() {
        Play.fresh();
        var chat = GarmeLin.CONFIG.chat;
        chat.chatMatches = List.of("%player_name%: %message%");
        chat.dmOutgoingMatches = List.of("%recipient%: %message%");
        chat.dmOutgoing = "OUT %recipient% %message%";
        chat.format = "PUB %player_name% %message%";
        // No incoming pattern fits yet, so the outgoing pattern catches the line before the public
        // one can.
        assertEquals("OUT Steve hi", shown("Steve: hi").getString());
        // The second incoming pattern is the first full match, and the third, which would also
        // match, is never reached. a b: c fits no pattern, because the name slot takes no spaces,
        // so it stays as sent.
        chat.dmIncomingMatches = List.of("%sender% said %message%", "%sender%: %message%", "%sender%: h%message%");
        chat.dmIncoming = "IN %sender% %message%";
        assertEquals("IN Steve hi\nthere", shown("Steve: hi\nthere").getString(), "%message% spans line breaks");
        assertEquals("a b: c", shown("a b: c").getString(), "a name slot takes no spaces");
    }

    @Test
    void templateColourCodesApplyAndFormatFlagsDoNotReachThePlaceholders() {
        Play.fresh();
        GarmeLin.CONFIG.chat.format = "&c&l[%player_name%] &r&#00ff00%message% %foo% 50%";
        // In [Steve] hi, index 0 is the bracket from &c&l and 1 is the name, which takes the red
        // but not the bold. Index 6 is the closing bracket, still bold. Index 8 is h, after &r and
        // the hex green. The unknown %foo% and the lone % stay as text.
        class_2561 out = shown("Steve: hi");
        assertEquals("[Steve] hi %foo% 50%", out.getString());
        assertEquals(0xFF5555, Play.colorAt(out, 0));
        assertTrue(Play.styleAt(out, 0).method_10984(), "bold from &l");
        assertEquals(0xFF5555, Play.colorAt(out, 1));
        assertFalse(Play.styleAt(out, 1).method_10984(), "a placeholder takes the colour only");
        assertTrue(Play.styleAt(out, 6).method_10984());
        assertFalse(Play.styleAt(out, 8).method_10984(), "&r resets");
        assertEquals(0x00FF00, Play.colorAt(out, 8));
    }

    @Test
    void sectionCodesAndTheLinesOwnStylesColourItsTextAndTheMessageKeepsThem() {
        Play.fresh();
        var chat = GarmeLin.CONFIG.chat;
        chat.format = "%player_name% says %message%";
        chat.symbolColors.put("+", "&#123456");
        chat.symbolColors.put("\uD83D\uDCF9", "zz");
        // The §x run colours the prefix FF0011. The + gets its own symbolColors entry, while the
        // camera's invalid zz leaves it with FF0011. The sibling's §a, §r and §l work inside the
        // line's own colour and italic, and the trailing lone § survives as text.
        class_2561 line = class_2561.method_43470("\u00a7x\u00a7F\u00a7F\u00a70\u00a70\u00a71\u00a71+\uD83D\uDCF9Steve: ")
                .method_10852(class_2561.method_43470("\u00a7ahi\u00a7r \u00a7lyo\u00a7").method_27696(
                        class_2583.field_24360.method_27703(class_5251.method_27717(0x654321)).method_10978(true)));
        Play.chatLine(line);
        class_2561 out = Play.mc().field_1705.method_1743().messages.get(0);
        assertEquals("+\uD83D\uDCF9Steve says hi yo\u00a7", out.getString());
        // Index 8 is the space from the template and has no colour. Index 14 is h under §a.
        // Indexes 16 to 19 fall back to the sibling's own 654321 after §r.
        Integer[] colours = { 0x123456, 0xFF0011, 0xFF0011, 0xFF0011, null, 0x55FF55, 0x654321, 0x654321, 0x654321 };
        int[] at = { 0, 1, 3, 4, 8, 14, 16, 17, 19 };
        for (int i = 0; i < at.length; i++) assertEquals(colours[i], Play.colorAt(out, at[i]), "colour at " + at[i]);
        assertFalse(Play.styleAt(out, 14).method_10966(), "copied text is never italic");
    }
}
