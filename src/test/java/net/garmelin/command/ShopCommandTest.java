/*
 * Drives the client-side /shop command through Play. A typed command is handled on the next tick:
 * it either opens the shop screen or, where the shop is not offered, goes to the server as a sent
 * command. Each case starts from Play.fresh. The combat case sets and clears a combat tag with
 * action-bar lines around the command, showing that the refusal is decided when the command is
 * typed.
 */
package net.garmelin.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_2583;
import net.garmelin.Config;
import net.garmelin.GarmeLin;
import net.garmelin.Play;
import net.garmelin.screen.ShopScreen;

/** /shop typed by the player: the main page, where it is not offered, and the combat lock. */
class ShopCommandTest {
    /**
     * The cases change the connection and config fields, so each one starts from a reset client
     * and config.
     */
    @BeforeEach
    void setUp() { Play.fresh(); }

    @Test
    void shopOpensTheMainPageOnTheNextTick() {
        Play.command("shop");
        // The screen stays closed right after the command; opening waits for the following
        // Play.tick.
        assertNull(Play.screen());
        Play.tick();
        assertInstanceOf(ShopScreen.class, Play.screen());
        assertEquals("ꜱʜᴏᴘ", Play.screen().method_25440().getString());
        // Slot 11 of the main page is checked by the name it shows.
        assertEquals("ᴇɴᴅ", Play.slotName(11));
        assertTrue(Play.sentCommands().isEmpty(), "a client command is not sent to the server");
    }

    @ParameterizedTest
    @ValueSource(strings = {"off the server", "shop disabled", "config not loaded"})
    void shopIsNotOfferedSoItGoesToTheServer(String why) {
        switch (why) {
            case "off the server" -> Play.mc().connect("play.example.net");
            case "shop disabled" -> GarmeLin.CONFIG.shopEnabled = false;
            // The default branch removes the config altogether.
            default -> GarmeLin.CONFIG = null;
        }
        // With no config, the dispatcher rejects the input with a syntax error instead of handling
        // it.
        if (GarmeLin.CONFIG == null) {
            // Before the config loads there is no server session yet, so only the offer is checked.
            assertThrows(CommandSyntaxException.class, () -> ClientCommandManager.getActiveDispatcher()
                    .execute("shop", new FabricClientCommandSource() {}));
            // Puts a config back so the return leaves one for later cases.
            GarmeLin.CONFIG = new Config();
            return;
        }
        Play.command("shop");
        // The config is restored after the command was typed but before the tick, and the shop
        // still does not open, so the choice was made at typing time.
        GarmeLin.CONFIG = new Config();
        Play.tick();
        assertNull(Play.screen());
        assertEquals(List.of("shop"), Play.sentCommands());
    }

    @Test
    void shopIsRefusedInCombatUntilTheTagEnds() {
        List<class_2960> played = Play.mc().method_1483().played;
        // Counts the sounds already played so that only those caused by the refusal are compared.
        int heard = played.size();
        Play.actionBar("You are in combat! Do not log out.");
        Play.command("shop");
        // The tag ends before the tick that handles the command, yet the command is refused, so
        // the combat state is read when /shop is typed.
        Play.actionBar("You are no longer in combat.");
        Play.tick();
        assertNull(Play.screen());
        class_2561 line = Play.mc().field_1705.method_1743().messages.get(0);
        assertEquals("You cannot do this in combat.", line.getString());
        // The refusal line has the empty style with a single colour, class_124.field_1061, added.
        assertEquals(class_2583.field_24360.method_10977(class_124.field_1061), line.method_10866());
        // Exactly one sound follows the refusal.
        assertEquals(List.of(class_2960.method_60656("entity.villager.no")), played.subList(heard, played.size()));

        // Out of combat, the same command now opens the shop.
        Play.command("shop");
        Play.tick();
        assertInstanceOf(ShopScreen.class, Play.screen());
        // Closes the screen so it does not stay open past the test.
        Play.mc().method_1507(null);
    }
}
