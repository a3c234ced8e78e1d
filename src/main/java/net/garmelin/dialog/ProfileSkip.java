package net.garmelin.dialog;

import java.util.HashSet;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1703;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_310;
import net.minecraft.class_437;
import net.minecraft.class_465;
import net.garmelin.GarmeLin;
import net.garmelin.ServerGuard;

/**
 * Skips the server's profile dialog straight to the full profile menu by
 * pressing its "View Full Profile" button, and optionally empties and locks
 * the back-pane slots of the profile menu that opens next.
 */
@Environment(EnvType.CLIENT)
public final class ProfileSkip {
    private ProfileSkip() {}

    private static final String VIEW_FULL = "View Full Profile";
    private static final long PRESS_DELAY_MS = 350L;
    private static final long DEDUP_MS = 3000L;
    // Window after pressing "View Full Profile" in which the next opened
    // container is taken as the profile menu.
    private static final long PROFILE_WATCH_MS = 5000L;

    private static class_437 pending = null;   // dialog awaiting auto-press
    private static long pressAtMs = 0L;
    private static long dedupUntil = 0L;       // new requests are ignored until then

    private static long profileWatchUntil = 0L; // set right after pressing View Full Profile
    private static int profileMenuId = -1;      // container id of the profile menu
    // Profile-menu slot indices that were emptied; clicks on them are refused.
    private static final Set<Integer> lockedSlots = new HashSet<>();

    /**
     * True for a server dialog offering "View Full Profile" while profile
     * skipping is enabled and the player is on the server.
     */
    public static boolean shouldSkip(class_437 screen, String title) {
        if (!ServerGuard.isOnDonut()) return false;
        if (GarmeLin.CONFIG == null || !GarmeLin.CONFIG.skipProfileMenu) return false;
        // Never a container screen.
        if (screen == null || screen instanceof class_465) return false;
        // The dialog is recognised only by a button labelled exactly "View Full Profile", ignoring
        // case and outer spaces.
        return DialogUtil.hasButton(screen, VIEW_FULL);
    }

    /** Queue the auto-press for a fresh profile dialog (ignoring duplicates). */
    public static void handle(class_437 screen) {
        long now = System.currentTimeMillis();
        // During the dedup window every new dialog is ignored, even a different screen. The
        // earlier pending dialog is kept.
        if (now < dedupUntil) return;
        pending = screen;
        pressAtMs = now + PRESS_DELAY_MS;
        // The 3000 ms dedup outlasts the 350 ms press delay, so a dialog reopened while waiting
        // does not reschedule the press.
        dedupUntil = now + DEDUP_MS;
    }

    /** Presses the queued dialog once its delay has passed and arms the profile-menu watch. */
    public static void tick() {
        if (pending != null && System.currentTimeMillis() >= pressAtMs) {
            // With no player, the request is dropped without pressing. dedupUntil is left
            // unchanged.
            if (class_310.method_1551().field_1724 == null) {
                pending = null;
                return;
            }
            class_437 dialog = pending;
            pending = null;
            // Press the button by its label.
            boolean ok = DialogUtil.pressExact(dialog, VIEW_FULL);
            // This is cleared before every press, so an earlier profile menu's id stops matching.
            profileMenuId = -1;
            // A failed press leaves the watch disarmed, so no container is claimed.
            profileWatchUntil = ok ? System.currentTimeMillis() + PROFILE_WATCH_MS : 0L;
            if (ok) GarmeLin.LOGGER.info("[PROFILE] SmartySky skipped → Full Profile");
            else GarmeLin.LOGGER.warn("[PROFILE] SmartySky — '{}' button not found", VIEW_FULL);
        }
    }

    /** A menu just opened: inside the watch window, it is the profile menu. */
    public static void onContainerOpen(int containerId) {
        // Only the first container opened within 5000 ms of a successful press is claimed. The
        // window then closes.
        if (profileWatchUntil > 0 && System.currentTimeMillis() < profileWatchUntil) {
            profileMenuId = containerId;
            profileWatchUntil = 0L; // first container opened after the press is the one
            lockedSlots.clear();    // start fresh for this profile menu
        }
    }

    /** Whether {@code containerId} is the profile menu and hiding its back pane is enabled. */
    public static boolean isProfileMenu(int containerId) {
        // An id of -1 means no profile menu is known, and nothing matches.
        return GarmeLin.CONFIG != null && GarmeLin.CONFIG.hideProfileBackPane && profileMenuId >= 0 && containerId == profileMenuId;
    }

    /**
     * Empty every profile-menu slot holding the back-pane item and record its
     * index, so {@link #isLockedSlot} can refuse later clicks on it.
     */
    public static void scrub(class_465<?> screen) {
        if (screen == null) return;
        class_1703 menu = screen.method_17577();
        if (!isProfileMenu(menu.field_7763)) return;
        // Keep the dedup window open while the profile menu is on screen.
        dedupUntil = System.currentTimeMillis() + DEDUP_MS;
        for (class_1735 slot : menu.field_7761) {
            class_1799 stack = slot.method_7677();
            if (stack != null && stack.method_7909() == class_1802.field_8879) {
                // The slot index is stored before the slot is emptied. The set only grows until
                // the next profile menu is claimed.
                lockedSlots.add(slot.field_7874);
                slot.method_7673(class_1799.field_8037);
            }
        }
    }

    /** True when this click targets a locked slot of the profile menu. */
    public static boolean isLockedSlot(int containerId, int slotIndex) {
        return isProfileMenu(containerId) && lockedSlots.contains(slotIndex);
    }
}
