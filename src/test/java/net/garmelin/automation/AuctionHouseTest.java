/*
 * Drives the buy flow end to end through Play. A /shop command and two slot clicks open the buy
 * page, which sends the ah search. serverOpensAh then acts for the server: it opens a container
 * with sync id AH and fills it with listings. Assertions read the buy page's lore through shown()
 * and the auction clicks the client sent through clicks(). Each test starts from Play.fresh with a
 * zero command gap and a long buy resolve time, which single tests override. Teardown cancels any
 * automation left running and closes the screen, so nothing carries into the next test.
 */
package net.garmelin.automation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import net.minecraft.class_1109;
import net.minecraft.class_1713;
import net.minecraft.class_1799;
import net.minecraft.class_1844;
import net.minecraft.class_2561;
import net.minecraft.class_2649;
import net.minecraft.class_2813;
import net.minecraft.class_2815;
import net.minecraft.class_2960;
import net.minecraft.class_3417;
import net.minecraft.class_3917;
import net.minecraft.class_3944;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_465;
import net.minecraft.class_7923;
import net.minecraft.class_9290;
import net.minecraft.class_9334;
import net.garmelin.GarmeLin;
import net.garmelin.Play;
import net.garmelin.screen.ConfirmScreen;

/** Buying a shop item through the auction house the server opens, hidden behind the buy page. */
class AuctionHouseTest {
    /**
     * Sync id of the auction container. clicks() keeps only the click packets that carry it, and a
     * cancel shows up as a close packet for it.
     */
    private static final int AH = 42;

    @BeforeEach
    void setUp() {
        Play.fresh();
        GarmeLin.CONFIG.ah.ahCmdMinGapMs = 0;
        // At 60 s the resolve time outlasts every test, so a second buy waits until the inventory
        // shows the first, as the first test checks. Tests that press Buy several times set it to
        // -1 instead, and their queued buys then go out on the following ticks.
        GarmeLin.CONFIG.ah.buyResolveMs = 60_000;
    }

    @AfterEach
    void tearDown() {
        // cancelIgnoreMs is zeroed before the cancel, and the final tick leaves the next test with
        // no screen open.
        GarmeLin.CONFIG.ah.cancelIgnoreMs = 0;
        AhAutomation.cancel(Play.mc());
        Play.mc().method_1507(null);
        Play.tick();
    }

    @Test
    void buyPageSearchesScansBuysAndConfirmsByInventory() {
        // Category slot 11 and then entry slot 10 lead to the ender pearl buy page, whose search
        // is the only command sent.
        openBuyPage(11, 10);
        class_437 buy = Play.screen();
        assertInstanceOf(ConfirmScreen.class, buy);
        assertEquals(List.of("ah ender_pearl"), Play.sentCommands());

        // Unit prices are 1500 / 16 = 93.75 for slot 3 and 130 for slot 20, so the sixteen-stack
        // is the lowest. The ender chest in slot 30 is not a pearl and is not counted, which gives
        // two listings scanned.
        Map<Integer, class_1799> listings = Map.of(3, listing("ender_pearl", 16, "$1.5K"),
                20, listing("ender_pearl", 1, "$130"), 30, listing("ender_chest", 1, "$5"));
        serverOpensAh(listings);
        assertSame(buy, Play.screen(), "the auction house stays hidden behind the buy page");
        // Two ticks let the scan read the filled container before the lore is checked.
        Play.ticks(2);
        assertEquals(List.of("Lowest price: $1.5K", "Stack: x16", "Listings scanned: 2"), shown());

        // Two presses of Buy in slot 15 send only one auction click, on the cheapest listing.
        Play.clickSlot(15);
        Play.clickSlot(15);
        Play.tick();
        assertEquals(List.of(3), clicks());

        AtomicReference<String> pressed = new AtomicReference<>();
        // When a server confirm dialog opens over the page, its Yes is pressed and the buy page
        // comes back on top.
        Play.mc().method_1507(serverDialog("Are you sure?", pressed));
        assertEquals("Yes", pressed.get());
        assertSame(buy, Play.screen());

        Play.tick();
        assertEquals(List.of(3), clicks(), "the second buy waits for the first");
        // Slot 54 is the first player-inventory slot after the 54 auction slots, so sixteen pearls
        // there confirm the first buy. The listings are copied because fill replaces every slot.
        Map<Integer, class_1799> after = new HashMap<>(listings);
        after.put(54, item("ender_pearl", 16));
        fill(after);
        Play.tick();
        assertEquals(List.of(3, 3), clicks(), "the inventory confirmed the first buy");
    }

