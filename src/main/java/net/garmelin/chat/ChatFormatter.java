/*
 * Reformats incoming chat text on the client. The message is flattened into plain text with one
 * style per char. It is then matched against the configured match templates for incoming direct
 * messages, outgoing direct messages and public chat, in that order, and rebuilt from the output
 * template of the first one that matches. Match templates compile into cached anchored regexes
 * whose %token% slots become capture groups. Output templates are rendered with & and <#> color
 * codes, filling each slot with the matched slice of the flattened message so its per-char styles
 * survive. When the feature is off, flattening fails or nothing matches, the original text comes
 * back.
 */
package net.garmelin.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_5250;
import net.minecraft.class_5251;
import net.garmelin.Config;
import net.garmelin.GarmeLin;

@Environment(EnvType.CLIENT)
public final class ChatFormatter {
	/**
	 * Character class and length range (1 to 24 chars) for every non-message slot, so a name slot
	 * can never swallow spaces or punctuation outside the class.
	 */
	private static final String NAME = "[+._A-Za-z0-9\\uD83D\\uDCF9]{1,24}";

	/**
	 * Compiled match template: the regex plus its slot names in order of appearance; slot k maps
	 * to capture group k+2 because group 1 is the PFX prefix.
	 */
	private record Tmpl(Pattern pattern, List<String> tokens) {
	}

	// Leading private-use glyphs (and the spaces after them) are captured as
	// group 1 and kept in front of the rewritten message.
	private static final String PFX = "((?:[\\uE000-\\uF8FF\\uFFFC]\\s*)*)";

	/**
	 * Follow notices contain these phrases and would otherwise match a chat template, so format
	 * returns them untouched before any template is tried.
	 */
	private static final Pattern SKIP = Pattern.compile(
		"(?i)started following|is now following|followed you");

	/**
	 * Shared across client threads and keyed by the raw match template, with null mapped to the
	 * empty key; entries are never evicted.
	 */
	private static final Map<String, Tmpl> CACHE = new ConcurrentHashMap<>();

	private static Tmpl compile(String template) {
		// Builds "^" + PFX + quoted literals and slot groups + "$". For example "<%player_name%>
		// %message%" becomes a prefix group, a quoted "<", a name group, a quoted "> ", then (.*).
		return CACHE.computeIfAbsent(template == null ? "" : template, t -> {
			StringBuilder rx = new StringBuilder("^").append(PFX);
			List<String> tokens = new ArrayList<>();
			StringBuilder lit = new StringBuilder();
			int i = 0;
			while (i < t.length()) {
				char ch = t.charAt(i);
				if (ch == '%') {
					int close = t.indexOf('%', i + 1);
					// A '%' with no closing '%' falls through and is kept as a literal; "%%"
					// yields an empty slot name that still becomes a name group.
					if (close > i) {
						if (lit.length() > 0) {
							rx.append(Pattern.quote(lit.toString()));
							lit.setLength(0);
						}
						String tok = t.substring(i + 1, close);
						tokens.add(tok);
						rx.append(tok.equals("message") ? "(.*)" : "(" + NAME + ")");
						i = close + 1;
						continue;
					}
				}
				lit.append(ch);
				i++;
			}
			if (lit.length() > 0) rx.append(Pattern.quote(lit.toString()));
			rx.append("$");
			// DOTALL lets the message slot span line breaks inside the flattened text.
			return new Tmpl(Pattern.compile(rx.toString(), Pattern.DOTALL), tokens);
		});
	}

	/**
	 * Returns the capture group for a slot, or -1 if the template lacks it; a repeated slot
	 * resolves to its first occurrence.
	 */
	private static int group(Tmpl tm, String token) {
		int idx = tm.tokens().indexOf(token);
		return idx < 0 ? -1 : idx + 2;
	}

	private static final Pattern HEAD_MARKER = Pattern.compile(
		"\\[[^\\]]*?head\\]\\s*", Pattern.CASE_INSENSITIVE);

	@FunctionalInterface
	private interface GlyphRule {
		/** @return an explicit color for this char, or null to keep its own. */
		Integer color(int codePoint);
	}

	/**
	 * Leaves every char's original color alone; used for the captured prefix glyphs.
	 */
	private static final GlyphRule KEEP = cp -> null;

	private ChatFormatter() {}

