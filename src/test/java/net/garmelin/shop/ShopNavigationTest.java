/*
 * Clicks through the default shop after setUp opens it. Moves between categories and back panes
 * stay on the client, while a command category or entry sends its command without the slash and
 * closes the shop on the next tick. Clicks in the player inventory are forwarded as clicks in the
 * player's own menu. A command that opens a server container arms a back pane, drawn over slot 18
 * of the next container only. Clicking it sends a packet for that container and reopens the shop.
 */
package net.garmelin.shop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import net.minecraft.class_1713;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2813;
import net.minecraft.class_2815;
import net.minecraft.class_332;
import net.minecraft.class_3917;
import net.minecraft.class_3944;
import net.minecraft.class_465;
import net.garmelin.Config;
import net.garmelin.GarmeLin;
import net.garmelin.Play;
import net.garmelin.screen.ShopScreen;

/** Clicks through the shop pages: categories, back panes, command entries and the shard shop. */
class ShopNavigationTest {
    @BeforeEach
    void setUp() {
        // Every test starts on the main shop page, which appears on the tick after the command.
        Play.fresh();
        Play.command("shop");
        Play.tick();
    }

    private static String title() { return Play.screen().method_25440().getString(); }

    @Test
    void categoryOpensItsPageAndTheBackPaneReturnsToTheMainPage() {
        // Slot 11 is the End category; its page puts the back pane at slot 18.
        Play.clickSlot(11);
        assertEquals("ꜱʜᴏᴘ - ᴇɴᴅ", title());
        assertEquals("Ender Chest", Play.slotName(9));
        assertEquals("ʙᴀᴄᴋ", Play.slotName(18));
        Play.clickSlot(18);
        assertEquals("ꜱʜᴏᴘ", title());
        // No packets at all are sent while moving between shop pages.
        assertTrue(Play.sent().isEmpty(), "shop pages are client-side");
        Play.mc().method_1507(null);
    }

    @ParameterizedTest
    @ValueSource(strings = {"category", "entry"})
    void commandIsSentAndTheShopCloses(String where) {
        if (where.equals("category")) {
            // Index 1 is the category at slot 12. The leading slash is dropped when the command is
            // sent.
            GarmeLin.CONFIG.shopMenu.categories.get(1).command = "/warp nether";
            Play.clickSlot(12);
        } else {
            GarmeLin.CONFIG.shopMenu.menu("end").items.get(0).command = "/warp nether";
            Play.clickSlot(11);
            Play.clickSlot(9);
        }
        assertEquals(List.of("warp nether"), Play.sentCommands());
        Play.tick();
        // The shop closes on the tick after the command, not at the click.
        assertNull(Play.screen());
    }

    @Test
    void inventoryClickReachesTheServerAsTheSameSlotOfThePlayersMenu() {
        // The main page has 27 slots, so slot 27 is the first main inventory slot and 54 the first
        // hotbar slot. They reach the server as slots 9 and 36 of container 0, and the second
        // click keeps its button 1.
        Play.clickSlot(27);
        Play.clickSlot(54, 1);
        assertEquals(List.of(new class_2813(0, 9, 0, class_1713.field_7790), new class_2813(0, 36, 1, class_1713.field_7790)),
                Play.sent(), "the first main-inventory slot is 9, the first hotbar slot 36");
        Play.mc().method_1507(null);
    }

    /** {shardshop}, or an entry with a command and backButton: the next container gets the back pane. */
    @ParameterizedTest
    @ValueSource(strings = {"shardshop", "entry with backButton"})
    void containerTheCommandOpensGetsTheBackPane(String how) {
        // Slot 15 on the main page is the shard shop, whose command is sent as 'shardshop'.
        String expected = "shardshop";
        if (how.equals("shardshop")) {
            Play.clickSlot(15);
        } else {
            Config.ShopEntry e = GarmeLin.CONFIG.shopMenu.menu("end").items.get(0);
            e.command = "/warp end";
            e.backButton = true;
            expected = "warp end";
            Play.clickSlot(11);
            Play.clickSlot(9);
        }
        assertEquals(List.of(expected), Play.sentCommands());
        // The shop stays open until the server's container arrives.
        assertInstanceOf(ShopScreen.class, Play.screen(), "the shop stays until the server answers");

        // Container 7 is the next container after the command, so it receives the pane, drawn at
        // the screen position of its slot 18.
        Play.receive(new class_3944(7, class_3917.field_17326, class_2561.method_43470("Shard Shop")));
        class_465<?> shard = (class_465<?>) Play.screen();
        class_1735 corner = shard.method_17577().method_7611(18);
        int x = shard.field_2776 + corner.x, y = shard.field_2800 + corner.y;
        assertEquals("ʙᴀᴄᴋ", drawnAt(Play.frame(), "item", x, y));

        // Cursor coordinates are in window pixels, so the GUI position is multiplied by the scale
        // factor to hover over the pane.
        int scale = Play.mc().method_22683().getScaleFactor();
        Play.mc().field_1729.field_1795 = (x + 5) * scale;
        Play.mc().field_1729.field_1794 = (y + 5) * scale;
        assertEquals("ʙᴀᴄᴋ", drawnAt(Play.frame(), "tooltip", x + 5, y + 5));

        // The pane click sends a packet for container 7 and no slot click, then reopens the main
        // shop page.
        Play.clickSlot(18);
        assertTrue(Play.sent().contains(new class_2815(7)));
        assertFalse(Play.sent().stream().anyMatch(p -> p instanceof class_2813), "the click is not passed to the server");
        assertEquals("ꜱʜᴏᴘ", title());
        assertNull(drawnAt(Play.frame(), "tooltip", x + 5, y + 5), "the pane's tooltip left with its container");

        // Disarmed: the next container is left alone.
        Play.receive(new class_3944(8, class_3917.field_17326, class_2561.method_43470("Chest")));
        // The pane is armed for one container only, so container 8 draws nothing at that slot.
        assertNull(drawnAt(Play.frame(), "item", x, y));
        Play.mc().method_1507(null);
    }

    private static String drawnAt(class_332 frame, String kind, int x, int y) {
        // Returns the item name of the first drawn operation of the given kind at exactly x, y, or
        // null if there is none. The cast fails if a matching operation holds something other than
        // a class_1799.
        for (class_332.Op op : frame.drawn)
            if (op.kind().equals(kind) && op.x() == x && op.y() == y) return ((class_1799) op.what()).method_7964().getString();
        return null;
    }
}
