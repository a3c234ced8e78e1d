package net.garmelin.hud;

import java.util.Random;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.garmelin.Config;
import net.garmelin.GarmeLin;

/**
 * The obscured Online Players number. Smoothly walks the live count a small random step at a time around the
 * real base.
 */
@Environment(EnvType.CLIENT)
public final class PlayerCount {
    private PlayerCount() {}

    private static final Random R = new Random();
    private static long base = -1; // last live count from the server
    private static long shown = -1; // last number we displayed

    /** Clears the state so the next call starts fresh. */
    public static synchronized void reset() {
        base = -1;
        shown = -1;
    }

    /** Returns current obscured value for live raw count.
     * When mode is off, simply pass the number through untouched. */
    public static synchronized long live(long parsed) {
        // Negative input passes straight through and leaves base and shown untouched.
        if (parsed < 0) return parsed;
        base = parsed;

        Config.PlayerCountConfig cfg = GarmeLin.CONFIG != null ? GarmeLin.CONFIG.playerCount : new Config.PlayerCountConfig();
        if (!cfg.randomize) { shown = base; return base; }

        // Base 200 at 3% jitter gives 6. Below 167 players the floor of 5 applies.
        long amp = Math.max(5, (long) (base * cfg.jitterPercent / 100.0));

        // On first run or after reset, initialise near base
        if (shown < 0) shown = base + R.nextInt((int) (2 * amp + 1)) - amp; // start anywhere in range

        // nudge the shown value by a random step
        int step = (int) Math.max(1, amp * Math.max(0.01, cfg.smoothing));
        // With smoothing 0.5 and amp 6, step is 3, so each call moves -3..3.
        shown += R.nextInt(2 * step + 1) - step;

        // Keep the number inside +/-amp so it can't drift away
        if (shown < base - amp) shown = base - amp;
        if (shown > base + amp) shown = base + amp;
        return shown;
    }
}
