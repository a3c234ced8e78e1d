/*
 * Checks how a death message fed to the chat HUD is rewritten. Each test resets with Play.fresh,
 * builds the message from a death key and its arguments, pushes it through Play.chatLine and reads
 * back the newest HUD line. The cases cover the template text and its colour, cleaning of
 * decorations around names, a missing killer, an unknown key taking the default, and the message
 * passing through untouched.
 */
package net.garmelin.chat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.List;

import org.junit.jupiter.api.Test;

import net.garmelin.GarmeLin;
import net.garmelin.Play;
import net.minecraft.class_2561;

/** Job 7: a death message reaching the chat HUD is rewritten to the configured template. */
class DeathMessageTest {
    /**
     * Returns the newest line rather than the first, so lines already in the HUD list do not
     * affect the result.
     */
    private static class_2561 shown(class_2561 message) {
        Play.chatLine(message);
        List<class_2561> lines = Play.mc().field_1705.method_1743().messages;
        return lines.get(lines.size() - 1);
    }

    /**
     * Arguments may be plain strings or class_2561 parts, and both kinds are used below.
     */
    private static class_2561 death(String key, Object... args) { return class_2561.method_43469(key, args); }

    @Test
    void aPlayerKillIsShownAsTheConfiguredTemplateColourAndPrefix() {
        Play.fresh();
        // Both names carry decorations, a rank tag on the victim and a leading number on the
        // killer, and the expected text keeps neither.
        class_2561 out = shown(death("death.attack.player", class_2561.method_43470("[VIP+] Steve"), class_2561.method_43470("12 Alex")));
        assertEquals("\u2620 Steve \u1d21\u1d00\u0455 \u0455\u029f\u1d00\u026a\u0274 \u0299\u028f Alex", out.getString());
        // Index 0 is the prefix and index 2 lies inside the message, so one colour at both shows
        // the colour covers the whole line.
        assertEquals(0xFF5555, Play.colorAt(out, 0), "&c colours the prefix");
        assertEquals(0xFF5555, Play.colorAt(out, 2), "and the message");
        assertFalse(Play.styleAt(out, 2).method_10966());
    }

    @Test
    void namesAreStrippedToTheUsernameAndAnUnknownKeyTakesTheDefault() {
        Play.fresh();
        GarmeLin.CONFIG.chat.enabled = false; // deaths are rewritten with chat formatting off too
        var death = GarmeLin.CONFIG.death;
        death.prefix = "";
        death.color = "";
        // With prefix and colour emptied and a template holding only the two names, the output
        // shows exactly how each name was cleaned.
        death.messages.put("death.attack.player", "{player}/{killer}");
        // decorations around the victim's name, as the server sends them
        for (Object[] c : new Object[][] {
                { "Steve", "Steve" }, { "[VIP+] Steve", "Steve" }, { "12 Steve", "Steve" }, { "[12] Steve", "Steve" },
                { "\ue001 Steve", "Steve" }, { "\u2605", "\u2605" } }) {
            // The victim's name is a child of an empty root, so the name has to be read from the
            // component tree, not only from its top level.
            class_2561 victim = class_2561.method_43470("").method_10852(class_2561.method_43470((String) c[0]));
            assertEquals(c[1] + "/Alex", shown(death("death.attack.player", victim, "Alex")).getString(), (String) c[0]);
        }
        // With a single argument the killer placeholder becomes a question mark.
        assertEquals("Steve/?", shown(death("death.attack.player", "Steve")).getString(), "no killer");
        // the death translatable may sit under a plain root
        class_2561 wrapped = class_2561.method_43470("").method_10852(death("death.attack.nope", "Steve"));
        assertEquals("Steve \u1d05\u026a\u1d07\u1d05", shown(wrapped).getString(), "an unknown key takes the default");
    }

    @Test
    void offTheServerOrSwitchedOffTheDeathMessagePassesUnchanged() {
        for (boolean offServer : new boolean[] { true, false }) {
            Play.fresh();
            if (offServer) Play.mc().connect("play.other.net");
            else GarmeLin.CONFIG.reformatDeathMessages = false;
            class_2561 line = death("death.attack.player", "Steve", "Alex");
            // assertSame proves the very object passed in reached the HUD, so no rewritten copy
            // was made.
            assertSame(line, shown(line), offServer ? "off server" : "switched off");
        }
        // Resets again so the changed connection or switch from the loop does not carry into later
        // tests.
        Play.fresh();
    }
}