    @ParameterizedTest
    @CsvSource(delimiter = '|', value = {"Price: $1.5K|$1.5K", "$2,500|$2.5K", "$ 3m|$3M", "Price: $4.5B|$4.5B",
            "$1T|$1T", "Price: 750|$750", "Cost: 2.5k|$2.5K", "Seller: Steve42|Scanning…"})
    void priceIsReadFromTheLore(String lore, String price) {
        // The end menu's first entry gets a search starting with chest, and the buy page at entry
        // slot 9 is opened. One ender chest listing carries the lore under test. $2,500 reads as
        // 2500 and shows as $2.5K, and a bare 750 shows as $750. The Seller line gives no price,
        // so the page stays at Scanning… with nothing counted.
        GarmeLin.CONFIG.shopMenu.menu("end").items.get(0).search = "chest " + lore;
        openBuyPage(11, 9);
        serverOpensAh(Map.of(5, listing("ender_chest", 1, lore)));
        Play.ticks(2);
        assertEquals(List.of("Lowest price: " + price, "Stack: x1",
                "Listings scanned: " + (price.startsWith("$") ? 1 : 0)), shown());
    }

    @Test
    void potionListingsMatchTheEntrysPotion() {
        // Of the five listings, only tipped arrows whose potion is slow falling or its long form
        // count. The healing arrow, the arrow without a potion and the plain arrow are skipped, so
        // $40 is the lowest of two.
        openBuyPage(13, 17);
        assertEquals(List.of("ah slow falling"), Play.sentCommands());
        serverOpensAh(Map.of(0, potion("tipped_arrow", "healing", "$1"), 1, listing("tipped_arrow", 1, "$2"),
                2, potion("arrow", "slow_falling", "$3"), 3, potion("tipped_arrow", "long_slow_falling", "$40"),
                4, potion("tipped_arrow", "slow_falling", "$50")));
        Play.ticks(2);
        assertEquals(List.of("Lowest price: $40", "Stack: x1", "Listings scanned: 2"), shown());
    }

    /** Only listings within buyThreshold of the best unit price, and under maxPriceEach, are bought. */
    @Test
    void buyPoolKeepsToTheThresholdAndMaxPrice() {
        // The 64-stack at $6.4K is above maxPriceEach 5000 and drops out. The best unit price is
        // then 2400 / 16 = 150, and 150 × 1.25 = 187.5 leaves out the single at $190, so all three
        // buys go to slot 7.
        GarmeLin.CONFIG.ah.buyThreshold = 1.25;
        GarmeLin.CONFIG.ah.maxPriceEach = 5000;
        GarmeLin.CONFIG.ah.buyResolveMs = -1;
        openBuyPage(11, 10);
        serverOpensAh(Map.of(44, listing("ender_pearl", 64, "$6.4K"), 7, listing("ender_pearl", 16, "$2.4K"),
                43, listing("ender_pearl", 1, "$190")));
        Play.tick();
        for (int i = 0; i < 3; i++) Play.clickSlot(15);
        Play.ticks(4);
        assertEquals(List.of(7, 7, 7), clicks());
    }

    @Test
    void queueHoldsAtMostMaxQueuedBuys() {
        // With room for two queued buys, the third press is never sent, even after five ticks.
        GarmeLin.CONFIG.ah.maxQueuedBuys = 2;
        GarmeLin.CONFIG.ah.buyResolveMs = -1;
        openBuyPage(11, 10);
        serverOpensAh(Map.of(8, listing("ender_pearl", 1, "$10")));
        Play.tick();
        for (int i = 0; i < 3; i++) Play.clickSlot(15);
        Play.ticks(5);
        assertEquals(List.of(8, 8), clicks());
    }

    /** next: what the next buy does after the reply (same slot, other slot, or none). */
    @ParameterizedTest
    @CsvSource({"Please slow down!,true,same", "You don't have enough money!,false,none",
            "This item has already been bought!,true,other", "Your inventory is full!,false,none"})
    void serverRepliesToABuy(String reply, boolean hidden, String next) throws InterruptedException {
        openBuyPage(11, 10);
        // Both listings have the same price, so either may be clicked first; the test reads the
        // first click instead of assuming which.
        serverOpensAh(Map.of(2, listing("ender_pearl", 1, "$100"), 30, listing("ender_pearl", 1, "$100")));
        Play.tick();
        for (int i = 0; i < 3; i++) Play.clickSlot(15);
        Play.tick();
        int first = clicks().get(0);
        Play.chatLine(class_2561.method_43470(reply));
        // Hidden replies are kept out of the chat HUD.
        assertEquals(hidden, !Play.chat().contains(reply));
        Play.tick();
        // The sleep lets 160 ms of wall-clock time pass between the two ticks before the follow-up
        // click is checked.
        Thread.sleep(160);
        Play.tick();
        // After slow down the same slot is clicked again, and after already bought the other slot.
        // After no money or a full inventory nothing more is clicked.
        List<Integer> expected = switch (next) {
            case "same" -> List.of(first, first);
            case "other" -> List.of(first, first == 2 ? 30 : 2);
            default -> List.of(first);
        };
        assertEquals(expected, clicks());
        if (!next.equals("none")) return;
        // At -1 the queued buys would go out on the next ticks, so a single click here shows the
        // queue was emptied.
        GarmeLin.CONFIG.ah.buyResolveMs = -1;
        Play.ticks(2);
        assertEquals(expected, clicks(), "the queued buys were dropped");
    }

