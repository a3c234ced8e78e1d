/*
 * Runs a client-side auction-house buying loop as a state machine kept entirely in static fields,
 * so only one search can be active at a time. start sends the search command and moves from IDLE
 * to WAITING_FOR_AH. onAhIntercepted captures the opened container and moves to READY.
 * onBuyClicked queues purchases, and tick performs them one at a time through doBuy, which clicks
 * a listing and enters BUYING until an inventory rise, a chat reply or a timeout returns it to
 * READY. Chat text passed to onChatAllow schedules the matching handler on the client thread, and
 * cancel or reset returns everything to IDLE.
 */
package net.garmelin.automation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1713;
import net.minecraft.class_1799;
import net.minecraft.class_1842;
import net.minecraft.class_1844;
import net.minecraft.class_2561;
import net.minecraft.class_2815;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_364;
import net.minecraft.class_4069;
import net.minecraft.class_410;
import net.minecraft.class_4264;
import net.minecraft.class_437;
import net.minecraft.class_465;
import net.minecraft.class_6880;
import net.minecraft.class_7923;
import net.minecraft.class_9290;
import net.minecraft.class_9334;
import net.garmelin.Config;
import net.garmelin.GarmeLin;

/**
 * Buys matching listings from the auction house through a hidden {@code /ah}
 * screen. Items match by type and, for potions, by base potion id.
 */
@Environment(EnvType.CLIENT)
public final class AhAutomation {
    /**
     * Holds only static members, so it is never instantiated.
     */
    private AhAutomation() {}

    /**
     * Falls back to a default-constructed config while the global config is null, so every limit
     * read below always has a value.
     */
    private static Config.AhConfig ah() {
        return GarmeLin.CONFIG != null ? GarmeLin.CONFIG.ah : DEFAULTS;
    }
    private static final Config.AhConfig DEFAULTS = new Config.AhConfig();
    /**
     * Listings are read from slots 0 through 44; scanItems never looks at higher indexes.
     */
    private static final int ITEM_SLOT_MAX = 45;

    @Environment(EnvType.CLIENT)
    private enum State {
        /**
         * IDLE: no search. WAITING_FOR_AH: the command was sent and no container is captured yet.
         * READY: a container is captured and a buy may start. BUYING: a listing was clicked and
         * its outcome is pending.
         */
        IDLE, WAITING_FOR_AH, READY, BUYING
    }

    /**
     * Volatile because onChatAllow reads it directly, while the handlers it triggers are deferred
     * through execute.
     */
    private static volatile State state = State.IDLE;

    private static String targetSearch = "";
    /**
     * Item used by matchesTarget; while it is empty, matchesTarget rejects every candidate, so
     * nothing can be scanned or bought.
     */
    private static class_1799 matchTemplate = class_1799.field_8037;
    /**
     * Key under which PriceCache stores and looks up prices; start sets it to the search query.
     */
    private static String cacheKey = "";

    /**
     * Captured auction menu; null means none is captured and scanItems, doBuy and closeHiddenAh do
     * nothing.
     */
    private static class_1703 ahMenu = null;
    /**
     * Container id of ahMenu, or -1; ahOpen compares it against the player's current container.
     */
    private static int ahContId = -1;

    private static class_437 storedConfirmScreen = null;
    /**
     * Epoch ms until which shouldIgnoreAh reports true. reset does not clear it, so the
     * suppression set by cancel outlives the reset that cancel performs.
     */
    private static long ignoreAhUntilMs = 0;

    /**
     * Total price of the listing with the best unit price, taken from a scan or from the cache;
     * commonStack is that listing's item count.
     */
    private static double lowestPrice = 0;
    private static int commonStack = 1;
    private static int totalScanned = 0;
    private static double bestBuyPrice = 0;

    /**
     * Maps slot index to total listing price for matching listings with a positive parsed price;
     * it is rebuilt by every scan.
     */
    private static final Map<Integer, Double> slotPrices = new HashMap<>();
    /**
     * Slots pickBuySlot skips after an 'already bought' reply; cleared on a confirmed buy or when
     * a new queue starts from zero.
     */
    private static final Set<Integer> excludedSlots = new HashSet<>();

    /**
     * Slot of the most recent click; onAlreadyBought excludes it, and onSlowDown logs it.
     */
    private static int lastTriedSlot = -1;
    /**
     * Slot doBuy keeps buying from while it still holds a matching item; -1 forces a fresh pick.
     */
    private static int lockedSlot = -1;
    /**
     * Time of the last click or confirm press; tick times out a buy once buyResolveMs has passed
     * since it.
     */
    private static long buyActionMs = 0;
    /**
     * Time of the last request that was actually sent, or 0; drives the retry and reopen intervals
     * in tick.
     */
    private static long lastAhRequestMs = 0;
    /**
     * Time of the last dispatched command, enforcing ahCmdMinGapMs across all send sites; reset
     * leaves it untouched.
     */
    private static long lastAhCmdMs = 0;
    /**
     * Lets handleConfirmScreen press Yes once per click.
     */
    private static boolean awaitingConfirm = false;
    /**
     * True from a click until it resolves; the chat handlers ignore replies while it is false.
     */
    private static boolean awaitingResult = false;

    /**
     * Number of buys still to perform, capped at maxQueuedBuys.
     */
    private static int pendingBuys = 0;
    /**
     * Earliest time tick may run doBuy or reopen the auction house.
     */
    private static long nextActionMs = 0;
    /**
     * Count of matching items in the inventory taken just before a click; a later count above it
     * means the buy landed.
     */
    private static int invBaseline = 0;

