/*
 * Turns config strings into styled text by cutting the input at the first
 * <gradient:...>...</gradient> block. Text before the block goes through the left-to-right code
 * scanner, the block's visible characters are emitted one by one with interpolated colors, and
 * whatever follows is parsed again recursively, so several gradient blocks in one string are
 * handled in turn. The scanner buffers plain characters and flushes them as one piece each time a
 * code changes the running style. Each piece starts from the base style, so codes before a
 * gradient do not carry into it or past it.
 */
package net.garmelin.hud;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_5250;
import net.minecraft.class_5251;

/**
 * Parses DonutSMP-style config strings into colored text.
 *
 * <p>Supported tokens:
 * <ul>
 *   <li>{@code &#RRGGBB} — hex color (applies to following text)
 *   <li>{@code &x} — Minecraft legacy color/format codes:
 *       {@code 0-9, a-f} (16 base colors) and {@code l,m,n,o,k,r}
 *       (bold, strike, underline, italic, obfuscated, reset)
 *   <li>{@code <gradient:#RRGGBB:#RRGGBB>text</gradient>} — per-character
 *       linear gradient between two hex colors
 * </ul>
 *
 * <p>Codes are left-to-right; a {@code &#hex} or legacy code changes the
 * current style for subsequent text until overridden.
 */
@Environment(EnvType.CLIENT)
public final class TextParser {

    private TextParser() {}

    /** Parse a config string to text. */
    public static class_2561 parse(String input) {
        // Null and empty input both return a fresh empty result without reaching the scanner.
        if (input == null || input.isEmpty()) return class_2561.method_43473();
        class_5250 out = class_2561.method_43473();
        parseInto(out, input, class_2583.field_24360);
        return out;
    }

    private static void parseInto(class_5250 out, String s, class_2583 base) {
        // 1. handle <gradient:#aaa:#bbb>inner</gradient>
        int gs = s.indexOf("<gradient:");
        if (gs >= 0) {
            // The search starts after the ten characters of "<gradient:", so the color spec runs
            // up to the first '>' after the tag name.
            int gEnd = s.indexOf('>', gs + 10);
            if (gEnd > gs) {
                // Without a closing tag after the '>', the checks below fail and the whole string,
                // tag text included, is scanned as plain codes.
                int closeIdx = s.indexOf("</gradient>", gEnd + 1);
                if (closeIdx > gEnd) {
                    if (gs > 0) {
                        parseCodes(out, s.substring(0, gs), base);
                    }
                    String spec = s.substring(gs + 10, gEnd);
                    // A spec of "#FF0000:#0000FF" gives two colors. A single color is used for
                    // both ends, so the gradient is flat. An unparsable start falls back to
                    // 0xFFFFFF, and an unparsable end falls back to the start color.
                    String[] cols = spec.split(":");
                    int from = hexRgb(cols.length > 0 ? cols[0] : "", 0xFFFFFF);
                    int to = hexRgb(cols.length > 1 ? cols[1] : cols[0], from);
                    String inner = s.substring(gEnd + 1, closeIdx);
                    appendGradient(out, inner, from, to, base);
                    String restAfter = s.substring(closeIdx + "</gradient>".length());
                    // Only the first gradient is handled in this call; the tail recurses with the
                    // original base style.
                    if (!restAfter.isEmpty()) parseInto(out, restAfter, base);
                    return;
                }
            }
        }
        // 2. no gradient: parse inline &#HEX and &code
        parseCodes(out, s, base);
    }

    private static void parseCodes(class_5250 out, String s, class_2583 start) {
        // cur is local, so style changes end with this segment and never reach the caller.
        class_2583 cur = start;
        StringBuilder buf = new StringBuilder();
        int i = 0;
        while (i < s.length()) {
            char c = s.charAt(i);
            if (c == '&' && i + 1 < s.length()) {
                char next = s.charAt(i + 1);
                // &#RRGGBB
                if (next == '#' && i + 8 <= s.length()) {
                    String hex = s.substring(i + 2, i + 8);
                    // If the six characters are not all hex, control falls to the legacy check,
                    // where '#' is not a code, so the '&' is kept as text.
                    if (isHex6(hex)) {
                        flush(out, buf, cur);
                        int rgb = Integer.parseInt(hex, 16);
                        cur = cur.method_27703(class_5251.method_27717(rgb));
                        i += 8;
                        continue;
                    }
                }
                // Codes match case-insensitively, so "&A" acts like "&a". A '&' before any other
                // character, or at the very end, stays literal.
                char code = Character.toLowerCase(next);
                if (isLegacyCode(code)) {
                    flush(out, buf, cur);
                    cur = applyLegacy(cur, code);
                    i += 2;
                    continue;
                }
            }
            // Whole code points are copied so surrogate pairs are never split.
            buf.appendCodePoint(s.codePointAt(i));
            i += Character.charCount(s.codePointAt(i));
        }
        flush(out, buf, cur);
    }

