package net.garmelin.hud;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.garmelin.GarmeLin;

@Environment(EnvType.CLIENT)
public final class Placeholders {
    private Placeholders() {}
    public static volatile String money   = "?";
    public static volatile String shards  = "?";
    public static volatile String kills   = "?";
    public static volatile String deaths  = "?";
    public static volatile String playtime= "?";
    public static volatile String online  = "0"; // shown count, with commas if enabled
    public static volatile String onlineRaw = "0";
    public static volatile String onlineFormatted = "0";
    public static volatile String onlineExact = "0";

    /** Sets the displayed player count and its label variants:
     * the shown value (%online%, %online_raw%, %online_formatted%)
     * and the exact live count (%online_exact%). */
    public static void setOnline(long shown, long exact) {
        // With a null CONFIG, commas are off and online equals onlineRaw.
        boolean commas = GarmeLin.CONFIG != null && GarmeLin.CONFIG.playerCount.formatWithCommas;
        onlineRaw = Long.toString(shown);                        // %online_raw%
        onlineFormatted = abbrev(shown);                         // %online_formatted%
        onlineExact = Long.toString(exact);                      // %online_exact%
        // Locale.ROOT fixes the separator as a comma, so 15500 gives "15,500" while
        // onlineFormatted is "15.5K".
        online = commas ? String.format(Locale.ROOT, "%,d", shown) : onlineRaw; // %online%
    }

    /**
     * Each key is a single code point, compared against the first code point of a sidebar line.
     */
    private static final Map<String, String> ICON_TO_KEY = new LinkedHashMap<>();
    static {
        ICON_TO_KEY.put("$", "money");
        ICON_TO_KEY.put(cp(0x2605), "shards");
        ICON_TO_KEY.put(cp(0x1F5E1), "kills");
        ICON_TO_KEY.put(cp(0x2620), "deaths");
        ICON_TO_KEY.put(cp(0x231A), "playtime");
    }

    private static final Map<String, Consumer<String>> SETTERS = new LinkedHashMap<>();
    static {
        SETTERS.put("money",    v -> money = v);
        SETTERS.put("shards",   v -> shards = v);
        SETTERS.put("kills",    v -> kills = v);
        SETTERS.put("deaths",   v -> deaths = v);
        SETTERS.put("playtime", v -> playtime = v);
    }

    /** All live-data keys a sidebar line is allowed to display. Used to tell
     * whether a data value never appeared on the scoreboard this frame. */
    private static final Set<String> DATA_KEYS = SETTERS.keySet();

    private static final Map<String, Supplier<String>> VALUES = new LinkedHashMap<>();
    static {
        // money and money_full resolve identically: "2.5b" becomes "2500000000".
        VALUES.put("money",              () -> unformatAmount(money));
        VALUES.put("money_full",         () -> unformatAmount(money));
        // Both "150200" and "150.2k" give "150.2K".
        VALUES.put("money_formatted",    () -> abbreviate(money));

        VALUES.put("shards",             () -> unformatAmount(shards));
        VALUES.put("shards_full",        () -> unformatAmount(shards));
        VALUES.put("shards_formatted",   () -> abbreviate(shards));

        VALUES.put("kills",              () -> kills);
        VALUES.put("kills_formatted",    () -> abbreviate(kills));

        VALUES.put("deaths",             () -> deaths);
        VALUES.put("deaths_formatted",   () -> abbreviate(deaths));

        VALUES.put("playtime",           () -> playtime);
        VALUES.put("playtime_formatted", () -> playtime);

        VALUES.put("online",             () -> online);
        VALUES.put("online_raw",         () -> onlineRaw);
        VALUES.put("online_formatted",   () -> onlineFormatted);
        VALUES.put("online_exact",       () -> onlineExact); // exact count as passed to setOnline

        // -1 means no ping has been captured yet, and it shows as "?".
        VALUES.put("ping", () -> LiveData.ping >= 0 ? Integer.toString(LiveData.ping) : "?");

        // Live player + world data, pulled from the client when resolved
        VALUES.put("player_name", Placeholders::playerName);
        VALUES.put("player",      Placeholders::playerName);
        VALUES.put("x", () -> coord('x'));
        VALUES.put("y", () -> coord('y'));
        VALUES.put("z", () -> coord('z'));
        VALUES.put("coords", () -> coord('x') + ", " + coord('y') + ", " + coord('z'));
        VALUES.put("dimension", Placeholders::dimension);
        VALUES.put("time", () -> clock("HH:mm"));
        VALUES.put("date", () -> clock("yyyy-MM-dd"));
    }

