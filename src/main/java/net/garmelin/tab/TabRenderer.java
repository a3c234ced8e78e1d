package net.garmelin.tab;

import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_5250;
import net.garmelin.Config;
import net.garmelin.GarmeLin;
import net.garmelin.hud.Placeholders;
import net.garmelin.hud.PlayerCount;
import net.garmelin.hud.TextParser;

/** Renders the configured header/footer into the tab overlay. */
@Environment(EnvType.CLIENT)
public final class TabRenderer {
    private TabRenderer() {}

    /** Replace the header. Also learns the player count from the original header's "player" line. */
    public static class_2561 buildHeader(class_2561 original) {
        // The count is parsed before the config check, so it is learned even when the server's
        // header is passed through unchanged.
        long count = parseCount(original);
        // -1 means no number was found, so the previous count stays; 0 is a valid count.
        if (count >= 0) {
            Placeholders.setOnline(PlayerCount.live(count), count);
        }
        Config.Tab cfg = GarmeLin.CONFIG.tab;
        List<String> lines = cfg.header;
        if (lines == null || lines.isEmpty()) {
            // With no configured lines, the server's own header is kept.
            return original != null ? original : class_2561.method_43473();
        }
        return buildLines(lines);
    }

    public static class_2561 buildFooter() {
        Config.Tab cfg = GarmeLin.CONFIG.tab;
        List<String> lines = cfg.footer;
        if (lines == null || lines.isEmpty()) return class_2561.method_43473();
        return buildLines(lines);
    }

    private static class_2561 buildLines(List<String> lines) {
        class_5250 comp = class_2561.method_43473();
        for (int i = 0; i < lines.size(); i++) {
            // The newline goes before each line except the first, so there is no trailing break.
            if (i > 0) comp.method_27693("\n");
            String line = lines.get(i);
            if (line == null || line.isEmpty()) {
                // A null or empty entry still takes up a blank line.
                comp.method_10852(class_2561.method_43473());
            } else {
                comp.method_10852(TextParser.parse(Placeholders.resolve(line)));
            }
        }
        return comp;
    }

    /**
     * Commas are dropped as thousands separators and dots are read as decimals: "1,234" gives
     * 1234, "8.02M" gives 8020000. A suffix letter that starts a word is no suffix: "653 members"
     * gives 653.
     */
    private static final Pattern COUNT = Pattern.compile("([0-9][0-9.,]*)\\s*([KkMmBb](?![A-Za-z])|)");

    /** Pull the count from the first line mentioning "player", else from the whole text (e.g. "653 / 8.02M" gives 653). */
    private static long parseCount(class_2561 original) {
        if (original == null) return -1;
        String s = original.getString();
        for (String line : s.split("\n")) {
            if (line.toLowerCase(Locale.ROOT).contains("player")) {
                long v = expand(line);
                if (v >= 0) return v;
            }
        }
        return expand(s);
    }

    private static long expand(String line) {
        Matcher m = COUNT.matcher(line);
        if (!m.find()) return -1;
        String num = m.group(1).replace(",", "");
        String suffix = m.group(2).toUpperCase(Locale.ROOT);
        try {
            double d = Double.parseDouble(num);
            switch (suffix) {
                case "K" -> d *= 1_000;
                case "M" -> d *= 1_000_000;
                case "B" -> d *= 1_000_000_000;
                default -> {}
            }
            // Fractions are rounded: "1.5K" gives 1500.
            return Math.round(d);
        } catch (NumberFormatException e) {
            // Text like "1.2.3" matches the pattern but fails to parse, so it counts as not found.
            return -1;
        }
    }
}
