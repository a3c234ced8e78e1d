/*
 * Checks what the dev log writes by swapping System.err for a buffer around an action with log()
 * and searching the captured text. The first test feeds a container open, a team packet, a tab
 * header, an outbound command and a dialog-like screen, once with devMode on and once off. With
 * devMode off nothing at all may be written. switches() pairs a config change with an action, a
 * text and whether that text must appear. The second test applies each pair after turning on
 * devMode, logPackets and logOutbound. The last test counts header lines to show that repeats are
 * only logged once logTabOnChangeOnly is off.
 */
package net.garmelin.log;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.EnumSet;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.stream.Stream;

import com.mojang.authlib.GameProfile;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;
import org.junit.jupiter.params.provider.ValueSource;

import net.garmelin.Config;
import net.garmelin.GarmeLin;
import net.garmelin.Play;
import net.minecraft.class_124;
import net.minecraft.class_1934;
import net.minecraft.class_2561;
import net.minecraft.class_2596;
import net.minecraft.class_2703;
import net.minecraft.class_2772;
import net.minecraft.class_3917;
import net.minecraft.class_3944;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_5900;
import net.minecraft.class_634;

/** With devMode on, what arrives, leaves and opens is written to the log (slf4j-simple on System.err). */
class DevLogTest {
    /** A keep-alive from the server: one of the high-frequency packets the packet log leaves out. */
    record KeepAliveS2CPacket() implements class_2596<class_634> {}

    /** A server dialog: a plain screen with an info button among its buttons. */
    static class RulesScreen extends class_437 {
        /**
         * The tests expect RulesScreen(true) and ServerDialog to be logged as dialogs but
         * RulesScreen(false) not. So either this second button or the ServerDialog class marks a
         * screen as a server dialog.
         */
        final boolean infoButton;
        RulesScreen(boolean infoButton) { super(class_2561.method_43470("Rules")); this.infoButton = infoButton; }
        @Override protected void method_25426() {
            // Button positions and sizes are fixed so that the logged '@(10,20 150x20)' and
            // '@(10,44 150x20)' texts can be matched exactly.
            method_37063(class_4185.method_46430(class_2561.method_43470("Accept"), b -> {}).method_46434(10, 20, 150, 20).method_46431());
            if (infoButton) method_37063(class_4185.method_46430(class_2561.method_43470("Learn more"), b -> {}).method_46434(10, 44, 150, 20).method_46431());
        }
    }

    /**
     * Has no 'Learn more' button, yet the switches expect its Accept button to be logged, so it is
     * recognised some other way.
     */
    static class ServerDialog extends RulesScreen {
        ServerDialog() { super(false); }
    }

    /**
     * Restores the real System.err in finally, so an action that throws still leaves the stream in
     * place. The UTF-8 buffer keeps the ▼, ▲ and § characters intact for the comparisons.
     */
    static String log(Runnable action) {
        PrintStream err = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setErr(new PrintStream(out, true, StandardCharsets.UTF_8));
        try { action.run(); } finally { System.setErr(err); }
        return out.toString(StandardCharsets.UTF_8);
    }

    static class_5900 team(String prefix, String suffix) {
        // Action 0, one member '§1', an empty display name and the given prefix and suffix,
        // matching the '[SB] SetPlayerTeam ... action=0 members=[§1] display=""' line.
        return new class_5900("sidebar_line_1", 0, List.of("§1"), Optional.of(new class_5900.class_5902(
                class_2561.method_43473(), class_2561.method_43470(prefix), class_2561.method_43470(suffix), class_124.field_1068)));
    }

    static class_2772 tab(String header, String footer) {
        return new class_2772(class_2561.method_43470(header), class_2561.method_43470(footer));
    }

    @ParameterizedTest
    @ValueSource(booleans = {true, false})
    void devModeLogsPacketsScreensScoreboardTabAndDialogs(boolean devMode) {
        Play.fresh();
        Config c = GarmeLin.CONFIG;
        c.devMode = devMode;
        c.logPackets = true;
        c.logOutbound = true;
        // A random header makes the TAB line unique to this run, so output from an earlier run
        // cannot satisfy the check.
        String header = "Welcome " + UUID.randomUUID();
        String log = log(() -> {
            Play.receive(new class_3944(7, class_3917.field_17326, class_2561.method_43470("Crates")));
            Play.receive(team("$ ", "2.5M"));
            Play.receive(tab(header, "Ping: 42 ms"));
            Play.command("spawn");
            Play.mc().method_1507(new RulesScreen(true));
        });
        // Closes the Rules screen outside the capture so it does not carry into the next test.
        Play.mc().method_1507(null);
        // With devMode off, output stays empty even though logPackets and logOutbound are on.
        if (!devMode) { assertEquals("", log); return; }
        for (String line : List.of(
                "[PKT ▼ IN ] class_3944  ->  containerId=7 type=minecraft:generic_9x3 title=\"Crates\"",
                "[SCREEN] kind  : CONTAINER (server-handled menu)",
                "[SCREEN] type  : minecraft:generic_9x3",
                "[SB] SetPlayerTeam  team='sidebar_line_1' action=0 members=[§1] display=\"\" prefix=\"$ \" suffix=\"2.5M\"",
                "[TAB] HEADER: " + header,
                "[TAB] FOOTER: Ping: 42 ms",
                "[PKT ▲ OUT] class_7472",
                "[SCREEN] title : \"Rules\"",
                "[DIALOG] ===== server dialog 'Rules' (" + RulesScreen.class.getName() + ") buttons=2 =====",
                "[DIALOG]   class_4185 @(10,44 150x20) active=true vis=true msg='Learn more'"))
            assertTrue(log.contains(line), line + " in\n" + log);
    }

