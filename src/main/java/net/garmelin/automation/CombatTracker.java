package net.garmelin.automation;

import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Knows from the action bar whether the player is in combat. The server repeats its combat
 * message while the tag lasts, so each one renews a short window.
 */
@Environment(EnvType.CLIENT)
public final class CombatTracker {
    private CombatTracker() {}

    /** How long one combat message keeps the player in combat. */
    private static final long COMBAT_MS = 3000;
    private static volatile long inCombatUntil = 0L;

    /** Every action-bar text passes through here. */
    public static void onActionBar(String text) {
        if (text == null) return;
        String low = text.toLowerCase(Locale.ROOT);
        if (!low.contains("combat")) return;
        // "You are no longer in combat" ends the tag instead of renewing it.
        inCombatUntil = low.contains("no longer") ? 0L : System.currentTimeMillis() + COMBAT_MS;
    }

    public static boolean inCombat() {
        return System.currentTimeMillis() < inCombatUntil;
    }
}