    /**
     * Set after a rebuy-enabled 'already bought' reply; doBuy then rechecks the inventory once
     * before clicking again.
     */
    private static boolean pendingRebuyVerify = false;
    private static final long REBUY_VERIFY_SETTLE_MS = 150;

    /**
     * Position from the previous tick; playerMoved compares against it.
     */
    private static double lastX, lastY, lastZ;
    private static boolean posInit = false;

    private static boolean hasFreshScan = false;
    private static boolean hasCachedPrice = false;

    /**
     * Makes dumpAhSlots run only on the first capture after each reset.
     */
    private static boolean dumped = false;

    private static final Random RNG = new Random();

    // ---------------------------------------------------------------- public API

    /**
     * Begin hunting for {@code searchQuery}. Sends {@code /ah <search>}; the AH
     * screen interceptor takes it from there.
     */
    public static void start(String searchQuery, class_1799 matchStack, class_310 mc, class_437 confirmScreen) {
        // A null config counts as enabled; only an explicit disabled flag stops the start.
        if (GarmeLin.CONFIG != null && !GarmeLin.CONFIG.ahAutomation) return;
        // Passing false clears state without sending a close for any previous container.
        reset(mc, false); // start from a clean slate
        targetSearch = searchQuery;
        // A null match stack becomes the empty item, which matchesTarget rejects, so such a search
        // scans and buys nothing.
        matchTemplate = matchStack == null ? class_1799.field_8037 : matchStack.method_7972();
        cacheKey = searchQuery;
        storedConfirmScreen = confirmScreen;
        state = State.WAITING_FOR_AH;
        // Clears an earlier cancel's suppression so the container this start requests is not
        // closed.
        ignoreAhUntilMs = 0;

        // A cache hit fills the HUD price at once; the first scan with matches later overwrites
        // it. The cached stack is clamped to at least 1.
        PriceCache.Entry cached = PriceCache.get(cacheKey);
        if (cached != null) {
            lowestPrice = cached.price;
            commonStack = Math.max(1, cached.stack);
            hasCachedPrice = true;
            GarmeLin.LOGGER.info("[AH] /ah {} → cached price {} (x{})",
                    searchQuery, formatPrice(lowestPrice), commonStack);
        } else {
            GarmeLin.LOGGER.info("[AH] /ah {} → no cache, waiting for hidden AH", searchQuery);
        }
        // Only stamp the throttle when the send actually happened — mirrors
        // requestAh() so the two send sites stay in parity.
        lastAhRequestMs = sendAhCommand(mc) ? System.currentTimeMillis() : 0L;
    }

    /**
     * @return {@code false} if there is no player, {@code targetSearch} is blank
     *         or the last command was sent too recently (the command was not
     *         sent — caller must NOT stamp a throttle). {@code true} if the
     *         command was dispatched.
     */
    private static boolean sendAhCommand(class_310 mc) {
        // A blank target means reset already ran, so there is nothing to search for.
        if (mc.field_1724 == null || targetSearch.isEmpty()) return false;
        long now = System.currentTimeMillis();
        // Example: with a 1000 ms gap and the last command 400 ms ago, this returns false and
        // nothing is sent.
        if (now - lastAhCmdMs < ah().ahCmdMinGapMs) return false;
        mc.field_1724.field_3944.method_45730("ah " + targetSearch);
        lastAhCmdMs = now;
        return true;
    }

    /**
     * True only while not idle and the query equals the target exactly, case included.
     */
    public static boolean isActiveFor(String searchQuery) {
        return state != State.IDLE && targetSearch.equals(searchQuery);
    }

    public static void rebind(class_437 confirmScreen) {
        storedConfirmScreen = confirmScreen;
    }

    public static void cancel(class_310 mc) {
        // Cancelling while idle does nothing and leaves any earlier suppression as it was.
        if (state == State.IDLE) return;
        GarmeLin.LOGGER.info("[AH] Cancelled — suppressing AH reopen for {}ms", ah().cancelIgnoreMs);
        // Later AH containers inside this window are closed through onIgnoredAh instead of being
        // captured.
        ignoreAhUntilMs = System.currentTimeMillis() + ah().cancelIgnoreMs;
        reset(mc, true);
    }

    public static boolean isActive()    { return state != State.IDLE; }
    public static boolean isWaitingForAh(){ return state == State.WAITING_FOR_AH; }
    public static boolean shouldIgnoreAh() { return System.currentTimeMillis() < ignoreAhUntilMs; }
    public static class_437 getStoredConfirmScreen() { return storedConfirmScreen; }

    public static String formattedLowestPrice() {
        // Shows "Scanning…" until a cache hit or a scan with at least one match has set a price.
        return (hasFreshScan || hasCachedPrice) ? formatPrice(lowestPrice) : "Scanning…";
    }
    public static int    commonStack()  { return commonStack; }
    public static int    totalScanned() { return totalScanned; }

    /**
     * Takes over the menu of an intercepted AH screen and scans its listings.
     */
    public static void onAhIntercepted(class_310 mc, class_465<?> screen) {
        // The menu and container id come from the intercepted screen; later scans and clicks go to
        // this menu.
        ahMenu = screen.method_17577();
        ahContId = ahMenu.field_7763;

        // Only the first capture after a request changes state; a recapture while READY or BUYING
        // leaves the state alone.
        if (state == State.WAITING_FOR_AH) state = State.READY;

        if (!dumped) { dumpAhSlots(); dumped = true; }

        // Fills slotPrices and the HUD values so a buy can start on the next tick.
        scanItems();
        GarmeLin.LOGGER.info("[AH] AH captured containerId={} ({} listings so far)",
                ahContId, totalScanned);
    }

