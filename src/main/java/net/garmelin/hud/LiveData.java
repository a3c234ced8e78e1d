package net.garmelin.hud;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;

/**
 * Live values taken from what the server shows, such as the tab-footer ping.
 */
@Environment(EnvType.CLIENT)
public final class LiveData {
    private LiveData() {}

    /** Latest tab-footer ping in ms, or -1 if unknown. */
    public static volatile int ping = -1;

    /** Reused compiled pattern that captureFooterPing searches through */
    private static final Pattern PING = Pattern.compile("(\\d+)\\s*ms");

    /** Resets all the cached data. */
    public static void reset() {
        ping = -1;
        PlayerCount.reset();
    }

    /** Extracts the ping out of the tab footer. */
    public static void captureFooterPing(class_2561 footer) {
        if (footer == null) return; // nothing to look for
        try {
            // Takes the first "digits ms" run, e.g. "Ping: 42 ms" gives 42. A footer without one
            // leaves the previous ping in place.
            Matcher m = PING.matcher(footer.getString());
            if (m.find()) ping = Integer.parseInt(m.group(1));
        } catch (Throwable ignored) {
            // intentionally ignored
        }
    }
}