    private static String playerName() {
        class_310 mc = class_310.method_1551();
        // Empty string, not "?", when field_1724 is null.
        return mc != null && mc.field_1724 != null ? mc.field_1724.method_5477().getString() : "";
    }

    private static String coord(char axis) {
        class_310 mc = class_310.method_1551();
        if (mc == null || mc.field_1724 == null) return "?";
        return switch (axis) {
            case 'x' -> Integer.toString(mc.field_1724.method_31477());
            case 'y' -> Integer.toString(mc.field_1724.method_31478());
            default  -> Integer.toString(mc.field_1724.method_31479());
        };
    }

    private static String dimension() {
        class_310 mc = class_310.method_1551();
        try { return mc != null && mc.field_1687 != null ? mc.field_1687.method_27983().method_29177().method_12832() : "?"; }
        catch (Throwable t) { return "?"; }
    }

    /** Formats the real-world clock right now. @param pattern a DateTimeFormatter pattern. */
    private static String clock(String pattern) {
        try {
            // Uses the default time zone. An invalid pattern throws and yields "?".
            return LocalDateTime.now().format(DateTimeFormatter.ofPattern(pattern));
        } catch (Throwable t) { return "?"; }
    }

    // Which data values actually appeared in the sidebar this frame (built as
    // we parse, swapped in at end of frame). An optional sidebar line referencing
    // a data value missing here means the server dropped it -> hide that line.
    private static final Set<String> building = new HashSet<>();
    /**
     * Replaced as a whole copy at commit, so readers see one complete frame and never a set being
     * cleared or filled. building is only touched between begin and commit.
     */
    private static volatile Set<String> present = new HashSet<>();

    /** Call once at the START of building a scoreboard frame. */
    public static void beginSidebarFrame() { building.clear(); }

    /** Call once at END of frame, to expose what the sidebar actually showed. */
    public static void commitSidebarFrame() { present = new HashSet<>(building); }

    /** True if this data value appeared on the server scoreboard
     * this frame. */
    public static boolean isPresent(String key) { return key != null && present.contains(key); }

    /**
     * Only lowercase letters and underscores form a token, so %Money% is neither checked here nor
     * replaced by resolve.
     */
    private static final Pattern TOKEN = Pattern.compile("%([a-z_]+)%");

    /**
     * True if a sidebar line uses any data value the server did NOT display this
     * frame, optional lines hide. Ignores non-data tokens (time, coords, etc).
     */
    public static boolean lineHasMissingData(String template) {
        if (template == null || template.isEmpty() || !template.contains("%")) return false;
        Matcher m = TOKEN.matcher(template);
        while (m.find()) {
            String key = m.group(1);
            String base = key;
            // Strip the formatting variants so %money_formatted% / %money_full% map back to their base key
            if (base.endsWith("_formatted")) base = base.substring(0, base.length() - "_formatted".length());
            else if (base.endsWith("_full")) base = base.substring(0, base.length() - "_full".length());
            // Only the five sidebar keys can hide a line. %online_formatted% strips to "online",
            // which is not a data key, so it never hides anything.
            if (DATA_KEYS.contains(base) && !present.contains(base)) return true;
        }
        return false;
    }

    /** Replaces all our %tokens% with their live values. Unknown tokens pass through. */
    public static String resolve(String template) {
        if (template == null) return "";
        if (!template.contains("%")) return template;
        String out = template;
        // Tokens are replaced in insertion order. Each token includes both % signs, so %money%
        // never matches inside %money_formatted%.
        for (Map.Entry<String, Supplier<String>> e : VALUES.entrySet()) {
            String token = "%" + e.getKey() + "%";
            // A supplier runs only when its token appears, so coordinates, clock and name are read
            // only when used.
            if (out.contains(token)) out = out.replace(token, e.getValue().get());
        }
        return out;
    }