    /**
     * Closes an AH container that opened while reopening is suppressed.
     */
    public static void onIgnoredAh(class_310 mc, class_465<?> screen) {
        // Only this container is closed; the tracked ahMenu and state stay as they were.
        int cid = screen.method_17577().field_7763;
        GarmeLin.LOGGER.info("[AH] Suppressing AH reopen containerId={}", cid);
        try {
            // Sends a close for the container and points the player's current container back at
            // field_7498. Any failure, including a missing player, is logged instead of thrown.
            mc.field_1724.field_3944.method_52787(new class_2815(cid));
            mc.field_1724.field_7512 = mc.field_1724.field_7498;
        } catch (Throwable t) {
            GarmeLin.LOGGER.warn("[AH] onIgnoredAh close failed: {}", t.toString());
        }
    }

    /** Called when the Yes-confirm dialog appears — auto-presses Yes iff a buy was just sent. */
    public static void handleConfirmScreen(class_310 mc, class_437 screen) {
        // Dialogs not preceded by a doBuy click are left for the user.
        if (!awaitingConfirm) {
            GarmeLin.LOGGER.info("[AH] Confirm dialog ignored (no buy awaiting)");
            return;
        }
        // Cleared before pressing, so a second dialog from the same click is not confirmed
        // automatically.
        awaitingConfirm = false;
        GarmeLin.LOGGER.info("[AH] Confirm dialog '{}' — pressing Yes", screen.getClass().getSimpleName());
        clickYesButton(mc, screen);
        // Restamps the buy time so the buyResolveMs timeout in tick counts from the confirm press
        // rather than from the click.
        buyActionMs = System.currentTimeMillis();
    }

    /**
     * Queues one more buy, up to {@code maxQueuedBuys}; the tick loop performs it.
     */
    public static void onBuyClicked(class_310 mc) {
        if (mc.field_1761 == null || state == State.IDLE) return;

        // A queue starting from zero forgets earlier exclusions and any pending rebuy check.
        if (pendingBuys == 0) {
            excludedSlots.clear();
            pendingRebuyVerify = false;
        }
        // Presses beyond the cap are dropped: with a cap of 3 and three pending, a fourth press
        // leaves 3.
        if (pendingBuys < ah().maxQueuedBuys) pendingBuys++;
        // When ready, schedule the next action no later than a short human-like delay.
        if (state == State.READY) {
            // min only moves the next action earlier, so a click can shorten a longer wait such as
            // a slow-down back-off; a value of 0 stays 0 and the buy runs on the next tick.
            nextActionMs = Math.min(nextActionMs, System.currentTimeMillis() + humanDelay());
        }
        GarmeLin.LOGGER.info("[AH] Buy queued — {} pending", pendingBuys);
    }

    /**
     * Called from tick only while READY, with buys pending and the wait elapsed. It picks a slot,
     * records the inventory baseline, clicks the listing and enters BUYING.
     */
    private static void doBuy(class_310 mc) {
        if (ahMenu == null || mc.field_1761 == null || mc.field_1724 == null) return;

        // A verify-rebuy is settling — if the buy already landed (late
        // transaction), exit cleanly instead of buying again this tick.
        if (pendingRebuyVerify) {
            // The flag is consumed whether or not the late arrival is found, so the recheck
            // happens once per 'already bought' reply.
            pendingRebuyVerify = false;
            // A count above the baseline taken before the earlier click means that click
            // delivered, so the queued buy is completed without clicking again.
            if (countMatchingInInv(mc) > invBaseline) {
                state = State.READY;
                if (pendingBuys > 0) pendingBuys--;
                excludedSlots.clear();
                lockedSlot = -1; lastTriedSlot = -1;
                invBaseline = countMatchingInInv(mc);
                nextActionMs = System.currentTimeMillis() + humanDelay();
                GarmeLin.LOGGER.info("[AH] rebuy verify: previous buy landed late — success, no retry ({} pending)", pendingBuys);
                return;
            }
        }

        // Rescans and picks only when the locked slot is gone, out of range or no longer matches.
        int slot;
        // Stay on the locked slot while it still holds a matching item.
        if (lockedSlot >= 0 && lockedSlot < ahMenu.field_7761.size()
                && matchesTarget(slotItem(lockedSlot))) {
            slot = lockedSlot;
        } else {
            scanItems();
            slot = pickBuySlot();
            // With no eligible listing the entire queue is discarded, not just this attempt.
            if (slot < 0) {
                GarmeLin.LOGGER.info("[AH] Nothing buyable — clearing queue");
                pendingBuys = 0; state = State.READY; awaitingConfirm = false;
                lockedSlot = -1;
                return;
            }
            lockedSlot = slot;
            GarmeLin.LOGGER.info("[AH] Locked onto slot {}", slot);
        }

        lastTriedSlot = slot;

        // The price recorded here is read from the slot's name or lore.
        class_1799 item = slotItem(slot);
        double pr = parsePriceFromStack(item);
        if (pr > 0) bestBuyPrice = pr;

        // Baseline is taken immediately before the click; tick and the chat handlers compare the
        // inventory count against it.
        invBaseline = countMatchingInInv(mc);
        awaitingConfirm = true;
        awaitingResult = true;
        // Clicks the slot in the captured container with button 0; the resulting dialog reaches
        // handleConfirmScreen, which presses Yes because awaitingConfirm is set.
        mc.field_1761.method_2906(ahContId, slot, 0,
                class_1713.field_7790, mc.field_1724);
        state = State.BUYING;
        buyActionMs = System.currentTimeMillis();
    }