    private static void appendGradient(class_5250 out, String inner, int from, int to, class_2583 base) {
        // start from the base style
        class_2583 fmt = base;
        // extract format codes inside the gradient too
        for (int i = 0; i + 1 < inner.length(); i++) {
            // Only format codes are collected, wherever they appear in the block, because every
            // glyph gets its own color. They apply in order over all characters, so a later &r
            // drops earlier ones.
            if (inner.charAt(i) == '&') {
                char code = Character.toLowerCase(inner.charAt(i + 1));
                fmt = applyFormatOnly(fmt, code);
            }
        }
        // strip &codes from inner while iterating codepoints for gradient stops
        String stripped = stripCodes(inner);
        if (stripped.isEmpty()) return;
        int total = stripped.codePointCount(0, stripped.length());
        int idx = 0;
        int ci = 0;
        while (ci < stripped.length()) {
            int cp = stripped.codePointAt(ci);
            // t runs from 0 at the first code point to 1 at the last. With a single code point it
            // stays 0, which uses the start color and avoids dividing by zero.
            float t = total <= 1 ? 0f : (float) idx / (total - 1);
            int color = lerp(t, from, to);
            // Each code point becomes its own piece so that it can carry its own color.
            class_5250 glyph = class_2561.method_43470(new String(Character.toChars(cp)))
                    .method_27696(fmt.method_27703(class_5251.method_27717(color)));
            out.method_10852(glyph);
            ci += Character.charCount(cp);
            idx++;
        }
    }

    /**
     * Empty buffers add no piece, and the buffer is emptied after each flush so it can be reused.
     */
    private static void flush(class_5250 out, StringBuilder buf, class_2583 style) {
        if (buf.length() > 0) {
            out.method_10852(class_2561.method_43470(buf.toString()).method_27696(style));
            buf.setLength(0);
        }
    }

    /**
     * Follows the same token rules as parseCodes, so the gradient counts only code points that
     * will be shown.
     */
    private static String stripCodes(String s) {
        StringBuilder sb = new StringBuilder();
        int i = 0;
        while (i < s.length()) {
            char c = s.charAt(i);
            if (c == '&' && i + 1 < s.length()) {
                char n = Character.toLowerCase(s.charAt(i + 1));
                if (n == '#' && i + 8 <= s.length() && isHex6(s.substring(i + 2, i + 8))) {
                    i += 8;
                    continue;
                }
                if (isLegacyCode(n)) {
                    i += 2;
                    continue;
                }
            }
            sb.appendCodePoint(s.codePointAt(i));
            i += Character.charCount(s.codePointAt(i));
        }
        return sb.toString();
    }

    private static class_2583 applyLegacy(class_2583 s, char code) {
        return switch (code) {
            case '0' -> s.method_10977(class_124.field_1074);
            case '1' -> s.method_10977(class_124.field_1058);
            case '2' -> s.method_10977(class_124.field_1077);
            case '3' -> s.method_10977(class_124.field_1062);
            case '4' -> s.method_10977(class_124.field_1079);
            case '5' -> s.method_10977(class_124.field_1064);
            case '6' -> s.method_10977(class_124.field_1065);
            case '7' -> s.method_10977(class_124.field_1080);
            case '8' -> s.method_10977(class_124.field_1063);
            case '9' -> s.method_10977(class_124.field_1078);
            case 'a' -> s.method_10977(class_124.field_1060);
            case 'b' -> s.method_10977(class_124.field_1075);
            case 'c' -> s.method_10977(class_124.field_1061);
            case 'd' -> s.method_10977(class_124.field_1076);
            case 'e' -> s.method_10977(class_124.field_1054);
            case 'f' -> s.method_10977(class_124.field_1068);
            case 'k' -> s.method_36141(true);
            case 'l' -> s.method_10982(true);
            case 'm' -> s.method_36140(true);
            case 'n' -> s.method_30938(true);
            case 'o' -> s.method_10978(true);
            // Reset returns the constant parse starts from, not the caller's base style.
            case 'r' -> class_2583.field_24360;
            default -> s;
        };
    }

    /**
     * Works like applyLegacy without color codes, which fall to default and leave the style
     * unchanged.
     */
    private static class_2583 applyFormatOnly(class_2583 s, char code) {
        return switch (code) {
            case 'k' -> s.method_36141(true);
            case 'l' -> s.method_10982(true);
            case 'm' -> s.method_36140(true);
            case 'n' -> s.method_30938(true);
            case 'o' -> s.method_10978(true);
            case 'r' -> class_2583.field_24360;
            default -> s;
        };
    }

    private static boolean isLegacyCode(char c) {
        return (c >= '0' && c <= '9') || (c >= 'a' && c <= 'f') || c == 'k' || c == 'l' || c == 'm' || c == 'n' || c == 'o' || c == 'r';
    }

    private static boolean isHex6(String s) {
        if (s.length() != 6) return false;
        for (char c : s.toCharArray()) {
            if (!((c >= '0' && c <= '9') || (c >= 'a' && c <= 'f') || (c >= 'A' && c <= 'F'))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Accepts an optional leading '#': "#FF8800" gives 0xFF8800, and anything Integer.parseInt
     * rejects returns fallback.
     */
    static int hexRgb(String s, int fallback) {
        String clean = s.startsWith("#") ? s.substring(1) : s;
        try {
            return Integer.parseInt(clean, 16);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static int lerp(float t, int a, int b) {
        // Each channel is interpolated separately; from 0xFF0000 to 0x0000FF at t 0.5, red is
        // round(127.5)=128 and blue is 128, giving 0x800080.
        int ar = (a >> 16) & 0xFF, ag = (a >> 8) & 0xFF, ab = a & 0xFF;
        int br = (b >> 16) & 0xFF, bg = (b >> 8) & 0xFF, bb = b & 0xFF;
        int r = clamp(Math.round(ar + t * (br - ar)));
        int g = clamp(Math.round(ag + t * (bg - ag)));
        int bl = clamp(Math.round(ab + t * (bb - ab)));
        return (r << 16) | (g << 8) | bl;
    }

    /**
     * Keeps each channel within 0..255 so the shifts in lerp cannot spill into a neighbouring
     * channel.
     */
    private static int clamp(int v) {
        return Math.min(255, Math.max(0, v));
    }
}