    static Stream<Arguments> switches() {
        // Keep-alive packets are left out of the packet log unless logAllPackets is on.
        Runnable spam = () -> Play.receive(new KeepAliveS2CPacket());
        Runnable sb = () -> Play.receive(team("x", "y"));
        Runnable chest = () -> Play.receive(new class_3944(3, class_3917.field_17327, class_2561.method_43470("Chest")));
        // A player-list update for Alex at 42 ms. The switches expect a ping line for it only when
        // logTabLatencyChanges is on.
        Runnable latency = () -> Play.receive(new class_2703(EnumSet.of(class_2703.class_5893.field_29138), List.of(new class_2703.class_2705(
                UUID.randomUUID(), new GameProfile(UUID.randomUUID(), "Alex"), 42, class_1934.field_9215, null))));
        // The action bar message comes first, then the shop command, and the tick lets the shop
        // screen open. That screen is logged as a ShopScreen page unless logCustomScreens is off.
        Runnable shop = () -> { Play.actionBar("You are no longer in combat"); Play.command("shop"); Play.tick(); };
        // Each case isolates one switch. For example, with logPackets off the chest produces no
        // '[PKT' line, yet the team packet still gives '[SB] SetPlayerTeam', so the scoreboard log
        // does not depend on the packet log.
        return Stream.of(
            when(c -> {}, spam, "KeepAliveS2CPacket", false),
            when(c -> c.logAllPackets = true, spam, "[PKT ▼ IN ] KeepAliveS2CPacket", true),
            when(c -> c.logPackets = false, chest, "[PKT", false),
            when(c -> c.logPackets = false, sb, "[SB] SetPlayerTeam", true),
            when(c -> c.logScoreboard = false, sb, "[SB]", false),
            when(c -> c.logTabList = false, () -> Play.receive(tab("h" + UUID.randomUUID(), "f")), "[TAB]", false),
            when(c -> {}, latency, "[TAB]", false),
            when(c -> c.logging.logTabLatencyChanges = true, latency, "[TAB]   -> 'Alex' ping=42ms", true),
            when(c -> c.logOutbound = false, () -> Play.command("spawn"), "[PKT", false),
            when(c -> c.logScreens = false, chest, "[SCREEN]", false),
            when(c -> {}, shop, "[SCREEN] -> ShopScreen page", true),
            when(c -> c.logging.logCustomScreens = false, shop, "[SCREEN]", false),
            when(c -> {}, () -> Play.mc().method_1507(new RulesScreen(false)), "[DIALOG]", false),
            when(c -> {}, () -> Play.mc().method_1507(new ServerDialog()), "[DIALOG]   class_4185 @(10,20 150x20) active=true vis=true msg='Accept'", true),
            when(c -> c.logging.logCustomScreens = false, () -> Play.mc().method_1507(new ServerDialog()), "[DIALOG]", false));
    }

    /**
     * Packs one case in the order the parameterized test takes its arguments.
     */
    static Arguments when(Consumer<Config> setup, Runnable action, String text, boolean logged) {
        return Arguments.of(setup, action, text, logged);
    }

    @ParameterizedTest
    @MethodSource("switches")
    void theLogSwitchesAndFiltersDecideWhatIsWritten(Consumer<Config> setup, Runnable action, String text, boolean logged) {
        // The three switches every case assumes are turned on before the case's own setup, which
        // may turn one of them off again.
        Play.fresh();
        GarmeLin.CONFIG.devMode = true;
        GarmeLin.CONFIG.logPackets = true;
        GarmeLin.CONFIG.logOutbound = true;
        setup.accept(GarmeLin.CONFIG);
        String log = log(action);
        Play.mc().method_1507(null);
        // The captured log is the failure message, so a mismatch shows what was actually written.
        assertEquals(logged, log.contains(text), log);
    }

    @Test
    void theTabHeaderIsLoggedOnlyWhenItChanges() {
        Play.fresh();
        GarmeLin.CONFIG.devMode = true;
        // The header stays the same across all four packets; only the footer and the switch
        // change.
        String header = "Online " + UUID.randomUUID();
        String log = log(() -> {
            Play.receive(tab(header, "Ping: 1 ms"));
            Play.receive(tab(header, "Ping: 1 ms"));
            Play.receive(tab(header, "Ping: 2 ms"));
            GarmeLin.CONFIG.logging.logTabOnChangeOnly = false;
            Play.receive(tab(header, "Ping: 2 ms"));
        });
        // Splitting with limit -1 keeps trailing empty pieces, so the number of pieces minus one
        // is the number of occurrences. The first packet, the footer change to 2 ms and the repeat
        // after logTabOnChangeOnly is turned off make 3. The exact repeat is skipped.
        assertEquals(3, log.split("\\[TAB\\] HEADER: " + header, -1).length - 1, log);
    }
}