    @Test
    void movingCancelsAndVillagersAreMutedWhileItRuns() {
        openBuyPage(11, 10);
        serverOpensAh(Map.of(2, listing("ender_pearl", 1, "$100")));
        Play.tick();
        // Of a villager sound and a button click played while the run is active, only the click is
        // heard.
        List<class_2960> played = Play.mc().method_1483().played;
        int heard = played.size();
        Play.mc().method_1483().method_4873(class_1109.method_4758(class_3417.field_15008, 1f));
        Play.mc().method_1483().method_4873(class_1109.method_4758(class_3417.field_15015, 1f));
        assertEquals(List.of(class_2960.method_60656("ui.button.click")), played.subList(heard, played.size()));

        // A step of 0.1 blocks keeps the page. A full block ends the run: the screen closes, a
        // close goes out for the auction container, and afterwards the villager sound plays again.
        Play.mc().field_1724.setPos(0.1, 0, 0);
        Play.tick();
        assertInstanceOf(ConfirmScreen.class, Play.screen(), "a small step does not cancel");
        Play.mc().field_1724.setPos(1, 0, 0);
        Play.tick();
        assertNull(Play.screen());
        assertTrue(Play.sent().contains(new class_2815(AH)));
        Play.mc().method_1483().method_4873(class_1109.method_4758(class_3417.field_15008, 1f));
        assertEquals(class_2960.method_60656("entity.villager.no"), played.get(played.size() - 1));
    }

    @Test
    void auctionHouseArrivingAfterACancelIsClosedAndTheShopPageRestored() {
        openBuyPage(11, 10);
        // Back in slot 18 cancels before the server has opened anything. An auction house that
        // arrives later is closed, the shop page stays on screen, and the player's open handler is
        // again their own inventory.
        Play.clickSlot(18);
        class_437 page = Play.screen();
        assertEquals("ꜱʜᴏᴘ - ᴇɴᴅ", page.method_25440().getString());
        Play.receive(new class_3944(AH, class_3917.field_17327, class_2561.method_43470("Auction House")));
        assertTrue(Play.sent().contains(new class_2815(AH)));
        assertSame(page, Play.screen());
        assertSame(Play.mc().field_1724.field_7498, Play.mc().field_1724.field_7512);
    }

    private static void openBuyPage(int category, int entry) {
        Play.command("shop");
        // The tick lets the shop page open after the command, before its slots are clicked.
        Play.tick();
        Play.clickSlot(category);
        Play.clickSlot(entry);
    }

    private static void serverOpensAh(Map<Integer, class_1799> slots) {
        Play.receive(new class_3944(AH, class_3917.field_17327, class_2561.method_43470("Auction House")));
        fill(slots);
    }

    private static void fill(Map<Integer, class_1799> slots) {
        // 90 slots: the 54 of the auction container followed by the 36 of the player's inventory.
        // All are empty unless the map sets them, since the packet replaces the whole contents.
        List<class_1799> contents = new ArrayList<>(Collections.nCopies(90, class_1799.field_8037));
        slots.forEach(contents::set);
        Play.receive(new class_2649(AH, contents));
    }

    private static class_1799 item(String id, int count) {
        // orElseThrow fails the test at once on an unknown id.
        return new class_1799(class_7923.field_41178.method_17966(class_2960.method_60656(id)).orElseThrow(), count);
    }

    private static class_1799 listing(String id, int count, String lore) {
        class_1799 s = item(id, count);
        s.method_57379(class_9334.field_49632, new class_9290(List.of(class_2561.method_43470(lore))));
        return s;
    }

    private static class_1799 potion(String id, String potion, String price) {
        class_1799 s = listing(id, 1, price);
        // The named potion from the potion registry is put on top of the listing's price lore.
        s.method_57379(class_9334.field_49651,
                new class_1844(class_7923.field_41179.method_10223(class_2960.method_60656(potion)).orElseThrow()));
        return s;
    }

    /** The lore of the buy page's item: lowest price, stack, listings. */
    private static List<String> shown() {
        // Slot 13 holds the buy page's item, whose lore carries the three lines.
        class_1799 s = ((class_465<?>) Play.screen()).method_17577().method_7611(13).method_7677();
        List<String> out = new ArrayList<>();
        for (class_2561 line : s.method_58694(class_9334.field_49632).comp_2400()) out.add(line.getString());
        return out;
    }

    /** The auction slots the server was asked to click. */
    private static List<Integer> clicks() {
        List<Integer> out = new ArrayList<>();
        Play.sent().forEach(p -> {
            if (p instanceof class_2813 c && c.syncId() == AH) {
                // Every auction click must use this one click type; clicks on other containers are
                // ignored.
                assertEquals(class_1713.field_7790, c.actionType());
                out.add(c.slot());
            }
        });
        return out;
    }

    /** A server dialog: its buttons only record which one was pressed. */
    private static class_437 serverDialog(String title, AtomicReference<String> pressed) {
        return new class_437(class_2561.method_43470(title)) {
            @Override
            protected void method_25426() {
                // Both buttons sit at the same spot, and the recorded label tells which one the
                // mod pressed.
                for (String label : List.of("No", "Yes"))
                    method_37063(class_4185.method_46430(class_2561.method_43470(label), b -> pressed.set(label))
                            .method_46434(0, 0, 150, 20).method_46431());
            }
        };
    }
}