    /**
     * Takes a raw scoreboard line (with its icon still attached), looks up the
     * data key for the leading icon, and stores the text after the icon as that
     * key's value. Lines without a known icon are ignored.
     */
    public static void extractFromSidebarLine(String rawLine) {
        if (rawLine == null || rawLine.isEmpty()) return;

        // Only the very first code point is matched, so any character before the icon means no key
        // is found and the line is ignored.
        int firstCp = rawLine.codePointAt(0);
        String icon = new String(Character.toChars(firstCp));
        String key = ICON_TO_KEY.get(icon);
        if (key == null) return; // not something we handle -> ignore line

        // icon.length() is 2 for a code point above U+FFFF such as 0x1F5E1, so the substring drops
        // both surrogate chars, not just one.
        String value = rawLine.substring(icon.length()).trim(); // peel icon then whitespace
        // Every ICON_TO_KEY value has a SETTERS entry, so this get never returns null. A new icon
        // needs a matching setter.
        SETTERS.get(key).accept(value); // store value last seen
        // Presence is recorded even when the value is empty, so a bare icon still counts as shown
        // this frame.
        building.add(key); // mark this key as present this frame
    }

    /** Converts a "short number" (like "2.5b" or "150.2k") into its full number ("2500000000"
     * or "150200") so %money% and friends are always numeric.
     * Plain numbers (e.g. "1005000") pass through unchanged. Text with no number
     * is returned as-is. */
    static String unformatAmount(String s) {
        if (s == null || s.isEmpty() || s.equals("?")) return s;
        Matcher m = AMOUNT.matcher(s);
        if (!m.find()) return s; // no number found -> leave it alone
        // "$1,005,000" matches "1,005,000" and becomes 1005000. Something like "1.2.3" fails to
        // parse and is returned unchanged.
        String num = m.group(1).replace(",", ""); // strip thousands separators
        String suffix = m.group(2).toUpperCase(Locale.ROOT);
        try {
            double d = Double.parseDouble(num);
            d *= switch (suffix) {
                case "K" -> 1e3;
                case "M" -> 1e6;
                case "B" -> 1e9;
                case "T" -> 1e12;
                default -> 1.0;
            };
            // Rounding absorbs binary fraction error: "150.2k" is 150.2 * 1e3, which returns
            // "150200".
            return Long.toString(Math.round(d));
        } catch (NumberFormatException e) {
            return s;
        }
    }

    /**
     * Shrinks a number into its short form (%shards_formatted% etc.).
     * Short inputs are expanded to the full number first, then abbreviated again.
     */
    static String abbreviate(String s) {
        if (s == null || s.isEmpty() || s.equals("?")) return s;
        String full = unformatAmount(s); // go full first
        try {
            // Text with no number comes back unchanged from unformatAmount, fails parsing here and
            // is returned as-is.
            return abbrev(Long.parseLong(full));
        } catch (NumberFormatException e) {
            return s;
        }
    }

    // Matches a number followed by an optional K/M/B/T suffix.
    private static final Pattern AMOUNT = Pattern.compile("([0-9][0-9.,]*)\\s*([KkMmBbTt]?)");

    /** Formats a long into short form (1000 -> "1K", 2500500000 -> "2.5B"). */
    static String abbrev(long n) {
        // Values below 1000, negatives included, print in full.
        if (n < 1000) return Long.toString(n);
        // Floating division: 2500500000 / 1e9 = 2.5005, printed as "2.5B". A value that rounds up
        // to the next unit takes it: 999999 gives "1M".
        if (n >= 999_950_000_000L) return trimNum(n / 1e12) + "T";
        if (n >= 999_950_000L)     return trimNum(n / 1e9) + "B";
        if (n >= 999_950L)         return trimNum(n / 1e6) + "M";
        return trimNum(n / 1e3) + "K";
    }

    /** Renders a double with at most one decimal place, dropping a trailing ".0". */
    private static String trimNum(double d) {
        // A quotient that rounds to a whole prints without decimals, so 8020500 gives 8.0 and then "8M".
        String s = String.format(Locale.ROOT, "%.1f", d);
        return s.endsWith(".0") ? s.substring(0, s.length() - 2) : s;
    }

    /** Builds a String from one or more Unicode code points. */
    private static String cp(int... codePoints) {
        StringBuilder sb = new StringBuilder();
        for (int c : codePoints) sb.appendCodePoint(c);
        return sb.toString();
    }
}
