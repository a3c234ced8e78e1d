/*
 * Checks how the configured shop lays out its pages by opening it with the shop command plus a
 * tick and inspecting the chest. pageSlots subtracts the 36 player inventory slots to get the page
 * size. The cases cover rounding mainSize to whole rows, categories at out-of-range or shared
 * slots, unknown material and potion names, and where a sub-page's back pane goes among its items.
 */
package net.garmelin.shop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import net.minecraft.class_465;
import net.garmelin.Config;
import net.garmelin.GarmeLin;
import net.garmelin.Play;

/** How the shop config lays out its pages: rows, slots out of range, shared slots, the back pane. */
class ShopConfigRulesTest {
    @BeforeEach
    void setUp() { Play.fresh(); }

    private static void openShop() {
        Play.command("shop");
        // The shop appears on the tick after the command, not at once.
        Play.tick();
    }

    private static int pageSlots() { return ((class_465<?>) Play.screen()).method_17577().field_7761.size() - 36; }

    /**
     * Sizes round up to whole rows of 9 and stay between 9 and 54: 10 gives 18, 0 and -5 give 9,
     * and 100 gives 54.
     */
    @ParameterizedTest
    @CsvSource({"27,27", "10,18", "9,9", "0,9", "-5,9", "54,54", "100,54"})
    void sizeIsRoundedUpToWholeRowsOfOneToSix(int size, int slots) {
        GarmeLin.CONFIG.shopMenu.mainSize = size;
        openShop();
        assertEquals(slots, pageSlots());
        // Closes the shop so the next parameter starts without it.
        Play.mc().method_1507(null);
    }

    @Test
    void mainPageSkipsOutOfRangeSlotsAndTheLaterCategoryWinsASharedSlot() {
        // On the 27-slot main page, slots -1 and 27 are out of range and skipped, while 26 is the
        // last valid slot. Slot 11 already holds the End category, so the later entry in the list
        // takes it over.
        List<Config.ShopCategory> cats = GarmeLin.CONFIG.shopMenu.categories;
        cats.add(category("&fLow", -1, "warp low"));
        cats.add(category("&fHigh", 27, "warp high"));
        cats.add(category("&fCorner", 26, "warp corner"));
        cats.add(category("&fLater", 11, "warp later"));
        openShop();
        assertEquals("Corner", Play.slotName(26));
        assertEquals("Later", Play.slotName(11));
        Play.clickSlot(11);
        // The click sends Later's command, which shows that slot 11 now belongs to Later.
        assertEquals(List.of("warp later"), Play.sentCommands());
        Play.tick();
    }

    @Test
    void aMaterialOrPotionThatIsNoItemNameFallsBackToTheDefaultItem() {
        // 'END STONE' has a space, so it names no item and the category shows a barrier. It still
        // opens the end page.
        GarmeLin.CONFIG.shopMenu.categories.get(0).material = "END STONE";
        Config.ShopEntry potion = entry("&fBrew", 0);
        // An unknown potion name does not stop the entry from being shown under its name.
        potion.potion = "strong healing";
        GarmeLin.CONFIG.shopMenu.menu("end").items.add(potion);
        openShop();
        assertEquals("barrier", ((class_465<?>) Play.screen()).method_17577().method_7611(11).method_7677().method_7909().toString());
        Play.clickSlot(11);
        assertEquals("Brew", Play.slotName(0));
        Play.mc().method_1507(null);
    }

    /**
     * A back slot of -1 puts the pane at slot 18, and 26 uses the last slot. 27 lies past the
     * page, so no pane is shown. Items at -1 and 27 are dropped, and the item at 18 gives way only
     * when the pane is there.
     */
    @ParameterizedTest
    @CsvSource({"-1,18", "26,26", "27,-1"})
    void subPageBackPaneTakesItsSlotAndDropsPastThePage(int backSlot, int shownAt) {
        Config.ShopMenu end = GarmeLin.CONFIG.shopMenu.menu("end");
        end.backSlot = backSlot;
        end.items.add(entry("&fLost", -1));
        end.items.add(entry("&fAlso lost", 27));
        end.items.add(entry("&fUnder", 18));
        end.items.add(entry("&fShulker Twin", 17));
        openShop();
        Play.clickSlot(11);
        assertEquals(27, pageSlots());
        assertEquals("Shulker Twin", Play.slotName(17));
        for (int i = 0; i < 27; i++) {
            String name = Play.slotName(i);
            assertFalse(name.toLowerCase().contains("lost"), "slot " + i);
            // Only slot shownAt holds the back pane, and no slot does when shownAt is -1.
            assertEquals(i == shownAt, name.equals("ʙᴀᴄᴋ"), "back pane at " + i);
        }
        if (shownAt != 18) assertEquals("Under", Play.slotName(18));
        if (shownAt >= 0) {
            Play.clickSlot(shownAt);
            // The back pane returns to the main shop page.
            assertEquals("ꜱʜᴏᴘ", Play.screen().method_25440().getString());
        }
        Play.mc().method_1507(null);
    }

    private static Config.ShopCategory category(String name, int slot, String command) {
        Config.ShopCategory c = new Config.ShopCategory("DIRT", name, slot, null, new ArrayList<>());
        c.command = command;
        return c;
    }

    private static Config.ShopEntry entry(String name, int slot) {
        Config.ShopEntry e = new Config.ShopEntry();
        e.material = "DIRT";
        e.name = name;
        e.slot = slot;
        return e;
    }
}