    // ---------------------------------------------------------------- chat hooks

    /** Server says the listing was already sold (our buy was rejected). */
    private static void onAlreadyBought(class_310 mc) {
        // Replies that arrive with no click outstanding, or after the buy has resolved, are
        // ignored.
        if (!awaitingResult || state != State.BUYING) return;
        // Re-verify inventory before declaring failure — if the item
        // already landed, treat as success and issue no rebuy.
        if (countMatchingInInv(mc) > invBaseline) {
            awaitingResult = false; awaitingConfirm = false;
            state = State.READY;
            if (pendingBuys > 0) pendingBuys--;
            excludedSlots.clear();
            lockedSlot = -1; lastTriedSlot = -1;
            invBaseline = countMatchingInInv(mc);
            nextActionMs = System.currentTimeMillis() + humanDelay();
            GarmeLin.LOGGER.info("[AH] 'already bought' but inventory rose — counting as success, no rebuy ({} pending)", pendingBuys);
            return;
        }
        awaitingResult = false;
        awaitingConfirm = false;
        state = State.READY;

        // The rebuy path keeps pendingBuys unchanged, so the same queued buy is retried on another
        // listing after the settle delay.
        if (ah().rebuyAlreadyBought) {
            // Exclude the sold slot; the pendingRebuyVerify recheck catches a
            // late-landing success before the retry.
            if (lastTriedSlot >= 0) excludedSlots.add(lastTriedSlot);
            lockedSlot = -1; // force a fresh pick on the next buy
            pendingRebuyVerify = true;
            // Waits at least 150 ms so a late delivery can appear first; example: a human delay of
            // 120 gives max(150, 120) = 150 ms.
            nextActionMs = System.currentTimeMillis() + Math.max(REBUY_VERIFY_SETTLE_MS, humanDelay());
            GarmeLin.LOGGER.info("[AH] 'already bought' — rebuy ON, verifying then retrying next listing ({} pending)", pendingBuys);
        } else {
            lockedSlot = -1;
            // Without rebuy the attempt counts as used and the locked slot is dropped.
            if (pendingBuys > 0) pendingBuys--;
            nextActionMs = System.currentTimeMillis() + humanDelay();
            GarmeLin.LOGGER.info("[AH] 'already bought' — cancelled attempt ({} pending left)", pendingBuys);
        }
    }

    /**
     * Server says the player can't afford the purchase — every queued buy is
     * cancelled.
     */
    private static void onNotEnoughMoney(class_310 mc) {
        // Unlike onInventoryFull, this also drops the locked slot.
        if (state == State.IDLE) return;
        GarmeLin.LOGGER.info("[AH] not enough money — stopping all buys ({} discarded)", pendingBuys);
        awaitingResult = false;
        awaitingConfirm = false;
        pendingBuys = 0;
        lockedSlot = -1;
        state = State.READY;
    }

    /**
     * Server asked us to slow down: back off, then retry from the last slot
     * without counting the attempt.
     */
    private static void onSlowDown(class_310 mc) {
        // pendingBuys and lockedSlot are kept, so doBuy clicks the same slot again after the
        // back-off while it still matches.
        if (!awaitingResult || state != State.BUYING) return;
        awaitingResult = false;
        awaitingConfirm = false;
        state = State.READY;
        nextActionMs = System.currentTimeMillis() + ah().slowDownBackoffMs;
        GarmeLin.LOGGER.info("[AH] 'Slow down' — backing off {}ms then retrying slot {} ({} pending)",
                ah().slowDownBackoffMs, lastTriedSlot, pendingBuys);
    }

    /**
     * Chat listener. Returns {@code false} to hide the message from chat.
     */
    public static boolean onChatAllow(String text) {
        // While idle every message passes through unchanged.
        if (state == State.IDLE || text == null) return true;
        // Lower-cased with the root locale so matching behaves the same under any default locale.
        String low = text.toLowerCase(Locale.ROOT);
        if (low.contains("slow down")) {
            class_310 mc = class_310.method_1551();
            // Each handler runs later on the client thread through execute; the return value only
            // decides whether chat shows the message.
            mc.execute(() -> onSlowDown(mc));
            return false;
        }
        // Money messages stay visible in chat, while slow-down and already-bought messages are
        // hidden.
        if (low.contains("enough money") || low.contains("can't afford") || low.contains("cannot afford")) {
            class_310 mc = class_310.method_1551();
            mc.execute(() -> onNotEnoughMoney(mc));
            return true;
        }
        if (low.contains("already bought") || low.contains("already been bought")
                || low.contains("no longer available") || low.contains("has been bought")) {
            class_310 mc = class_310.method_1551();
            mc.execute(() -> onAlreadyBought(mc));
            return false;
        }
        // Inventory-full messages stay visible; only the queue is stopped.
        if (low.contains("inventory is full") || low.contains("your inventory is full")) {
            class_310 mc = class_310.method_1551();
            mc.execute(() -> onInventoryFull(mc));
        }
        return true;
    }