	public static class_2561 format(class_2561 original) {
		// A missing config or a disabled chat feature means the message is passed through
		// unchanged.
		if (original == null || GarmeLin.CONFIG == null || !GarmeLin.CONFIG.chat.enabled)
			return original;
		Flat flat;
		try {
			flat = flatten(original);
		} catch (Throwable t) {
			return original;
		}
		String s = flat.text;
		if (s.isEmpty()) return original;
		if (SKIP.matcher(s).find()) return original;

		Config.Chat cfg = GarmeLin.CONFIG.chat;

		// Direct-message templates are tried before the chat format, so a line matching both is
		// rendered as a direct message.
		class_2561 dmIn = tryMatch(flat, s, cfg.dmIncomingMatches, cfg.dmIncoming, false);
		if (dmIn != null) return dmIn;
		class_2561 dmOut = tryMatch(flat, s, cfg.dmOutgoingMatches, cfg.dmOutgoing, false);
		if (dmOut != null) return dmOut;
		class_2561 chat = tryMatch(flat, s, cfg.chatMatches, cfg.format, true);
		if (chat != null) return chat;

		return original;
	}

	private static class_2561 tryMatch(Flat flat, String s, List<String> matchers, String outTemplate, boolean isChat) {
		if (matchers == null) return null;
		for (String mt : matchers) {
			if (mt == null || mt.isEmpty()) continue;
			Tmpl tm = compile(mt);
			// Positions reported by m index both flat.text and flat.style, which stay the same
			// length, so a group's bounds select the original styles too.
			Matcher m = tm.pattern.matcher(s);
			if (!m.matches()) continue;

			int gName = group(tm, "player_name");
			int gSend = group(tm, "sender");
			int gRecv = group(tm, "recipient");
			int gMsg = group(tm, "message");

			PlaceholderResolver r = (out, key, color) -> {
				int g = switch (key) {
					case "player_name" -> gName;
					case "sender" -> gSend;
					case "recipient" -> gRecv;
					case "message" -> gMsg;
					default -> -1;
				};
				if (g < 0) return false;
				int a = m.start(g), b = m.end(g);
				if (key.equals("message")) {
					// The message slot takes the template color in force at the slot for every
					// char if one was set; otherwise each char keeps its own color.
					append(out, flat, a, b, cp -> color);
				} else {
					append(out, flat, a, b, nameRule(color));
				}
				return true;
			};
			// Group 1 is the prefix glyph run, copied ahead of the rendered template.
			return render(flat, m.start(1), m.end(1), outTemplate, r);
		}
		return null;
	}

	/**
	 * The one colour rule for any name slot (player name, sender, recipient):
	 * color every real username character in {@code nameColor}, and let other
	 * glyphs take the color configured for them in symbolColors.
	 */
	private static GlyphRule nameRule(Integer nameColor) {
		// Read once when the rule is built; symbol lookups use the single code point as the key.
		Map<String, String> symbols = GarmeLin.CONFIG.chat.symbolColors;
		return cp -> {
			if (isUsernameChar(cp)) return nameColor;
			if (symbols != null) {
				Integer c = col(symbols.get(new String(Character.toChars(cp))));
				if (c != null) return c;
			}
			return null;
		};
	}

