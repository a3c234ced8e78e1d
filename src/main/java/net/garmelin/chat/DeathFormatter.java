package net.garmelin.chat;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_2588;
import net.minecraft.class_7417;
import net.garmelin.Config;
import net.garmelin.GarmeLin;
import net.garmelin.ServerGuard;
import net.garmelin.hud.TextParser;

/**
 * Rewrites death messages into a configured template. We find the message's
 * death translatable ({@code death.*}), take the player name from its first
 * argument and the killer name from its second, then emit color + prefix +
 * the filled-in template.
 *
 * Returns null whenever the message should be left untouched.
 */
@Environment(EnvType.CLIENT)
public final class DeathFormatter {
	private DeathFormatter() {
	}

	public static class_2561 format(class_2561 message) {
		// null means the caller shows the original message.
		if (GarmeLin.CONFIG == null || !GarmeLin.CONFIG.reformatDeathMessages) return null;
		if (!ServerGuard.isOnDonut()) return null;
		// Only the root and its direct children are searched for a death.* translatable; the first
		// one found is used.
		class_2588 tc = findDeath(message);
		if (tc == null) return null;

		Object[] args = tc.method_11023();
		String player = name(args, 0);
		if (player == null || player.isEmpty()) return null;
		// A missing killer is rendered as "?".
		String killer = name(args, 1);

		Config.DeathConfig cfg = GarmeLin.CONFIG.death;

		// Per-message template keyed by the translation key, falling back to
		// the default. The template may reference {player}/{killer}.
		String tpl = cfg.messages == null ? null : cfg.messages.get(tc.method_11022());
		if (tpl == null) tpl = cfg.defaultMessage;
		if (tpl == null || tpl.isEmpty()) return null;

		String body = tpl.replace("{player}", player)
			.replace("{killer}", killer != null ? killer : "?");
		String prefix = cfg.prefix == null ? "" : cfg.prefix;
		String color = cfg.color == null ? "" : cfg.color;

		// color comes before prefix so its codes also apply to the prefix. Italic is forced off at
		// the root.
		return class_2561.method_43473()
			.method_10862(class_2583.field_24360.method_10978(false))
			.method_10852(TextParser.parse(color + prefix + body));
	}

	private static class_2588 findDeath(class_2561 root) {
		if (root == null) return null;
		class_7417 cc = root.method_10851();
		if (cc instanceof class_2588 tc && tc.method_11022().startsWith("death.")) return tc;
		for (class_2561 sib : root.method_10855()) {
			cc = sib.method_10851();
			if (cc instanceof class_2588 tc && tc.method_11022().startsWith("death.")) return tc;
		}
		return null;
	}

	private static String name(Object[] args, int idx) {
		if (args == null || idx >= args.length || args[idx] == null) return null;
		try {
			// The arg, flattened, may include the nick's rank-tag prefix, a level
			// number, or any formatting — strip to the bare MC username.
			String raw = args[idx] instanceof class_2561 c ? c.getString() : args[idx].toString();
			return stripDecoration(raw);
		} catch (Throwable t) {
			return null;
		}
	}

	/** Username-shaped token: 2-16 chars of [A-Za-z0-9_]. The death-message
	 *  arg often arrives as the player's nick with extra decoration
	 *  (rank-tag, level number); peel that back to the username. */
	private static final Pattern MC_NAME = Pattern.compile("[A-Za-z0-9_]{2,16}");
	private static String stripDecoration(String raw) {
		if (raw == null || raw.isEmpty()) return raw;
		String t = raw.trim();
		// Example: "[VIP+] Steve" yields "Steve", and "12 Steve" yields "Steve" via the token
		// scan.
		if (MC_NAME.matcher(t).matches()) return t;
		// Tag-prefix `[Rank+] SomePlayer` — take whatever follows the LAST `]`.
		int lastBracket = t.lastIndexOf(']');
		// A ']' as the last char falls through to the token scan.
		if (lastBracket >= 0 && lastBracket < t.length() - 1) {
			String after = t.substring(lastBracket + 1).trim();
			if (!after.isEmpty()) return after;
		}
		// Otherwise take the last MC-shape token (handles a leading level
		// number and decorated wrappers).
		Matcher m = MC_NAME.matcher(t);
		String last = null;
		while (m.find()) last = m.group();
		// If no username-shaped token exists, the trimmed raw text is used.
		return last != null ? last : t;
	}
}