    /** Inventory is full — the rest of the queue is discarded. */
    private static void onInventoryFull(class_310 mc) {
        if (state == State.IDLE) return;
        GarmeLin.LOGGER.info("[AH] inventory full — stopping buy queue ({} pending discarded)", pendingBuys);
        awaitingResult = false;
        awaitingConfirm = false;
        pendingBuys = 0;
        state = State.READY;
    }

    /**
     * Example: min 200 and max 500 with a draw of 0.5 gives 200 + 150 = 350 ms; when max is below
     * min the result is always min.
     */
    private static long humanDelay() {
        int min = ah().buyDelayMinMs, max = ah().buyDelayMaxMs;
        return min + (long) (RNG.nextDouble() * Math.max(0, max - min));
    }

    /**
     * Picks the next slot to buy: a random pick among the non-excluded,
     * affordable listings whose unit price is within {@code buyThreshold} of the
     * best unit price. Each slot is weighted by its index + 1, so later slots
     * are more likely.
     */
    private static int pickBuySlot() {
        // Two passes: the first finds the best unit price, and the second pools every slot within
        // the threshold of it.
        if (slotPrices.isEmpty()) return -1;
        double bestPpu = Double.MAX_VALUE;
        double maxEach = ah().maxPriceEach;
        for (Map.Entry<Integer, Double> e : slotPrices.entrySet()) {
            if (excludedSlots.contains(e.getKey())) continue;
            // maxPriceEach is compared against the total listing price, not the unit price; 0 or
            // less disables the cap.
            if (maxEach > 0 && e.getValue() > maxEach) continue;
            bestPpu = Math.min(bestPpu, pricePerUnit(e.getKey(), e.getValue()));
        }
        // Every slot was excluded or over the cap.
        if (bestPpu == Double.MAX_VALUE) return -1;
        // Example: a best price of 10 per unit and a buyThreshold of 1.1 admit listings up to 11
        // per unit.
        double threshold = bestPpu * ah().buyThreshold;
        // Collect all eligible slots (non-excluded, affordable, within margin).
        List<Integer> pool = new ArrayList<>();
        long weightSum = 0L;
        for (Map.Entry<Integer, Double> e : slotPrices.entrySet()) {
            int slot = e.getKey();
            if (excludedSlots.contains(slot)) continue;
            if (maxEach > 0 && e.getValue() > maxEach) continue;
            if (pricePerUnit(slot, e.getValue()) > threshold) continue;
            pool.add(slot);
            weightSum += slot + 1L;
        }
        if (pool.isEmpty()) return -1;
        // Example: slots 2 and 5 in the pool weigh 3 and 6, total 9; visited in that order, a draw
        // below 3 picks slot 2, and any other draw picks slot 5.
        long r = (long) (RNG.nextDouble() * weightSum);
        for (int slot : pool) {
            r -= slot + 1L;
            if (r < 0L) return slot;
        }
        // Only reached if the draw is not below the total; the last pooled slot is returned.
        return pool.get(pool.size() - 1);
    }

    private static double pricePerUnit(int slot, double price) {
        // Uses the slot's current count, with a count of 0 treated as 1.
        int count = slotItem(slot).method_7947();
        return price / Math.max(1, count);
    }

    private static boolean matchesTarget(class_1799 s) {
        // An empty template or candidate never matches.
        if (matchTemplate.method_7960() || s.method_7960()) return false;
        if (s.method_7909() != matchTemplate.method_7909()) return false;

        // If the template carries a POTION_CONTENTS, the candidate must too, and
        // the potion ids must match or one path must contain the other.
        class_1844 want = matchTemplate.method_58694(class_9334.field_49651);
        if (want != null) {
            class_1844 have = s.method_58694(class_9334.field_49651);
            if (have == null) return false;
            // If either side lacks a potion id, both must lack one for the items to match.
            Optional<class_6880<class_1842>> wp = want.comp_2378();
            Optional<class_6880<class_1842>> hp = have.comp_2378();
            if (wp.isPresent() && hp.isPresent()) {
                // Ids are looked up in field_41179; when both resolve, path containment decides,
                // so a template path "swiftness" matches "long_swiftness", and the reverse also
                // holds.
                class_2960 wId = class_7923.field_41179.method_10221(wp.get().comp_349());
                class_2960 hId = class_7923.field_41179.method_10221(hp.get().comp_349());
                boolean same;
                if (wId != null && hId != null) {
                    String wPath = wId.method_12832();
                    String hPath = hId.method_12832();
                    same = wPath.equals(hPath) || hPath.contains(wPath) || wPath.contains(hPath);
                } else {
                    // Without both ids the two entries themselves are compared.
                    same = wp.get().equals(hp.get());
                }
                if (!same) return false;
            } else if (!wp.equals(hp)) {
                return false;
            }
        }
        return true;
    }

    // ---------------------------------------------------------------- tick