	/**
	 * Accepts "#RRGGBB", "&#RRGGBB" or bare hex, e.g. "#FF5555" gives 0xFF5555; anything that
	 * fails to parse as hex gives null, which keeps the glyph's own color.
	 */
	private static Integer col(String s) {
		if (s == null) return null;
		String t = s.trim();
		if (t.isEmpty()) return null;
		if (t.startsWith("&")) t = t.substring(1);
		if (t.startsWith("#")) t = t.substring(1);
		try {
			return Integer.parseInt(t, 16);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** MC username chars only: alnum + _ + . — symbols/emoji are split out. */
	private static boolean isUsernameChar(int cp) {
		return (cp >= 'A' && cp <= 'Z') || (cp >= 'a' && cp <= 'z')
			|| (cp >= '0' && cp <= '9') || cp == '_' || cp == '.';
	}

	/**
	 * Invariant: style has exactly one entry per UTF-16 char of text, including both halves of a
	 * surrogate pair.
	 */
	private record Flat(String text, class_2583[] style) {}

	private static Flat flatten(class_2561 t) {
		StringBuilder sb = new StringBuilder();
		List<class_2583> styles = new ArrayList<>();
		walkFlat(t, class_2583.field_24360, sb, styles);
		// Head markers are removed after flattening so that their text and styles leave in step.
		return stripHeadMarkers(sb.toString(), styles);
	}

	// Flattens the text tree into plain text with one style per char, applying
	// inline § color codes and dropping the code characters themselves.
	private static void walkFlat(class_2561 t, class_2583 inherited, StringBuilder sb, List<class_2583> styles) {
		if (t == null) return;
		class_2583 cs;
		try {
			cs = t.method_10866();
		} catch (Throwable thr) {
			cs = null;
		}
		// The component's own style is layered over the inherited one; baseColor -1 means no color
		// is set, and §r returns to it.
		class_2583 merged = cs == null ? inherited : cs.method_27702(inherited);
		int baseColor = merged.method_10973() != null ? merged.method_10973().method_27716() : -1;
		t.method_10851().method_27659(s -> {
			int cur = baseColor;
			int i = 0;
			while (i < s.length()) {
				char ch = s.charAt(i);
				// A lone trailing '§' is kept as text; any other '§' pair is consumed, and unknown
				// or format codes (k to o) are dropped without changing the style.
				if (ch == '§' && i + 1 < s.length()) {
					char n = Character.toLowerCase(s.charAt(i + 1));
					if (n == 'x') {
						Integer hex = sectionHex(s, i);
						// §x plus six §-digit pairs is 14 chars; if they are malformed, 'x' is not
						// a legacy color either, so the two chars are simply skipped.
						if (hex != null) { cur = hex; i += 14; continue; }
					}
					Integer lc = legacyColor(n);
					if (lc != null) { cur = lc; i += 2; continue; }
					if (n == 'r') { cur = baseColor; i += 2; continue; }
					if ("klmno".indexOf(n) >= 0) { i += 2; continue; }
					i += 2; continue;
				}
				class_2583 chStyle = cur >= 0
					? merged.method_27703(class_5251.method_27717(cur))
					: merged;
				int cp = s.codePointAt(i);
				int cc = Character.charCount(cp);
				// Both chars of a surrogate pair get the same style so the style list stays
				// aligned with the text.
				for (int k = 0; k < cc; k++) {
					sb.append(s.charAt(i + k));
					styles.add(chStyle);
				}
				i += cc;
			}
			// Returning empty tells the visitor to keep going through every content piece.
			return Optional.empty();
		});
		// Siblings inherit the merged component style, not cur, so an inline § color never leaks
		// into a sibling component.
		for (class_2561 sib : t.method_10855()) walkFlat(sib, merged, sb, styles);
	}

	// Bukkit §x§R§R§G§G§B§B — parse the six hex digits following each §.
	private static Integer sectionHex(String s, int i) {
		// Needs 14 chars from i. For example "§x§f§f§0§0§0§0" reads digits at i+3, i+5 … i+13 and
		// gives 0xFF0000.
		if (i + 14 > s.length()) return null;
		int v = 0;
		for (int k = 0; k < 6; k++) {
			int p = i + 2 + k * 2;
			if (s.charAt(p) != '§') return null;
			int d = Character.digit(s.charAt(p + 1), 16);
			if (d < 0) return null;
			v = (v << 4) | d;
		}
		return v;
	}

	// Drops "[... head]" markers together with their styles.
	private static Flat stripHeadMarkers(String text, List<class_2583> styles) {
		// Markers are "[" … "head]" plus trailing whitespace, case-insensitive; "[Player Head]
		// Bob" leaves "Bob". With no marker, the lists are copied as they are.
		Matcher m = HEAD_MARKER.matcher(text);
		if (!m.find()) {
			return new Flat(text, styles.toArray(new class_2583[0]));
		}
		boolean[] drop = new boolean[text.length()];
		m.reset();
		while (m.find()) {
			for (int k = m.start(); k < m.end(); k++) drop[k] = true;
		}
		StringBuilder sb = new StringBuilder();
		List<class_2583> kept = new ArrayList<>();
		for (int k = 0; k < text.length(); k++) {
			if (drop[k]) continue;
			sb.append(text.charAt(k));
			kept.add(styles.get(k));
		}
		return new Flat(sb.toString(), kept.toArray(new class_2583[0]));
	}

	private static class_2561 render(Flat flat, int prefStart, int prefEnd, String template, PlaceholderResolver resolver) {
		class_5250 out = class_2561.method_43473();
		if (prefEnd > prefStart) append(out, flat, prefStart, prefEnd, KEEP);
		renderTemplate(out, template == null ? "" : template, resolver);
		return reRoot(out);
	}

	private static void renderTemplate(class_5250 out, String t, PlaceholderResolver resolver) {
		// One-element arrays let consumeCode update the running style and the slot color in place.
		class_2583[] cur = { class_2583.field_24360 };
		Integer[] color = { null };
		StringBuilder lit = new StringBuilder();
		int i = 0, n = t.length();
		while (i < n) {
			char ch = t.charAt(i);

			if (ch == '%') {
				int close = t.indexOf('%', i + 1);
				if (close > i) {
					String key = t.substring(i + 1, close);
					flush(out, lit, cur[0]);
					if (!resolver.resolve(out, key, color[0])) {
						// An unknown slot is written back literally as %key% in the current style.
						out.method_10852(class_2561.method_43470("%" + key + "%").method_27696(cur[0]));
					}
					i = close + 1;
					continue;
				}
			}

			// Text gathered before a code is flushed with the style in force before that code, so
			// "&cHi &lthere" emits "Hi " red, then "there" red and bold.
			class_2583 preCode = cur[0];
			int j = consumeCode(t, i, cur, color);
			if (j >= 0) {
				flush(out, lit, preCode);
				i = j;
				continue;
			}

			lit.append(ch);
			i++;
		}
		flush(out, lit, cur[0]);
	}

	/** Parse a &N, &#RRGGBB, <#RRGGBB> or &k-&o/&r code at pos i.
	 *  Color codes update {@code color[0]} (the color handed to placeholders);
	 *  &r resets it to unset. Returns the index after the code, or -1. */
	private static int consumeCode(String t, int i, class_2583[] cur, Integer[] color) {
		int n = t.length();
		char ch = t.charAt(i);

		// "<#RRGGBB>" needs nine chars from i and "&#RRGGBB" needs eight. A color code changes
		// only the color, so earlier bold or italic stays until &r, and a '&' followed by anything
		// else returns -1 and stays literal.
		if (ch == '<' && i + 8 < n && t.charAt(i + 1) == '#' && t.charAt(i + 8) == '>'
			&& isHex6(t, i + 2)) {
			int rgb = hex6(t, i + 2);
			cur[0] = cur[0].method_27703(class_5251.method_27717(rgb));
			color[0] = rgb;
			return i + 9;
		}

		if (ch == '&' && i + 7 < n && t.charAt(i + 1) == '#' && isHex6(t, i + 2)) {
			int rgb = hex6(t, i + 2);
			cur[0] = cur[0].method_27703(class_5251.method_27717(rgb));
			color[0] = rgb;
			return i + 8;
		}

		if (ch == '&' && i + 1 < n) {
			// Lowercased so that "&C" and "&c" pick the same color.
			char c = Character.toLowerCase(t.charAt(i + 1));
			Integer legacy = legacyColor(c);
			if (legacy != null) {
				cur[0] = cur[0].method_27703(class_5251.method_27717(legacy));
				color[0] = legacy;
				return i + 2;
			}
			switch (c) {
				case 'k' -> { cur[0] = cur[0].method_36141(true); return i + 2; }
				case 'l' -> { cur[0] = cur[0].method_10982(true); return i + 2; }
				case 'm' -> { cur[0] = cur[0].method_36140(true); return i + 2; }
				case 'n' -> { cur[0] = cur[0].method_30938(true); return i + 2; }
				case 'o' -> { cur[0] = cur[0].method_10978(true); return i + 2; }
				case 'r' -> { cur[0] = class_2583.field_24360; color[0] = null; return i + 2; }
			}
		}

		return -1;
	}

	private static void flush(class_5250 out, StringBuilder lit, class_2583 style) {
		if (lit.length() > 0) {
			out.method_10852(class_2561.method_43470(lit.toString()).method_27696(style));
			lit.setLength(0);
		}
	}

	private static Integer legacyColor(char c) {
		return switch (c) {
			case '0' -> 0x000000;
			case '1' -> 0x0000AA;
			case '2' -> 0x00AA00;
			case '3' -> 0x00AAAA;
			case '4' -> 0xAA0000;
			case '5' -> 0xAA00AA;
			case '6' -> 0xFFAA00;
			case '7' -> 0xAAAAAA;
			case '8' -> 0x555555;
			case '9' -> 0x5555FF;
			case 'a' -> 0x55FF55;
			case 'b' -> 0x55FFFF;
			case 'c' -> 0xFF5555;
			case 'd' -> 0xFF55FF;
			case 'e' -> 0xFFFF55;
			case 'f' -> 0xFFFFFF;
			default -> null;
		};
	}

	private static boolean isHex6(String t, int at) {
		if (at + 6 > t.length()) return false;
		for (int k = at; k < at + 6; k++) {
			char c = t.charAt(k);
			if (!((c >= '0' && c <= '9') || (c >= 'a' && c <= 'f') || (c >= 'A' && c <= 'F')))
				return false;
		}
		return true;
	}

	private static int hex6(String t, int at) {
		return Integer.parseInt(t.substring(at, at + 6), 16);
	}

	/**
	 * Scan the template's color codes (no output), stopping at {@code %ph%},
	 * and return the color in effect there, or null if none is set. This is
	 * the base color the per-glyph name rule uses.
	 */
	static Integer templateColorAt(String template, String ph) {
		// Runs the same code parser as renderTemplate without output. For "&7[&b%player_name%&7]"
		// the colors go 0xAAAAAA, then 0x55FFFF, and the scan returns 0x55FFFF on reaching the
		// slot; null if the slot is absent.
		if (template == null) return null;
		class_2583[] cur = { class_2583.field_24360 };
		Integer[] color = { null };
		String token = "%" + ph + "%";
		int i = 0, n = template.length();
		while (i < n) {
			if (template.startsWith(token, i)) return color[0];
			int j = consumeCode(template, i, cur, color);
			i = j >= 0 ? j : i + 1;
		}
		return null;
	}

	@FunctionalInterface
	private interface PlaceholderResolver {
		/**
		 * Returns false when the key is not a known slot, which makes the renderer print it
		 * literally.
		 */
		boolean resolve(class_5250 out, String key, Integer color);
	}

	private static class_5250 reRoot(class_5250 built) {
		List<class_2561> sibs = built.method_10855();
		if (sibs.isEmpty()) return built;
		// A copy of the first part becomes the root. If, say, the first part is red and a later
		// part sets no color, the later part would turn red under it, so the check below keeps the
		// wrapper.
		class_5250 root = sibs.get(0).method_27661();
		// Children inherit the root's unset values: when a later part would take a colour or a
		// format from the first one (italic is off anyway), the empty wrapper stays.
		class_2583 plain = class_2583.field_24360.method_10978(false);
		for (int i = 1; i < sibs.size(); i++) {
			class_2583 own = sibs.get(i).method_10866();
			if (!own.method_27702(root.method_10866()).equals(own.method_27702(plain))) return built;
		}
		for (int i = 1; i < sibs.size(); i++) root.method_10852(sibs.get(i).method_27661());
		return root;
	}

	private static void append(class_5250 out, Flat flat, int start, int end, GlyphRule rule) {
		// Bounds are clamped to the flattened text, so an out-of-range slice yields nothing
		// instead of throwing.
		if (start < 0) start = 0;
		if (end > flat.text.length()) end = flat.text.length();
		StringBuilder run = new StringBuilder();
		class_2583 runStyle = null;
		boolean has = false;
		for (int i = start; i < end; ) {
			int cp = flat.text.codePointAt(i);
			int cc = Character.charCount(cp);
			class_2583 base = flat.style[i];
			Integer forced = rule.color(cp);
			class_2583 st = forced != null
				? base.method_27703(class_5251.method_27717(forced.intValue()))
				: base;
			// Italic is forced off on every run so that no inherited italic shows.
			st = st.method_10978(false);
			// Consecutive code points with equal style are merged into one literal part, keeping
			// the number of parts small.
			if (has && !Objects.equals(st, runStyle)) {
				out.method_10852(class_2561.method_43470(run.toString()).method_27696(runStyle));
				run.setLength(0);
			}
			run.appendCodePoint(cp);
			runStyle = st;
			has = true;
			i += cc;
		}
		if (run.length() > 0)
			out.method_10852(class_2561.method_43470(run.toString()).method_27696(runStyle));
	}

	public static class_5250 playerName(class_2561 original) {
		if (GarmeLin.CONFIG == null) return original.method_27661();
		// Uses the color the chat format sets at %player_name% as the base name color, so names
		// outside chat match the chat format.
		Integer nameC = templateColorAt(GarmeLin.CONFIG.chat.format, "player_name");
		GlyphRule rule = nameRule(nameC);
		Flat flat;
		try {
			flat = flatten(original);
		} catch (Throwable t) {
			return original.method_27661();
		}
		class_5250 out = class_2561.method_43473();
		append(out, flat, 0, flat.text.length(), rule);
		List<class_2561> sibs = out.method_10855();
		// An empty name produces no parts; a copy of the original is returned instead of an empty
		// text.
		if (sibs.isEmpty()) return original.method_27661();
		return reRoot(out);
	}

}