    /**
     * Runs the scan/lock-on/buy loop once per tick (delays are enforced by the
     * config-driven {@code buyDelayMinMs}/{@code buyDelayMaxMs} timers).
     */
    public static void tick(class_310 mc) {
        // The player check comes first because playerMoved and the inventory checks below read the
        // player.
        if (state == State.IDLE || mc.field_1724 == null) return;

        // Any movement above the threshold between ticks cancels the search and closes whatever
        // screen is open.
        if (playerMoved(mc)) {
            GarmeLin.LOGGER.info("[AH] player moved — closing shop and resetting");
            cancel(mc);
            if (mc.field_1755 != null) mc.method_1507(null);
            return;
        }
        long now = System.currentTimeMillis();

        // The inventory is checked before the timeout, so a buy counts as done even when no chat
        // reply arrives.
        if (state == State.BUYING && awaitingResult) {
            // Verify via inventory instead of trusting chat: if the inventory
            // gained the item, the buy succeeded.
            if (countMatchingInInv(mc) > invBaseline) {
                awaitingResult = false; awaitingConfirm = false;
                state = State.READY;
                if (pendingBuys > 0) pendingBuys--;
                excludedSlots.clear();
                lastTriedSlot = -1;
                invBaseline = countMatchingInInv(mc);
                nextActionMs = now + humanDelay();
                GarmeLin.LOGGER.info("[AH] buy CONFIRMED by inventory — {} pending left", pendingBuys);
            } else if (now - buyActionMs > ah().buyResolveMs) {
                awaitingResult = false; awaitingConfirm = false;
                state = State.READY;
                lockedSlot = -1; // force a fresh pick — this one never resolved
                if (pendingBuys > 0) pendingBuys--;
                nextActionMs = now + humanDelay();
                GarmeLin.LOGGER.info("[AH] buy unresolved after {}ms — cancelled ({} pending left)",
                        ah().buyResolveMs, pendingBuys);
            } else return;
        }

        // Covers a click still outstanding outside BUYING.
        if (awaitingResult) return;

        // Still waiting for the AH to open — resend /ah after the retry interval.
        if (state == State.WAITING_FOR_AH) {
            // Resends only after ahWaitRetryMs since the last actual send; sendAhCommand's own gap
            // also applies.
            if (now - lastAhRequestMs > ah().ahWaitRetryMs) requestAh(mc);
            return;
        }

        if (!ahOpen(mc)) {
            // AH was closed. If we still have queued buys, re-send /ah.
            if (pendingBuys > 0 && now >= nextActionMs
                    && now - lastAhRequestMs > ah().ahReopenMs) {
                GarmeLin.LOGGER.info("[AH] AH closed with {} buys queued — reopening", pendingBuys);
                requestAh(mc);
            }
            return;
        }

        // Rescans every tick while the container is open, keeping slotPrices and the HUD values
        // current.
        scanItems();

        // Buy queued purchases one at a time, with human-timing delay.
        if (pendingBuys > 0 && state == State.READY && now >= nextActionMs) {
            doBuy(mc);
        }
    }

    /**
     * True only while the player's current container is still the captured one.
     */
    private static boolean ahOpen(class_310 mc) {
        return ahMenu != null
                && ahContId != -1
                && mc.field_1724 != null
                && mc.field_1724.field_7512 != null
                && mc.field_1724.field_7512.field_7763 == ahContId;
    }

    private static void requestAh(class_310 mc) {
        // Dropping the menu makes ahOpen false until onAhIntercepted captures the next container.
        ahMenu = null;
        ahContId = -1;
        state = State.WAITING_FOR_AH;
        // Throttle stamp only on an actual send — see start().
        lastAhRequestMs = sendAhCommand(mc) ? System.currentTimeMillis() : 0L;
    }

    private static boolean playerMoved(class_310 mc) {
        var p = mc.field_1724;
        if (p == null) return false;
        // The first call after a reset only records the position and reports no movement.
        if (!posInit) {
            lastX = p.method_23317(); lastY = p.method_23318(); lastZ = p.method_23321();
            posInit = true;
            return false;
        }
        double dx = p.method_23317() - lastX, dy = p.method_23318() - lastY, dz = p.method_23321() - lastZ;
        lastX = p.method_23317(); lastY = p.method_23318(); lastZ = p.method_23321();
        // Compares the squared distance moved in one tick; example: a threshold of 0.01 allows
        // moves up to 0.1 blocks.
        return dx * dx + dy * dy + dz * dz > ah().moveThreshSq;
    }

    // ---------------------------------------------------------------- yes-button click

    /**
     * Press the Yes/Confirm button on the confirmation dialog.
     *
     * Handles two screen shapes:
     *   1. vanilla confirm screen → call its callback with {@code true}
     *   2. anything else          → walk children for an affirmative button,
     *                               falling back to the first non-negative one
     */
    private static void clickYesButton(class_310 mc, class_437 screen) {
        if (screen instanceof class_410 confirm) {
            confirm.field_2403.accept(true);
            return;
        }

        // Walk widgets, prefer buttons whose label looks affirmative.
        List<class_4264> buttons = new ArrayList<>();
        // Nested container widgets are searched recursively, so buttons inside groups are found
        // too.
        collectButtons(screen.method_25396(), buttons);

        class_4264 yesBtn = null;
        class_4264 firstAction = null;

        for (class_4264 btn : buttons) {
            String text = buttonText(btn);
            // Skip labels that are not the buy action.
            if (text.contains("custom screen") || text.contains("learn more")) continue;

            // Positive is tested before negative, so a label containing both kinds of substring is
            // pressed.
            if (isPositive(text)) { yesBtn = btn; break; }
            if (isNegative(text)) continue;

            // The first button that is neither positive nor negative is kept as the fallback.
            if (firstAction == null) firstAction = btn;
        }

        class_4264 toPress = (yesBtn != null) ? yesBtn : firstAction;
        if (toPress == null) {
            GarmeLin.LOGGER.warn("[AH] No Yes button found on confirm dialog");
            return;
        }
        GarmeLin.LOGGER.info("[AH] Pressing '{}'", buttonText(toPress));
        try {
            // Pressed with a null argument; any exception is logged rather than thrown.
            toPress.method_25306(null);
        } catch (Throwable t) {
            GarmeLin.LOGGER.warn("[AH] onPress failed: {}", t.toString());
        }
    }

    /**
     * Buttons are collected in child order, which decides which fallback is found first.
     */
    private static void collectButtons(List<? extends class_364> children, List<class_4264> out) {
        for (var child : children) {
            if (child instanceof class_4264 btn) out.add(btn);
            else if (child instanceof class_4069 handler)
                collectButtons(handler.method_25396(), out);
        }
    }

    /**
     * Plain substring tests on the lower-cased label, so a word containing "ok" also counts.
     */
    private static boolean isPositive(String t) {
        return t.contains("yes") || t.contains("confirm") || t.contains("buy")
                || t.contains("accept") || t.contains("purchase") || t.contains("ok")
                || t.contains("\u2714") || t.contains("\u2713");
    }

    private static boolean isNegative(String t) {
        return t.contains("no") || t.contains("cancel") || t.contains("back")
                || t.contains("decline") || t.contains("deny") || t.contains("close")
                || t.contains("\u2718") || t.contains("\u2717") || t.contains("\u00d7");
    }

    private static String buttonText(class_4264 btn) {
        // A failure yields an empty label, which is neither positive nor negative, so that button
        // can still become the fallback.
        try { return btn.method_25369().getString().toLowerCase(Locale.ROOT); }
        catch (Throwable t) { return ""; }
    }

    // ---------------------------------------------------------------- scanning

    /**
     * Scans the AH for items matching {@code matchTemplate}. Picks the
     * cheapest by unit price for HUD display and caches it.
     */
    private static void scanItems() {
        if (ahMenu == null) return;
        // slotPrices is cleared even when the scan then finds nothing.
        slotPrices.clear();
        int count = 0;
        double bestPpu = Double.MAX_VALUE;
        double bestTotal = 0;
        int bestStack = 1;
        for (int i = 0; i < ITEM_SLOT_MAX; i++) {
            class_1799 s = slotItem(i);
            if (s.method_7960() || !matchesTarget(s)) continue;
            double price = parsePriceFromStack(s);
            // Matching listings without a parsable positive price are neither counted nor buyable.
            if (price <= 0) continue;
            int cnt = Math.max(1, s.method_7947());
            double ppu = price / cnt;
            count++;
            slotPrices.put(i, price);
            // Ties keep the earlier slot because only a strictly lower unit price replaces the
            // best one.
            if (ppu < bestPpu) {
                bestPpu = ppu;
                bestTotal = price;
                bestStack = cnt;
            }
        }
        // A scan with no matches leaves the previous price, counts, fresh flag and cache
        // untouched.
        if (count == 0) return;
        lowestPrice = bestTotal;
        totalScanned = count;
        commonStack = bestStack;
        hasFreshScan = true;
        // The cached price lets a later start show a price before its first scan.
        PriceCache.put(cacheKey, lowestPrice, commonStack);
    }

    /**
     * Diagnostics: logs the first 10 non-empty slots' item id, count, potion,
     * name, match result and lore.
     */
    private static void dumpAhSlots() {
        GarmeLin.LOGGER.info("[AH][DUMP] === AH slots for target='{}' ===", targetSearch);

        int shown = 0;
        // Reads up to 54 slots, more than scanItems reads, and logs at most 10 non-empty ones.
        for (int i = 0; i < 54 && shown < 10; i++) {
            class_1799 s = slotItem(i);
            if (s.method_7960()) continue;
            shown++;
            String id;
            try { id = String.valueOf(class_7923.field_41178.method_10221(s.method_7909())); }
            catch (Throwable t) { id = "?"; }
            String potion = "";
            try {
                class_1844 pc = s.method_58694(class_9334.field_49651);
                // Writes "?" when the potion entry has no key.
                if (pc != null) potion = " potion=" + pc.comp_2378().flatMap(h -> h.method_40230()).map(Object::toString).orElse("?");
            } catch (Throwable ignored) {}
            GarmeLin.LOGGER.info("[AH][DUMP] slot {} x{} {}{} name='{}' match={}",
                    i, s.method_7947(), id, potion, s.method_7964().getString(), matchesTarget(s));
            try {
                class_9290 lore = s.method_58694(class_9334.field_49632);
                if (lore == null) {
                    GarmeLin.LOGGER.info("[AH][DUMP]     (no lore)");
                } else {
                    int ln = 0;
                    for (class_2561 line : lore.comp_2400()) {
                        GarmeLin.LOGGER.info("[AH][DUMP]     lore[{}]: '{}'", ln++, line.getString());
                    }
                }
            } catch (Throwable t) {
                GarmeLin.LOGGER.info("[AH][DUMP]     lore error: {}", t.toString());
            }
        }
        if (shown == 0) GarmeLin.LOGGER.info("[AH][DUMP] (all slots empty at capture)");
    }

    private static class_1799 slotItem(int i) {
        // Any failure, such as a null menu or an index outside the menu, yields the empty item.
        try { return ahMenu.method_7611(i).method_7677(); }
        catch (Throwable t) { return class_1799.field_8037; }
    }

    /**
     * Sums item counts rather than stacks: two matching stacks of 3 and 2 give 5.
     */
    private static int countMatchingInInv(class_310 mc) {
        if (mc.field_1724 == null) return 0;
        class_1661 inv = mc.field_1724.method_31548();
        int total = 0;
        for (int i = 0; i < inv.method_5439(); i++) {
            class_1799 s = inv.method_5438(i);
            if (matchesTarget(s)) total += s.method_7947();
        }
        return total;
    }

    /**
     * Tries the display name first, then each lore line in order, and returns the first positive
     * price; -1 means none was found.
     */
    private static double parsePriceFromStack(class_1799 stack) {
        try {
            double p = parsePrice(stack.method_7964().getString());
            if (p > 0) return p;
            class_9290 lore = stack.method_58694(class_9334.field_49632);
            if (lore != null) {
                for (class_2561 line : lore.comp_2400()) {
                    p = parsePrice(line.getString());
                    if (p > 0) return p;
                }
            }
        } catch (Throwable ignored) {}
        return -1;
    }

    /**
     * After a dollar sign: digits with optional commas and decimals, then an optional scale
     * letter.
     */
    private static final Pattern DOLLAR_PAT = Pattern.compile(
            "\\$\\s*([0-9][0-9,]*(?:\\.[0-9]+)?)\\s*([KMBTkmbt])?");
    /**
     * Same number form with no dollar sign; only used on lines that passed the keyword check.
     */
    private static final Pattern NUM_PAT = Pattern.compile(
            "([0-9][0-9,]*(?:\\.[0-9]+)?)\\s*([KMBTkmbt])?");

    private static double parsePrice(String text) {
        if (text == null || text.isEmpty()) return -1;
        // Without a dollar sign only lines mentioning price, coin, cost or buyout are parsed, so
        // other numbers in names are ignored.
        boolean hasDollar = text.indexOf('$') >= 0;
        if (!hasDollar) {
            String lower = text.toLowerCase(Locale.ROOT);
            if (!(lower.contains("price") || lower.contains("coin")
                    || lower.contains("cost") || lower.contains("buyout"))) {
                return -1;
            }
        }
        // Example: "Price: $1,250.5K" yields 1250.5 and suffix K, giving 1,250,500; "Buyout 3M
        // coins" yields 3 and M, giving 3,000,000.
        Matcher m = (hasDollar ? DOLLAR_PAT : NUM_PAT).matcher(text);
        if (!m.find()) return -1;
        try {
            // Commas are stripped wherever they appear, so "1,2,3" reads as 123.
            double v = Double.parseDouble(m.group(1).replace(",", ""));
            String suf = m.group(2) == null ? "" : m.group(2).toUpperCase(Locale.ROOT);
            return switch (suf) {
                case "K" -> v * 1_000.0;
                case "M" -> v * 1_000_000.0;
                case "B" -> v * 1_000_000_000.0;
                case "T" -> v * 1_000_000_000_000.0;
                default -> v;
            };
        } catch (NumberFormatException e) { return -1; }
    }

    public static String formatPrice(double p) {
        // Zero and negative values, including the -1 sentinel, print as "$0".
        if (p <= 0) return "$0";
        // Example: 2,000,000 prints "$2M", 1,250,500 prints "$1.3M", and 750 prints "$750".
        if (p >= 1e12) return "$" + oneDecimal(p / 1e12) + "T";
        if (p >= 1e9)  return "$" + oneDecimal(p / 1e9)  + "B";
        if (p >= 1e6)  return "$" + oneDecimal(p / 1e6)  + "M";
        if (p >= 1e3)  return "$" + oneDecimal(p / 1e3)  + "K";
        return "$" + (long) p;
    }

    private static String oneDecimal(double v) {
        // Whole values print without a trailing ".0"; others are rounded to one decimal using the
        // US locale.
        return v == (long) v ? String.valueOf((long) v) : String.format(Locale.US, "%.1f", v);
    }

    // ---------------------------------------------------------------- close

    private static void closeHiddenAh(class_310 mc) {
        // Does nothing when no menu is captured or the player or its connection is absent.
        if (ahMenu == null || mc.field_1724 == null || mc.field_1724.field_3944 == null) return;
        try {
            // Same close sequence as onIgnoredAh, but applied to the tracked container.
            mc.field_1724.field_3944.method_52787(new class_2815(ahContId));
            mc.field_1724.field_7512 = mc.field_1724.field_7498;
        } catch (Throwable t) {
            GarmeLin.LOGGER.warn("[AH] closeHiddenAh: {}", t.toString());
        }
    }

    // ---------------------------------------------------------------- reset

    private static void reset(class_310 mc, boolean closeAh) {
        // Only cancel passes true; start resets without closing anything.
        if (closeAh && mc != null) closeHiddenAh(mc);
        state = State.IDLE;
        ahMenu = null;
        ahContId = -1;
        targetSearch = "";
        matchTemplate = class_1799.field_8037;
        cacheKey = "";
        storedConfirmScreen = null;
        lowestPrice = 0;
        commonStack = 1;
        totalScanned = 0;
        bestBuyPrice = 0;
        slotPrices.clear();
        excludedSlots.clear();
        lastTriedSlot = -1;
        lockedSlot = -1;
        buyActionMs = 0;
        lastAhRequestMs = 0;
        awaitingConfirm = false;
        awaitingResult = false;
        pendingRebuyVerify = false;
        pendingBuys = 0;
        nextActionMs = 0;
        invBaseline = 0;
        hasFreshScan = false;
        hasCachedPrice = false;
        dumped = false;
        // Clearing posInit makes the next playerMoved call record a new reference position instead
        // of comparing against a stale one.
        posInit = false;
    }

}
