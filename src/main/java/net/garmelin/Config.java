/*
 * Holds all of the mod's client settings as one object tree that Gson maps to JSON. The top-level
 * Config carries feature flags and one nested object per area: chat, death messages, tab list,
 * scoreboard, menus, shop and auction tuning. Field initializers and static builder methods fill
 * each of these with defaults. load() reads the JSON file in the Fabric config directory, falls
 * back to defaults when the file is missing, empty or unparsable, and writes the result back.
 * saveFromEditor(), saveTo() and loadFrom() handle editor saves and named profiles, while
 * checkLiveReload() polls the file's modified time and swaps GarmeLin.CONFIG when it changes. The
 * static lastMtime/lastMtimeCheck pair is shared so that the mod's own writes do not trigger a
 * reload.
 */
package net.garmelin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;
import net.garmelin.config.Profiles;
import net.garmelin.log.TabLog;

/**
 * Fabric's Environment annotation marks the class as client-only. Gson maps each public instance
 * field to a JSON key of the same name and skips static fields, so GSON, FILE, CAT_COL and the
 * mtime pair never reach the file.
 */
@Environment(EnvType.CLIENT)
public class Config {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
    /**
     * Resolved once at class initialisation, and every load, save and mtime check uses this same
     * path. Named profiles use their own paths through saveTo and loadFrom.
     */
    private static final Path FILE = FabricLoader.getInstance().getConfigDir().resolve("donutsmp.json");

    /** Active config file path. */
    public static Path file() { return FILE; }

    /**
     * If the JSON lacks one of these switches, the switch keeps its initializer value. Gson builds
     * the object through the implicit no-argument constructor, which runs the initializers, and
     * then applies only the keys it finds.
     */
    public boolean devMode = false;
    public boolean logScreens = true;
    public boolean logPackets = false;
    public boolean logAllPackets = false;
    public boolean logOutbound = false;
    public boolean logScoreboard = true;
    public boolean logTabList = true;
    public boolean customTabList = true;
    public boolean customScoreboard = true;
    public boolean customNameTags = true;
    public boolean skipProfileMenu = true;
    public boolean hideProfileBackPane = true;
    /** GUI scale override; 0 leaves the player's setting alone. */
    public int guiScale = 0;

    /** Master toggle for the SMP shop overlay. */
    public boolean shopEnabled = true;
    /** When on, the shop is locked out while in combat. */
    public boolean shopCombatLock = true;
    /** Auction House automation. */
    public boolean ahAutomation = true;
    /** Client-side death messages: rewrite a death's translation key to a custom string. */
    public boolean reformatDeathMessages = true;
    /** Name of the active config profile; editor saves are mirrored to it. */
    public String activeProfile = "";
    /**
     * Each section starts as a fresh default instance, and a section present in the JSON replaces
     * it. A key set explicitly to null in the JSON leaves the field null rather than restoring the
     * default.
     */
    public LoggingConfig logging = new LoggingConfig();
    public AhConfig ah = new AhConfig();
    public ShopConfig shop = new ShopConfig();
    public PlayerCountConfig playerCount = new PlayerCountConfig();
    public ShopMenuConfig shopMenu = new ShopMenuConfig();
    public SettingsMenuConfig settingsMenu = new SettingsMenuConfig();
    public LeaderboardMenuConfig leaderboards = new LeaderboardMenuConfig();
    public HomeMenuConfig homes = new HomeMenuConfig();
    public Tab tab = new Tab();
    public Scoreboard scoreboard = new Scoreboard();
    public Chat chat = new Chat();
    /** Client-side death messages (rewrite death translation keys). */
    public DeathConfig death = new DeathConfig();
    /**
     * Colour prefix shared by the default shop category names; being static, it is not serialised.
     */
    private static final String CAT_COL = "&#6BF18D";

    /** Chat and private-message formatting, plus the patterns used to recognise incoming lines. */
    @Environment(EnvType.CLIENT)
    public static class Chat {
        public boolean enabled = true;
        /**
         * %player_name% and %message% are placeholders, and the leading <#...> tag sets the colour
         * of the text after it.
         */
        public String format = "<#a2a9b5>%player_name%: %message%";
        public String dmIncoming = "<#00a2f9>%sender% <#aaaaaa>-> <#00a2f9>me: <#ffffff>%message%";
        public String dmOutgoing = "<#aaaaaa>me -> <#00a2f9>%recipient%: <#ffffff>%message%";
        /**
         * List.of gives an immutable list, so it is copied into an ArrayList that can be edited in
         * place. Each pattern uses the same %...% placeholders as the output formats.
         */
        public List<String> chatMatches = new ArrayList<>(List.of("%player_name%: %message%",
                "<%player_name%> %message%"));
        /**
         * Three incoming shapes are listed so that more than one wording of a direct message can
         * match, and their order is kept as written.
         */
        public List<String> dmIncomingMatches = new ArrayList<>(List.of("%sender% whispers to you: %message%",
                "%sender% -> me: %message%", "%sender% -> you: %message%"));
        public List<String> dmOutgoingMatches = new ArrayList<>(List.of("You whisper to %recipient%: %message%",
                "me -> %recipient%: %message%"));
        /** Symbol -> hex color; an empty color leaves the symbol as-is. */
        public Map<String, String> symbolColors = defaultSymbolColors();

        /**
         * Built as a LinkedHashMap so the default symbols are written to JSON in insertion order.
         * cp() is needed because 0x1F4F9 lies above 0xFFFF and takes a surrogate pair in a Java
         * string.
         */
        private static Map<String, String> defaultSymbolColors() {
            Map<String, String> m = new LinkedHashMap<>();
            m.put("+", "#00A6FF");
            m.put(cp(0x1F4F9), "#FF00A6");
            m.put(cp(0x2605), "");
            return m;
        }
    }

    /**
     * Client-side death-message reformatter: vanilla death translation keys mapped to
     * custom format strings.
     */
    @Environment(EnvType.CLIENT)
    public static class DeathConfig {
        /** Prepended to every reformatted death message. */
        public String prefix = "\u2620 ";
        /** Dead-player name color. */
        public String color = "&c";
        /** Fallback when the key isn't in {@link #messages}. */
        public String defaultMessage = "{player} \u1d05\u026a\u1d07\u1d05";
        /** Vanilla death-translation key → small-caps format string using {player} / {killer}. */
        public Map<String, String> messages = defaultDeaths();

        /**
         * Builds the key-to-format map from a small set of shared constants, so many translation
         * keys reuse one string. The constants whose text contains {killer} (ENT, DROWN_P, FALL_P,
         * FIRE_P, FIRET_P, LAVA_P, PROJ_P, VOID_P, EXPL_P) need a killer name. Others, such as
         * LIGHTNING, STARVE and WITHER, are also given to .player keys, so those messages show no
         * killer.
         */
        private static Map<String, String> defaultDeaths() {
            final String ENT      = "{player} \u1d21\u1d00\u0455 \u0455\u029f\u1d00\u026a\u0274 \u0299\u028f {killer}";
            final String CONTACT  = "{player} \u1d21\u1d00\u0455 \u1d18\u0280\u026a\u1d04\u1d0b\u1d07\u1d05 \u1d1b\u1d0f \u1d05\u1d07\u1d00\u1d1b\u029c";
            final String DROWN_N  = "{player} \u1d05\u0280\u1d0f\u1d21\u0274\u1d07\u1d05";
            final String DROWN_P  = "{player} \u1d05\u0280\u1d0f\u1d21\u0274\u1d07\u1d05 \u1d21\u029c\u026a\u029f\u0455\u1d1b \u1d1b\u0280\u028f\u026a\u0274\u0262 \u1d1b\u1d0f \u1d07\u0455\u1d04\u1d00\u1d18\u1d07 {killer}";
            final String FALL_N   = "{player} \u029c\u026a\u1d1b \u1d1b\u029c\u1d07 \u0262\u0280\u1d0f\u1d1c\u0274\u1d05 \u1d1b\u1d0f\u1d0f \u029c\u1d00\u0280\u1d05";
            final String FALL_P   = "{player} \u1d21\u1d00\u0455 \u1d05\u1d0f\u1d0f\u1d0d\u1d07\u1d05 \u1d1b\u1d0f \ua730\u1d00\u029f\u029f \u0299\u028f {killer}";
            final String FALL_BLK = "{player} \u0262\u1d0f\u1d1b \u0455\u01eb\u1d1c\u1d00\u0455\u029c\u1d07\u1d05 \u0299\u028f \u1d00 \u0299\u029f\u1d0f\u1d04\u1d0b";
            final String FIRE_N   = "{player} \u1d21\u1d07\u0274\u1d1b \u1d1c\u1d18 \u026a\u0274 \ua730\u029f\u1d00\u1d0d\u1d07\u0455";
            final String FIRE_P   = "{player} \u1d21\u1d00\u029f\u1d0b\u1d07\u1d05 \u026a\u0274\u1d1b\u1d0f \u1d00 \ua730\u026a\u0280\u1d07 \u1d21\u029c\u026a\u029f\u0455\u1d1b \ua730\u026a\u0262\u029c\u1d1b\u026a\u0274\u0262 {killer}";
            final String FIRET_N  = "{player} \u0299\u1d1c\u0280\u0274\u1d07\u1d05 \u1d1b\u1d0f \u1d05\u1d07\u1d00\u1d1b\u029c";
            final String FIRET_P  = "{player} \u1d21\u1d00\u0455 \u0299\u1d1c\u0280\u0274\u1d1b \u1d1b\u1d0f \u1d00 \u1d04\u0280\u026a\u0455\u1d18 \u1d21\u029c\u026a\u029f\u0455\u1d1b \ua730\u026a\u0262\u029c\u1d1b\u026a\u0274\u0262 {killer}";
            final String LAVA_N   = "{player} \u1d1b\u0280\u026a\u1d07\u1d05 \u1d1b\u1d0f \u0455\u1d21\u026a\u1d0d \u026a\u0274 \u029f\u1d00\u1d20\u1d00";
            final String LAVA_P   = "{player} \u1d1b\u0280\u026a\u1d07\u1d05 \u1d1b\u1d0f \u0455\u1d21\u026a\u1d0d \u026a\u0274 \u029f\u1d00\u1d20\u1d00 \u1d21\u029c\u026a\u029f\u1d07 \u1d1b\u0280\u028f\u026a\u0274\u0262 \u1d1b\u1d0f \u1d07\u0455\u1d04\u1d00\u1d18\u1d07 {killer}";
            final String LIGHTNING = "{player} \u1d21\u1d00\u0455 \u0455\u1d1b\u0280\u1d1c\u1d04\u1d0b \u0299\u028f \u029f\u026a\u0262\u029c\u1d1b\u0274\u026a\u0274\u0262";
            final String MAGIC    = "{player} \u1d21\u1d00\u0455 \u1d18\u1d0f\u026a\u0455\u1d0f\u0274\u1d07\u1d05";
            final String PROJ_N   = "{player} \u1d21\u1d00\u0455 \u0455\u029c\u1d0f\u1d1b";
            final String PROJ_P   = "{player} \u1d21\u1d00\u0455 \u0455\u029c\u1d0f\u1d1b \u0299\u028f {killer}";
            final String STARVE   = "{player} \u0455\u1d1b\u1d00\u0280\u1d20\u1d07\u1d05 \u1d1b\u1d0f \u1d05\u1d07\u1d00\u1d1b\u029c";
            final String SUFFOC   = "{player} \u0455\u1d1c\ua730\ua730\u1d0f\u1d04\u1d00\u1d1b\u1d07\u1d05 \u026a\u0274 \u1d00 \u1d21\u1d00\u029f\u029f";
            final String SUICIDE  = "{player} \u1d1b\u1d0f\u1d0f\u1d0b \u1d1b\u029c\u1d07\u026a\u0280 \u1d0f\u1d21\u0274 \u029f\u026a\ua730\u1d07";
            final String THORNS   = "{player} \u1d0b\u026a\u029f\u029f\u1d07\u1d05 \u1d1b\u029c\u1d07\u1d0d\u0455\u1d07\u029f\ua730 \u1d0f\u0274 \u1d1b\u029c\u1d0f\u0280\u0274\u0455";
            final String VOID_N   = "{player} \ua730\u1d07\u029f\u029f \u1d0f\u1d1c\u1d1b \u1d0f\ua730 \u1d1b\u029c\u1d07 \u1d21\u1d0f\u0280\u029f\u1d05";
            final String VOID_P   = "{player} \u1d21\u1d00\u0455 \u1d0b\u0274\u1d0f\u1d04\u1d0b\u1d07\u1d05 \u026a\u0274\u1d1b\u1d0f \u1d1b\u029c\u1d07 \u1d20\u1d0f\u026a\u1d05 \u0299\u028f {killer}";
            final String WITHER   = "{player} \u1d21\u026a\u1d1b\u029c\u1d07\u0280\u1d07\u1d05 \u1d00\u1d21\u1d00\u028f";
            final String EXPL_N   = "{player} \u1d21\u1d00\u0455 \u0299\u029f\u1d0f\u1d21\u0274 \u1d1c\u1d18";
            final String EXPL_P   = "{player} \u1d21\u1d00\u0455 \u0299\u029f\u1d0f\u1d21\u0274 \u1d1c\u1d18 \u0299\u028f {killer}";

            // A LinkedHashMap keeps the groups in the order below when written out. If a key were
            // put twice, its last value would win.
            Map<String, String> m = new LinkedHashMap<>();
            // generic "slain" family
            for (String k : new String[]{"death.attack.mob", "death.attack.player", "death.attack.mob.item",
                    "death.attack.player.item", "death.attack.mace_smash", "death.attack.mace_smash.item",
                    "death.attack.dragonBreath", "death.attack.dragonBreath.player"}) m.put(k, ENT);
            // Contact damage uses CONTACT for both the plain and the .player variants, and CONTACT
            // has no {killer} slot.
            for (String k : new String[]{"death.attack.cactus", "death.attack.cactus.player",
                    "death.attack.sweetBerryBush", "death.attack.sweetBerryBush.player",
                    "death.attack.sting", "death.attack.sting.player"}) m.put(k, CONTACT);
            // Drowning and dryout share one pair of formats: the killerless form for the plain key
            // and the {killer} form for the .player key.
            m.put("death.attack.drown", DROWN_N);        m.put("death.attack.drown.player", DROWN_P);
            m.put("death.attack.dryout", DROWN_N);       m.put("death.attack.dryout.player", DROWN_P);
            // Every accidental-fall key here, including death.fell.killer, takes the killerless
            // FALL_N. Only the assist and finish keys below get FALL_P.
            for (String k : new String[]{"death.attack.fall", "death.fell.accident.generic",
                    "death.fell.accident.ladder", "death.fell.accident.scaffolding",
                    "death.fell.accident.other_climbable", "death.fell.accident.twisting_vines",
                    "death.fell.accident.weeping_vines", "death.fell.accident.water",
                    "death.fell.accident.into_lava", "death.fell.killer"}) m.put(k, FALL_N);
            // Assisted and finished falls name a killer, so all four of these keys use FALL_P.
            for (String k : new String[]{"death.fell.assist.player", "death.fell.assist.player.item",
                    "death.fell.finish.player", "death.fell.finish.player.item"}) m.put(k, FALL_P);
            for (String k : new String[]{"death.attack.fallingBlock", "death.attack.fallingBlock.player",
                    "death.attack.stalagmite", "death.attack.stalagmite.player"}) m.put(k, FALL_BLK);
            m.put("death.attack.inFire", FIRE_N);        m.put("death.attack.inFire.player", FIRE_P);
            m.put("death.attack.hotFloor", FIRE_N);      m.put("death.attack.hotFloor.player", FIRE_P);
            m.put("death.attack.onFire", FIRET_N);       m.put("death.attack.onFire.player", FIRET_P);
            m.put("death.attack.lava", LAVA_N);          m.put("death.attack.lava.player", LAVA_P);
            // Both lightning keys share one killerless message.
            m.put("death.attack.lightningBolt", LIGHTNING); m.put("death.attack.lightningBolt.player", LIGHTNING);
            for (String k : new String[]{"death.attack.magic", "death.attack.magic.player",
                    "death.attack.indirectMagic", "death.attack.indirectMagic.item",
                    "death.attack.even_more_magic"}) m.put(k, MAGIC);
            // These projectile keys, including witherSkull.item, take the killerless PROJ_N.
            for (String k : new String[]{"death.attack.arrow", "death.attack.fireball", "death.attack.thrown",
                    "death.attack.trident", "death.attack.witherSkull", "death.attack.witherSkull.item"})
                m.put(k, PROJ_N);
            // The .player and .item variants of arrow, fireball, thrown and trident take PROJ_P,
            // which names the killer.
            for (String k : new String[]{"death.attack.arrow.player", "death.attack.arrow.item",
                    "death.attack.fireball.player", "death.attack.fireball.item",
                    "death.attack.thrown.player", "death.attack.thrown.item",
                    "death.attack.trident.player", "death.attack.trident.item"}) m.put(k, PROJ_P);
            // Fireworks follow the explosion pattern: EXPL_N for the plain key and EXPL_P for the
            // player and item variants.
            m.put("death.attack.fireworks", EXPL_N);     m.put("death.attack.fireworks.player", EXPL_P);
            m.put("death.attack.fireworks.item", EXPL_P);
            m.put("death.attack.starve", STARVE);        m.put("death.attack.starve.player", STARVE);
            for (String k : new String[]{"death.attack.inWall", "death.attack.inWall.player",
                    "death.attack.cramming", "death.attack.cramming.player",
                    "death.attack.flyIntoWall", "death.attack.flyIntoWall.player"}) m.put(k, SUFFOC);
            m.put("death.attack.genericKill", SUICIDE);   m.put("death.attack.genericKill.player", SUICIDE);
            m.put("death.attack.thorns", THORNS);        m.put("death.attack.thorns.item", THORNS);
            m.put("death.attack.outOfWorld", VOID_N);    m.put("death.attack.outOfWorld.player", VOID_P);
            m.put("death.attack.wither", WITHER);        m.put("death.attack.wither.player", WITHER);
            m.put("death.attack.explosion", EXPL_N);     m.put("death.attack.explosion.player", EXPL_P);
            m.put("death.attack.explosion.player.item", EXPL_P);
            // badRespawnPoint reuses the killerless explosion form and has no .player entry here.
            m.put("death.attack.badRespawnPoint", EXPL_N);
            // generic deaths, no killer
            m.put("death.attack.generic", "{player} \u1d05\u026a\u1d07\u1d05");
            m.put("death.attack.generic.player", "{player} \u1d05\u026a\u1d07\u1d05");
            return m;
        }
    }

    /**
     * Each list entry becomes one tab-list line, so adding or removing entries changes the line
     * count directly.
     */
    @Environment(EnvType.CLIENT)
    public static class Tab {
        /** Header/footer lines; any number of lines. */
        public List<String> header = defaultHeader();
        public List<String> footer = defaultFooter();

        private static List<String> defaultHeader() {
            List<String> l = new ArrayList<>();
            // The blank first and last entries produce empty lines around the text.
            l.add("");
            // Each character carries its own &#RRGGBB prefix plus &l, stepping the colour
            // character by character.
            l.add("&#00ADFC&lD&#00B8FC&lo&#00C4FC&ln&#00CFFC&lu&#00DAFC&lt &#00E5FC&lS&#00F1FC&lM&#00FCFC&lP");
            // %online% is a placeholder, not a literal count.
            l.add("&f%online% Players");
            l.add("");
            return l;
        }

        /**
         * Builds three labels from code points and joins them on one line, each prefixed with '/'
         * and separated by two spaces, with a blank line above and below.
         */
        private static List<String> defaultFooter() {
            // Small-caps labels built from code points.
            String discord = cp(0x1D05,0x026A,0x0455,0x1D04,0x1D0F,0x0280,0x1D05);
            String guide   = cp(0x0262,0x1D1C,0x026A,0x1D05,0x1D07);
            String store   = cp(0x0455,0x1D1B,0x1D0F,0x0280,0x1D07);
            List<String> l = new ArrayList<>();
            l.add("");
            l.add("&#00A4FC/" + discord + "  /" + guide + "  /" + store);
            l.add("");
            return l;
        }
    }

    @Environment(EnvType.CLIENT)
    public static class Scoreboard {
        /**
         * Uses the same per-character colour gradient as the tab header.
         */
        public String title = "&#00ADFC&lD&#00B8FC&lo&#00C4FC&ln&#00CFFC&lu&#00DAFC&lt &#00E5FC&lS&#00F1FC&lM&#00FCFC&lP";
        public List<String> lines = defaultLines();
        /** When true, a line whose placeholder has no value yet is skipped. */
        public boolean hideLinesWithMissingData = true;
        /** How empty lines are handled. */
        public String emptyBehavior = "KEEP_PRESENT";
        /** Context-sensitive alternate layouts. */
        public List<ScoreboardProfile> profiles = new ArrayList<>();

        /**
         * Eight lines: a leading blank, five stat lines each with its own hex colour and
         * placeholder, another blank, and a ping line. The symbols come from cp() because one of
         * them, 0x1F5E1, is above 0xFFFF.
         */
        private static List<String> defaultLines() {
            List<String> l = new ArrayList<>();
            l.add("");
            // &r resets formatting after the bold symbol, so the label and value that follow are
            // not bold.
            l.add("&#00FC00&l$&r &fMoney &#00FC00%money_formatted%");
            l.add("&#A303F9" + cp(0x2605) + " &fShards &#A303F9%shards_formatted%");
            l.add("&#FC0000" + cp(0x1F5E1) + " &fKills &#FC0000%kills%");
            l.add("&#F97603" + cp(0x2620) + " &fDeaths &#F97603%deaths%");
            l.add("&#FCE300" + cp(0x231A) + " &fPlaytime &#FCE300%playtime%");
            l.add("");
            l.add("&7(&#00a2f9%ping%ms&7)");
            return l;
        }
    }

    /**
     * A profile starts with an empty name, no requirements, a null title and no lines.
     */
    @Environment(EnvType.CLIENT)
    public static class ScoreboardProfile {
        /** When active, replaces the sidebar title/lines for this context. */
        public String name = "";
        /** Profile applies only while all of these lines are present... */
        public List<String> requirePresent = new ArrayList<>();
        /** ...and none of these lines are present. */
        public List<String> requireAbsent = new ArrayList<>();
        /** Title override; null keeps the default title. */
        public String title;
        public List<String> lines = new ArrayList<>();
    }

    /**
     * Fine-grained log switches, serialised under the top-level "logging" key.
     */
    @Environment(EnvType.CLIENT)
    public static class LoggingConfig {
        /** Shop screen transitions and clicks. */
        public boolean logShopNavigation = true;
        /** Auction House automation actions. */
        public boolean logAhAutomation = true;
        /** Confirmation screen detection. */
        public boolean logConfirmScreen = true;
        /** Shard-shop interactions. */
        public boolean logShardShop = true;
        /** Custom screens. */
        public boolean logCustomScreens = true;
        /** Only log tab content when it differs from the last snapshot. */
        public boolean logTabOnChangeOnly = true;
        /** Also treat latency-only changes as a tab change. */
        public boolean logTabLatencyChanges = false;
    }

    /**
     * Auction tuning values are taken from JSON as written, with no range checks here. For
     * example, a buyDelayMinMs above buyDelayMaxMs, or a negative value, loads unchanged.
     */
    @Environment(EnvType.CLIENT)
    public static class AhConfig {
        public int buyDelayMinMs = 0;
        public int buyDelayMaxMs = 0;
        public int buyResolveMs = 1200;
        public int ahCmdMinGapMs = 1600;
        public int ahReopenMs = 1100;
        public int slowDownBackoffMs = 0;
        public int maxQueuedBuys = 64;
        public double buyThreshold = 1.3;
        public double maxPriceEach = 0.0;
        public double moveThreshSq = 0.04;
        public int cancelIgnoreMs = 3000;
        public int ahWaitRetryMs = 1500;
        /** Move on to the next wanted item when a buy reports it was already purchased. */
        public boolean rebuyAlreadyBought = true;
    }

    /**
     * Mirrors the server's settings menu, found by serverMenuTitle. Each SettingItem names the
     * server category and the display name to match, and an item with openSection points to a
     * SettingsSection by id.
     */
    @Environment(EnvType.CLIENT)
    public static class SettingsMenuConfig {
        public boolean enabled = true;
        /** Title of the generated settings menu. */
        public String title = "&7\u0455\u1d07\u1d1b\u1d1b\u026a\u0274\u0262\u0455";
        /** Title of the server's settings menu. */
        public String serverMenuTitle = "Settings";
        /**
         * 54 slots are six rows of nine, enough for the default items, whose highest slot is 51.
         */
        public int size = 54;
        /** Enchant glint on the menu items. */
        public boolean enchantGlow = false;
        /** Status value -> color code used for {@code {status}}. */
        public Map<String, String> valueColors = defaultValueColors();
        /** Default color when the value is not listed above. */
        public String valueColorDefault = "&e";
        /** Shown while a setting's state is not known yet. */
        public String valueUnknown = "&7\u2026";
        /** Filler pane for otherwise-empty slots. */
        public Filler filler = new Filler();
        /** Settings items shown in the menu. */
        public List<SettingItem> items = defaultSettingItems();
        /** Sub-menu pages opened by an item's {@code openSection} id. */
        public List<SettingsSection> sections = defaultSections();

        /**
         * Disabled by default, so empty slots are left unfilled unless the JSON turns this on.
         */
        @Environment(EnvType.CLIENT)
        public static class Filler {
            public boolean enabled = false;
            public String material = "BLACK_STAINED_GLASS_PANE";
            public String name = " ";
        }

        @Environment(EnvType.CLIENT)
        public static class SettingItem {
            /**
             * Defaults to 0 when the JSON omits it, because the no-argument constructor sets
             * nothing here.
             */
            public int slot;
            /** Icon material. */
            public String material;
            /** Item name. */
            public String name;
            /** Lore lines; {@code {status}} is replaced with the setting's state. */
            public List<String> lore = defLore();
            /** Server settings category this item belongs to. */
            public String category;
            /** Display name to match in that category's GUI. */
            public String match;
            /** When set, this item opens the {@link SettingsSection} with this id. */
            public String openSection;
            public String sound = "ENTITY_EXPERIENCE_ORB_PICKUP";

            /**
             * Used by Gson so the field initializers run; an item whose JSON lacks lore or sound
             * still gets the default status lore line and sound.
             */
            public SettingItem() {}
            /**
             * Compact form for the defaults. It leaves openSection null and keeps the initializer
             * values for lore and sound.
             */
            public SettingItem(int slot, String material, String name, String category, String match) {
                this.slot = slot; this.material = material; this.name = name;
                this.category = category; this.match = match;
            }
            /**
             * Returns a new list for each item so that editing one item's lore never changes
             * another's. {status} in the line is replaced with the setting's state.
             */
            private static List<String> defLore() {
                List<String> l = new ArrayList<>(); l.add("&f\u1d04\u1d1c\u0280\u0280\u1d07\u0274\u1d1b\u029f\u028f: {status}"); return l;
            }
        }

        /** A sub-menu page (e.g. {@code scoreboard}) opened by an item's {@code openSection}. */
        @Environment(EnvType.CLIENT)
        public static class SettingsSection {
            /**
             * Sections start enabled with 27 slots and no back button, because backSlot is -1.
             */
            public boolean enabled = true;
            public String id, title;
            public int size = 27;
            /** Slot for the back button; -1 = none. */
            public int backSlot = -1;
            public List<SettingItem> items = new ArrayList<>();
            public SettingsSection() {}
            /**
             * Stores the given items list directly; defaultSections passes a list built just for
             * this section.
             */
            public SettingsSection(String id, String title, int size, List<SettingItem> items) {
                this.id = id; this.title = title; this.size = size; this.items = items;
            }
        }

        /**
         * Keys are the status strings "on" and "off". Each colour also carries &l, so a listed
         * value is shown bold.
         */
        private static Map<String, String> defaultValueColors() {
            Map<String, String> m = new LinkedHashMap<>();
            m.put("on", "&a&l"); m.put("off", "&c&l"); return m;
        }

        /**
         * Items use rows of nine: slots 10-15 for Chat, 19-25 for Notifications, 28-31 for PvP,
         * 32-34 for Visuals, 37-41 for Privacy, 42 for the scoreboard entry and 46-51 for General.
         * For example, slot 28 gives 28/9 = row 3 and 28%9 = column 1. No default uses column 0 or
         * column 8, and every slot in the list is distinct.
         */
        private static List<SettingItem> defaultSettingItems() {
            List<SettingItem> l = new ArrayList<>();
            // Same colour string as CAT_COL, declared locally.
            final String C = "&#6BF18D";
            l.add(new SettingItem(10, "WRITABLE_BOOK",     C + "\u1d18\u1d1c\u0299\u029f\u026a\u1d04 \u1d04\u029c\u1d00\u1d1b", "Chat", "Public Chat"));
            l.add(new SettingItem(11, "PAPER",             C + "\u1d18\u0280\u026a\u1d20\u1d00\u1d1b\u1d07 \u1d0d\u1d07ss\u1d00\u0262\u1d07s", "Chat", "Private Messages"));
            l.add(new SettingItem(12, "BOOK",              C + "s\u1d07\u0280\u1d20\u1d07\u0280 \u1d0d\u1d07ss\u1d00\u0262\u1d07s", "Chat", "Server Messages"));
            l.add(new SettingItem(13, "SKELETON_SKULL",    C + "\u1d05\u1d07\u1d00\u1d1b\u029c \u1d0d\u1d07ss\u1d00\u0262\u1d07s", "Chat", "Death Messages"));
            l.add(new SettingItem(14, "KNOWLEDGE_BOOK",    C + "\u1d00\u1d05\u1d20\u1d00\u0274\u1d04\u1d07\u1d0d\u1d07\u0274\u1d1b \u1d0d\u1d07ss\u1d00\u0262\u1d07s", "Chat", "Advancement Messages"));
            l.add(new SettingItem(15, "OAK_DOOR",          C + "\u1d0a\u1d0f\u026a\u0274/\u029f\u1d07\u1d00\u1d20\u1d07 \u1d0d\u1d07ss\u1d00\u0262\u1d07s", "Chat", "Join/Leave Messages"));
            l.add(new SettingItem(19, "GOLD_INGOT",        C + "\u1d18\u1d00\u028f \u1d00\u029f\u1d07\u0280\u1d1bs", "Notifications", "Pay Alerts"));
            l.add(new SettingItem(20, "ENDER_PEARL",       C + "\u1d1b\u1d07\u029f\u1d07\u1d18\u1d0f\u0280\u1d1b \u1d00\u029f\u1d07\u0280\u1d1bs", "Notifications", "Teleport Alerts"));
            l.add(new SettingItem(21, "DIAMOND_SWORD",     C + "\u0299\u1d0f\u1d1c\u0274\u1d1b\u028f \u1d00\u029f\u1d07\u0280\u1d1bs", "Notifications", "Bounty Alerts"));
            l.add(new SettingItem(22, "CHEST",             C + "\u1d00\u1d1c\u1d04\u1d1b\u026a\u1d0f\u0274 \u1d00\u029f\u1d07\u0280\u1d1bs", "Notifications", "Auction Alerts"));
            l.add(new SettingItem(23, "HOPPER",            C + "\u1d0f\u0280\u1d05\u1d07\u0280 \u1d00\u029f\u1d07\u0280\u1d1bs", "Notifications", "Order Alerts"));
            l.add(new SettingItem(24, "NOTE_BLOCK",        C + "s\u1d07\u0280\u1d20\u1d07\u0280 s\u1d0f\u1d1c\u0274\u1d05s", "Notifications", "Server Sounds"));
            l.add(new SettingItem(25, "COMPASS",           C + "\ua730\u1d0f\u029f\u029f\u1d0f\u1d21 \u1d00\u029f\u1d07\u0280\u1d1bs", "Notifications", "Follow Alerts"));
            l.add(new SettingItem(28, "END_CRYSTAL",       C + "\ua730\u1d00s\u1d1b \u1d04\u0280\u028fs\u1d1b\u1d00\u029fs", "PvP", "Fast Crystals"));
            l.add(new SettingItem(29, "TOTEM_OF_UNDYING",  C + "\u1d1b\u1d0f\u1d1b\u1d07\u1d0d \u1d18\u1d00\u0280\u1d1b\u026a\u1d04\u029f\u1d07s", "PvP", "Totem Particles"));
            l.add(new SettingItem(30, "TNT",               C + "\u1d07x\u1d18\u029f\u1d0fs\u026a\u1d0f\u0274 \u1d18\u1d00\u0280\u1d1b\u026a\u1d04\u029f\u1d07s", "PvP", "Explosion Particles"));
            l.add(new SettingItem(31, "BELL",              C + "\u1d07x\u1d18\u029f\u1d0fs\u026a\u1d0f\u0274 s\u1d0f\u1d1c\u0274\u1d05s", "PvP", "Explosion Sounds"));
            l.add(new SettingItem(32, "NETHER_STAR",       C + "\u1d05\u026as\u1d18\u029f\u1d00\u028f \u1d05\u1d0f\u0274\u1d1c\u1d1b+", "Visuals", "Display Donut+"));
            l.add(new SettingItem(33, "NAME_TAG",          C + "\u026a\u1d1b\u1d07\u1d0d \u1d21\u1d0f\u0280\u1d1b\u029c \u029f\u1d0f\u0280\u1d07", "Visuals", "Item Worth Lore"));
            l.add(new SettingItem(34, "FEATHER",           C + "\u1d1b\u1d07\u029f\u1d07\u1d18\u1d0f\u0280\u1d1b \u1d04\u1d0f\u0274\ua730\u026a\u0280\u1d0d \u1d0d\u1d07\u0274\u1d1cs", "Visuals", "Teleport Confirm Menus"));
            // ENDER_PEARL is the icon of three items (slots 20, 37 and 51); materials may repeat,
            // while the slots here do not.
            l.add(new SettingItem(37, "ENDER_PEARL",       C + "\u1d1b\u1d07\u029f\u1d07\u1d18\u1d0f\u0280\u1d1b \u0280\u1d07\u01eb\u1d1c\u1d07s\u1d1bs", "Privacy", "Teleport Requests"));
            l.add(new SettingItem(38, "ENDER_EYE",         C + "\u1d1b\u1d07\u029f\u1d07\u1d18\u1d0f\u0280\u1d1b-\u029c\u1d07\u0280\u1d07 \u0280\u1d07\u01eb\u1d1c\u1d07s\u1d1bs", "Privacy", "Teleport-Here Requests"));
            l.add(new SettingItem(39, "EMERALD",           C + "\u1d00\u029f\u029f\u1d0f\u1d21 \u1d18\u1d00\u028f\u1d0d\u1d07\u0274\u1d1bs", "Privacy", "Allow Payments"));
            l.add(new SettingItem(40, "MAP",               C + "\u0280\u1d00\u0274\u1d05\u1d0f\u1d0d\u026a\u1d22\u1d07\u1d05 \u1d04\u1d0f\u1d0f\u0280\u1d05s", "Privacy", "Randomized Coords"));
            l.add(new SettingItem(41, "IRON_DOOR",         C + "\u1d18\u0280\u026a\u1d20\u1d00\u1d1b\u1d07 \u1d1b\u0280\u1d00\u0274s\u1d00\u1d04\u1d1b\u026a\u1d0f\u0274s", "Privacy", "Private Transactions"));
            // Built separately because it needs openSection and a four-line lore with click hints.
            SettingItem sb = new SettingItem(42, "OAK_SIGN", C + "s\u1d04\u1d0f\u0280\u1d07\u0299\u1d0f\u1d00\u0280\u1d05", "Scoreboard", "Scoreboard");
            // Matches the id "scoreboard" given to the only section built in defaultSections.
            sb.openSection = "scoreboard";
            // A new list replaces the one from defLore; adding to that list would show the status
            // line twice, since the first line below repeats it.
            sb.lore = new ArrayList<>();
            sb.lore.add("&f\u1d04\u1d1c\u0280\u0280\u1d07\u0274\u1d1b\u029f\u028f: {status}");
            sb.lore.add("");
            sb.lore.add("&8\u00bb &7\u029f\u1d07\ua730\u1d1b-\u1d04\u029f\u026a\u1d04\u1d0b \u1d1b\u1d0f \u1d1b\u1d0f\u0262\u0262\u029f\u1d07");
            sb.lore.add("&8\u00bb &7\u0280\u026a\u0262\u029c\u1d1b-\u1d04\u029f\u026a\u1d04\u1d0b \u1d1b\u1d0f \u1d07x\u1d18\u1d00\u0274\u1d05");
            l.add(sb);
            l.add(new SettingItem(46, "GOLD_BLOCK",        C + "\u1d00\u1d1c\u1d04\u1d1b\u026a\u1d0f\u0274 \u01eb\u1d1c\u026a\u1d04\u1d0b \u0299\u1d1c\u028f", "General", "Auction Quick Buy"));
            l.add(new SettingItem(47, "GOLD_NUGGET",       C + "\u1d00\u1d1c\u1d04\u1d1b\u026a\u1d0f\u0274 \u01eb\u1d1c\u026a\u1d04\u1d0b s\u1d07\u029f\u029f", "General", "Auction Quick Sell"));
            l.add(new SettingItem(48, "ZOMBIE_HEAD",       C + "\u1d0d\u1d0f\u0299 s\u1d18\u1d00\u1d21\u0274s", "General", "Mob Spawns"));
            l.add(new SettingItem(49, "PHANTOM_MEMBRANE",  C + "\u1d18\u029c\u1d00\u0274\u1d1b\u1d0f\u1d0d s\u1d18\u1d00\u1d21\u0274\u026a\u0274\u0262", "General", "Phantom Spawning"));
            l.add(new SettingItem(50, "GOLDEN_CARROT",     C + "\u0274\u026a\u0262\u029c\u1d1b \u1d20\u026as\u026a\u1d0f\u0274", "General", "Night Vision"));
            l.add(new SettingItem(51, "ENDER_PEARL",       C + "\u1d05\u1d07s\u1d1b\u0280\u1d0f\u028f \u1d18\u1d07\u1d00\u0280\u029f \u1d0f\u0274 \u1d05\u1d07\u1d00\u1d1b\u029c", "General", "Destroy Pearl on Death"));
            return l;
        }

        /**
         * Builds one 27-slot section with five scoreboard toggles on slots 10-14 of its middle
         * row. Its backSlot stays -1, so it has no back button.
         */
        private static List<SettingsSection> defaultSections() {
            final String C = "&#6BF18D";
            List<SettingItem> sb = new ArrayList<>();
            sb.add(new SettingItem(10, "EMERALD_BLOCK",         C + "s\u029c\u1d0f\u1d21 \u1d0d\u1d0f\u0274\u1d07\u028f", "Scoreboard", "Show Money"));
            sb.add(new SettingItem(11, "AMETHYST_SHARD",        C + "s\u029c\u1d0f\u1d21 s\u029c\u1d00\u0280\u1d05s", "Scoreboard", "Show Shards"));
            sb.add(new SettingItem(12, "IRON_SWORD",            C + "s\u029c\u1d0f\u1d21 \u1d0b\u026a\u029f\u029fs", "Scoreboard", "Show Kills"));
            sb.add(new SettingItem(13, "WITHER_SKELETON_SKULL", C + "s\u029c\u1d0f\u1d21 \u1d05\u1d07\u1d00\u1d1b\u029cs", "Scoreboard", "Show Deaths"));
            sb.add(new SettingItem(14, "CLOCK",                 C + "s\u029c\u1d0f\u1d21 \u1d18\u029f\u1d00\u028f\u1d1b\u026a\u1d0d\u1d07", "Scoreboard", "Show Playtime"));
            List<SettingsSection> s = new ArrayList<>();
            // The id "scoreboard" is what the settings item's openSection refers to.
            s.add(new SettingsSection("scoreboard", "&7\u0455\u1d04\u1d0f\u0280\u1d07\u0299\u1d0f\u1d00\u0280\u1d05", 27, sb));
            return s;
        }
    }

    /**
     * Mirrors the server's leaderboards menu, found by serverMenuTitle. Each button opens a
     * TypeMenu page built from the shared layout.
     */
    @Environment(EnvType.CLIENT)
    public static class LeaderboardMenuConfig {
        public boolean enabled = true;
        /** Title of the server's leaderboards menu. */
        public String serverMenuTitle = "Leaderboards";
        /** Title of the generated leaderboards menu. */
        public String title = "&7\u029f\u1d07\u1d00\u1d05\u1d07\u0280\u0299\u1d0f\u1d00\u0280\u1d05\u0455";
        public int size = 27;
        /** Enchant glint on the menu items. */
        public boolean enchantGlow = false;
        /** Per-type leaderboard sub-menu (opened by clicking a button). */
        public TypeMenu typeMenu = new TypeMenu();
        /**
         * Seven default buttons on slots 10-16 fill the middle row of the 27-slot menu, except its
         * two edge columns.
         */
        public List<LbButton> buttons = defaultButtons();

        /** Layout of a single leaderboard type's menu. */
        @Environment(EnvType.CLIENT)
        public static class TypeMenu {
            public String title = "&7{type}";
            /**
             * 45 slots are five rows of nine.
             */
            public int size = 45;
            /** Icon for each leaderboard entry. */
            public String headMaterial = "PLAYER_HEAD";
            public String name = "&#6BF18D{player}";
            /** {type} / {value} / {position} placeholders. */
            public List<String> lore = loreDef();
            public String prevMaterial = "ARROW";
            public String prevName = "&#6BF18D\u1d18\u0280\u1d07\u1d20\u026a\u1d0f\u1d1c\u0455 \u1d18\u1d00\u0262\u1d07";
            public String nextMaterial = "ARROW";
            public String nextName = "&#6BF18D\u0274\u1d07x\u1d1b \u1d18\u1d00\u0262\u1d07";
            public String backMaterial = "RED_STAINED_GLASS_PANE";
            public String backName = "&c\u0299\u1d00\u1d04\u1d0b";
            /** Shown while the leaderboard is loading. */
            public String loading = "&7Loading leaderboard\u2026";
            /**
             * A new single-line list on each call, using the {type}, {value} and {position}
             * placeholders.
             */
            private static List<String> loreDef() {
                List<String> l = new ArrayList<>(); l.add("&f{type}: &7{value} &#6BF18D(#{position})"); return l;
            }
        }

        /** One leaderboard button. {@code type} is the id, {@code typeName} the display name,
         *  {@code serverButton} the matching button in the server's menu. */
        @Environment(EnvType.CLIENT)
        public static class LbButton {
            public String type;
            public String typeName;
            public String serverButton;
            public String displayName;
            public String material;
            public int slot;
            public List<String> lore = new ArrayList<>();
            public LbButton() {}
            /**
             * Takes one lore line and wraps it in a new list; a null line gives an empty list
             * rather than a list holding null.
             */
            public LbButton(String type, String typeName, String serverButton, String material, int slot, String displayName, String lore) {
                this.type = type; this.typeName = typeName; this.serverButton = serverButton;
                this.material = material; this.slot = slot; this.displayName = displayName;
                this.lore = new ArrayList<>();
                if (lore != null) this.lore.add(lore);
            }
        }

        /**
         * Each default names a type id, a display name and the server button label to match. For
         * most buttons the label equals typeName; moneyMade matches the server button "/Sell"
         * instead.
         */
        private static List<LbButton> defaultButtons() {
            final String C = "&#6BF18D";
            List<LbButton> l = new ArrayList<>();
            l.add(new LbButton("money",        "Money",        "Money",        "EMERALD",           10, C + "\u1d0d\u1d0f\u0274\u1d07\u028f \u029f\u1d07\u1d00\u1d05\u1d07\u0280\u0299\u1d0f\u1d00\u0280\u1d05", "&fClick to view the \u1d0d\u1d0f\u0274\u1d07\u028f leaderboard"));
            l.add(new LbButton("deaths",       "Deaths",       "Deaths",       "SKELETON_SKULL",    11, C + "\u1d05\u1d07\u1d00\u1d1b\u029c\u0455 \u029f\u1d07\u1d00\u1d05\u1d07\u0280\u0299\u1d0f\u1d00\u0280\u1d05", "&fClick to view the \u1d05\u1d07\u1d00\u1d1b\u029c\u0455 leaderboard"));
            l.add(new LbButton("playtime",     "Playtime",     "Playtime",     "CLOCK",             12, C + "\u1d18\u029f\u1d00\u028f\u1d1b\u026a\u1d0d\u1d07 \u029f\u1d07\u1d00\u1d05\u1d07\u0280\u0299\u1d0f\u1d00\u0280\u1d05", "&fClick to view the \u1d18\u029f\u1d00\u028f\u1d1b\u026a\u1d0d\u1d07 leaderboard"));
            l.add(new LbButton("blocksPlaced", "Blocks Placed","Blocks Placed","STONE",             13, C + "\u0299\u029f\u1d0f\u1d04\u1d0b\u0455 \u1d18\u029f\u1d00\u1d04\u1d07\u1d05 \u029f\u1d07\u1d00\u1d05\u1d07\u0280\u0299\u1d0f\u1d00\u0280\u1d05", "&fClick to view the \u0299\u029f\u1d0f\u1d04\u1d0b\u0455 \u1d18\u029f\u1d00\u1d04\u1d07\u1d05 leaderboard"));
            l.add(new LbButton("blocksBroken", "Blocks Broken","Blocks Broken","COBBLESTONE",       14, C + "\u0299\u029f\u1d0f\u1d04\u1d0b\u0455 \u0299\u0280\u1d0f\u1d0b\u1d07\u0274 \u029f\u1d07\u1d00\u1d05\u1d07\u0280\u0299\u1d0f\u1d00\u0280\u1d05", "&fClick to view the \u0299\u029f\u1d0f\u1d04\u1d0b\u0455 \u0299\u0280\u1d0f\u1d0b\u1d07\u0274 leaderboard"));
            l.add(new LbButton("mobsKilled",   "Mobs Killed",  "Mobs Killed",  "ZOMBIE_HEAD",       15, C + "\u1d0d\u1d0f\u0299\u0455 \u1d0b\u026a\u029f\u029f\u1d07\u1d05 \u029f\u1d07\u1d00\u1d05\u1d07\u0280\u0299\u1d0f\u1d00\u0280\u1d05", "&fClick to view the \u1d0d\u1d0f\u0299\u0455 \u1d0b\u026a\u029f\u029f\u1d07\u1d05 leaderboard"));
            l.add(new LbButton("moneyMade",    "Money Made",   "/Sell",        "GOLD_INGOT",        16, C + "\u1d0d\u1d0f\u0274\u1d07\u028f \u1d0d\u1d00\u1d05\u1d07 \u1d0f\u0274 /\u0455\u1d07\u029f\u029f", "&fClick to view the /\u0455\u1d07\u029f\u029f leaderboard"));
            return l;
        }
    }

    /**
     * Mirrors the server's homes menu by serverMenuTitle, with three sub-menus: per-home options,
     * delete confirmation and icon picker.
     */
    @Environment(EnvType.CLIENT)
    public static class HomeMenuConfig {
        public boolean enabled = true;
        /** Title of the server's homes menu. */
        public String serverMenuTitle = "Homes";
        /** Title of the generated homes menu. */
        public String title = "&7\u029c\u1d0f\u1d0d\u1d07\u0455";
        /** Enchant glint on the menu items. */
        public boolean enchantGlow = false;
        /** Allow per-home icons. When false every home uses {@link #homeMaterial}/{@link #homeName}. */
        public boolean customIcons = true;
        /** Left-click an owned home to teleport instead of opening the options menu. */
        public boolean leftClickTeleports = true;
        /** Icon+name for an owned home (placeholders: {name}). */
        public String homeMaterial = "WHITE_BED";
        public String homeName = "{name}";
        public List<String> homeLore = homeLoreDef();
        /** Icon+name+lore for an empty home slot. */
        public String newHomeMaterial = "LIGHT_GRAY_BED";
        public String newHomeName = "&7\u0274\u1d07\u1d21 \u029c\u1d0f\u1d0d\u1d07";
        public List<String> newHomeLore = newHomeLoreDef();
        /** The per-home options sub-menu (teleport / change icon / rename / delete). */
        public OptionsMenu options = new OptionsMenu();
        /** The delete confirmation sub-menu. */
        public ConfirmMenu deleteConfirm = new ConfirmMenu();
        /** The icon picker sub-menu. */
        public IconMenu iconPicker = new IconMenu();

        /** Layout of the icon picker: paginator, search and fixed buttons. */
        @Environment(EnvType.CLIENT)
        public static class IconMenu {
            public String title = "&7\u1d04\u029c\u1d0f\u1d0f\u0455\u1d07 \u026a\u1d04\u1d0f\u0274";
            /**
             * 54 slots are six rows of nine, holding the icon grid together with the paging,
             * search, default and back buttons.
             */
            public int size = 54;
            public String prevMaterial = "ARROW";
            public String prevName = "&#6BF18D\u1d18\u0280\u1d07\u1d20\u026a\u1d0f\u1d1c\u0455 \u1d18\u1d00\u0262\u1d07";
            public String nextMaterial = "ARROW";
            public String nextName = "&#6BF18D\u0274\u1d07x\u1d1b \u1d18\u1d00\u0262\u1d07";
            public String searchMaterial = "COMPASS";
            public String searchName = "&e\u0455\u1d07\u1d00\u0280\u1d04\u029c";
            public String defaultMaterial = "BARRIER";
            public String defaultName = "&e\u1d05\u1d07\ua730\u1d00\u1d1c\u029f\u1d1b \u026a\u1d04\u1d0f\u0274";
            public String backMaterial = "RED_STAINED_GLASS_PANE";
            public String backName = "&c\u0299\u1d00\u1d04\u1d0b";
        }

        @Environment(EnvType.CLIENT)
        public static class OptionsMenu {
            public String title = "&7{name}";
            public int size = 27;
            /**
             * The four action buttons sit side by side on slots 11-14 of the middle row of a
             * 27-slot menu. The back button's slot 18 is the first slot of the bottom row.
             */
            public int teleportSlot = 11;
            public String teleportMaterial = "ENDER_PEARL";
            public String teleportName = "&b\u1d1b\u1d07\u029f\u1d07\u1d18\u1d0f\u0280\u1d1b";
            public int iconSlot = 12;
            public String iconMaterial = "ITEM_FRAME";
            public String iconName = "&e\u1d04\u029c\u1d00\u0274\u0262\u1d07 \u026a\u1d04\u1d0f\u0274";
            public int renameSlot = 13;
            public String renameMaterial = "NAME_TAG";
            public String renameName = "&e\u0280\u1d07\u0274\u1d00\u1d0d\u1d07";
            public int deleteSlot = 14;
            public String deleteMaterial = "LAVA_BUCKET";
            public String deleteName = "&c\u1d05\u1d07\u029f\u1d07\u1d1b\u1d07";
            /** Back button slot. */
            public int backSlot = 18;
            public String backMaterial = "RED_STAINED_GLASS_PANE";
            public String backName = "&c\u0299\u1d00\u1d04\u1d0b";
        }

        @Environment(EnvType.CLIENT)
        public static class ConfirmMenu {
            public String title = "&7\u1d05\u1d07\u029f\u1d07\u1d1b\u1d07 {name}?";
            public int size = 27;
            /**
             * Confirm on slot 11 and cancel on slot 15 leave three empty slots between them in the
             * middle row.
             */
            public int confirmSlot = 11;
            public String confirmMaterial = "LIME_STAINED_GLASS_PANE";
            public String confirmName = "&a\u1d04\u1d0f\u0274\ua730\u026a\u0280\u1d0d \u1d05\u1d07\u029f\u1d07\u1d1b\u1d07";
            public int cancelSlot = 15;
            public String cancelMaterial = "RED_STAINED_GLASS_PANE";
            public String cancelName = "&c\u1d04\u1d00\u0274\u1d04\u1d07\u029f";
        }

        /**
         * A blank line followed by three hint lines, in a new list on each call.
         */
        private static List<String> homeLoreDef() {
            List<String> l = new ArrayList<>();
            l.add(""); l.add("&8\u00bb &7\u029f\u1d07\ua730\u1d1b-\u1d04\u029f\u026a\u1d04\u1d0b \u1d1b\u1d0f \u1d1b\u1d07\u029f\u1d07\u1d18\u1d0f\u0280\u1d1b"); l.add("&8\u00bb &7\u0280\u026a\u0262\u029c\u1d1b-\u1d04\u029f\u026a\u1d04\u1d0b \ua730\u1d0f\u0280 \u1d0f\u1d18\u1d1b\u026a\u1d0f\u0274\u0455"); l.add("&8\u00bb &7\u1d05\u0280\u1d0f\u1d18 \u1d1b\u1d0f \u1d05\u1d07\u029f\u1d07\u1d1b\u1d07"); return l;
        }
        /**
         * A new single-line list on each call, so the default lists are never shared.
         */
        private static List<String> newHomeLoreDef() {
            List<String> l = new ArrayList<>(); l.add("&fClick to create a home here"); return l;
        }
    }

    @Environment(EnvType.CLIENT)
    public static class ShopConfig {
        /** How long the shard-shop arm state lasts. */
        public int shardArmTimeoutMs = 4000;
        /** Back button in the shop menus. */
        public String backMaterial = "RED_STAINED_GLASS_PANE";
        /**
         * Back button appearance used in the shop menus, paired with backMaterial above and
         * backLore below.
         */
        public String backName = "&c\u0299\u1d00\u1d04\u1d0b";
        /** Back button lore. */
        public List<String> backLore = backLoreDefault();
        /** "Click to buy" hint lines. */
        public List<String> buyLore = buyLoreDefault();

        /**
         * Both lore builders return new lists, so editing one config's lore never touches
         * another's.
         */
        private static List<String> backLoreDefault() {
            List<String> l = new ArrayList<>(); l.add("&fClick to return"); return l;
        }
        /**
         * The blank first line separates the click hint from any lore above it.
         */
        private static List<String> buyLoreDefault() {
            List<String> l = new ArrayList<>(); l.add(""); l.add("&8\u00bb &e\u1d04\u029f\u026a\u1d04\u1d0b \u1d1b\u1d0f \u0299\u1d1c\u028f"); return l;
        }
    }

    /**
     * Player-count display values, taken from JSON as written with no range checks here.
     */
    @Environment(EnvType.CLIENT)
    public static class PlayerCountConfig {
        public boolean randomize = true;
        public double jitterPercent = 0.30;
        public double smoothing = 0.20;
        public boolean formatWithCommas = false;
    }

    /** The SMP shop's catalog: the main /shop grid (categories) plus the
     *  item list each category opens. */
    @Environment(EnvType.CLIENT)
    public static class ShopMenuConfig {
        /** Title of the generated main shop menu. */
        public String mainTitle = title("\ua731\u029c\u1d0f\u1d18");
        /**
         * 27 slots, three rows of nine; the default categories sit on 11-15 in the middle row.
         */
        public int mainSize = 27;
        /** The main-menu grid. */
        public List<ShopCategory> categories = defaultCategories();
        /** Item-list menus keyed by {@link ShopCategory#openMenu} id. */
        public List<ShopMenu> menus = defaultMenus();

        /**
         * Looks up an item menu by id, ignoring case, and returns the first match. For example,
         * menu("END") finds the menu with id "end".
         */
        public ShopMenu menu(String id) {
            // A null id or a null menus list returns null instead of throwing.
            if (id == null || menus == null) return null;
            // Null entries, which a JSON list may contain, are skipped; when two menus share an
            // id, the earlier one wins.
            for (ShopMenu m : menus) if (m != null && id.equalsIgnoreCase(m.id)) return m;
            return null;
        }
    }

    @Environment(EnvType.CLIENT)
    public static class ShopCategory {
        /** Icon. */
        public String material;
        /** Display name (& color codes). */
        public String name;
        /** Slot in the main menu. */
        public int slot;
        /** Target: a {@link ShopMenu} id, or {@code {shardshop}} for the shard shop. */
        public String openMenu;
        /** Optional chat command to run on click. */
        public String command;
        /** Whether the opened menu gets the shop back button. */
        public boolean backButton = false;
        /** Lore lines. May be empty. */
        public List<String> lore = new ArrayList<>();
        /** Empty constructor for Gson. */
        public ShopCategory() {}
        /** Compact constructor used by {@link #defaultCategories()}. */
        public ShopCategory(String material, String name, int slot, String openMenu, List<String> lore) {
            // The lore list is stored as passed, not copied. The defaults hand in a new list from
            // catLore each time, so no two categories share one.
            this.material = material; this.name = name; this.slot = slot;
            this.openMenu = openMenu; this.lore = lore;
        }
    }

    @Environment(EnvType.CLIENT)
    public static class ShopMenu {
        /** Stable key referenced by {@link ShopCategory#openMenu}. */
        public String id;
        /** Container title. */
        public String title;
        /** Inventory size. */
        public int size = 27;
        /** Slot for the back button to /shop; -1 (default) = the first slot of the bottom row. */
        public int backSlot = -1;
        /** The items in the grid. */
        public List<ShopEntry> items = new ArrayList<>();
        /** Empty constructor for Gson. */
        public ShopMenu() {}
        /**
         * Stores the items list as passed; defaultMenus builds a separate list for each menu.
         */
        public ShopMenu(String id, String title, int size, List<ShopEntry> items) {
            this.id = id; this.title = title; this.size = size; this.items = items;
        }
    }

    @Environment(EnvType.CLIENT)
    public static class ShopEntry {
        /** Icon. */
        public String material;
        /** Display name (& color codes). */
        public String name;
        /** Slot. */
        public int slot;
        /** Optional search term for this item. */
        public String search;
        /** Optional potion id for a {@code TIPPED_ARROW} icon. */
        public String potion;
        /** Optional command run on click. */
        public String command;
        /** Whether this entry acts as the shop back button. */
        public boolean backButton = false;
        /** Extra lore lines. May be empty. */
        public List<String> lore = new ArrayList<>();
    }

    /**
     * Five categories on slots 11-15, the middle five slots of row 1 in the 27-slot main menu. The
     * first four open item menus whose ids match those in defaultMenus. The last targets
     * {shardshop}, which has no ShopMenu, so menu("{shardshop}") returns null.
     */
    private static List<ShopCategory> defaultCategories() {
        List<ShopCategory> l = new ArrayList<>();
        l.add(new ShopCategory("END_STONE", CAT_COL + cp(0x1D07,0x0274,0x1D05), 11, "end", catLore("end shop")));
        l.add(new ShopCategory("NETHERRACK", CAT_COL + cp(0x0274,0x1D07,0x1D1B,0x029C,0x1D07,0x0280), 12, "nether", catLore("nether shop")));
        l.add(new ShopCategory("TOTEM_OF_UNDYING", CAT_COL + cp(0x0262,0x1D07,0x1D00,0x0280), 13, "gear", catLore("gear shop")));
        l.add(new ShopCategory("COOKED_BEEF", CAT_COL + cp(0xA730,0x1D0F,0x1D0F,0x1D05), 14, "food", catLore("food shop")));
        // Two code-point words joined by a single space form this category's name.
        l.add(new ShopCategory("AMETHYST_SHARD", CAT_COL + cp(0xA731,0x029C,0x1D00,0x0280,0x1D05) + " " + cp(0xA731,0x029C,0x1D0F,0x1D18), 15, "{shardshop}", catLore("shard shop")));
        return l;
    }

    /**
     * Builds a one-line lore on a new list for each category.
     */
    private static List<String> catLore(String what) {
        List<String> l = new ArrayList<>(); l.add("&fClick to view the " + what); return l;
    }

    /**
     * Each item menu has 27 slots, with its nine entries on slots 9–17, filling row 1 exactly. No
     * backSlot is set, so each stays at -1 and gets its back button on slot 18.
     */
    private static List<ShopMenu> defaultMenus() {
        // Each item menu's ids match the openMenu targets of the first four categories.
        List<ShopMenu> menus = new ArrayList<>();

        List<ShopEntry> end = new ArrayList<>();
        end.add(item("ENDER_CHEST", "&fEnder Chest", 9));
        end.add(item("ENDER_PEARL", "&fEnder Pearl", 10));
        end.add(item("END_STONE", "&fEnd Stone", 11));
        end.add(item("DRAGON_BREATH", "&eDragon's Breath", 12));
        end.add(item("END_ROD", "&fEnd Rod", 13));
        end.add(item("CHORUS_FRUIT", "&fChorus Fruit", 14));
        end.add(item("POPPED_CHORUS_FRUIT", "&fPopped Chorus Fruit", 15));
        end.add(item("SHULKER_SHELL", "&fShulker Shell", 16));
        end.add(item("SHULKER_BOX", "&fShulker Box", 17));
        // menu() finds this by id, and equalsIgnoreCase tolerates differences in case.
        menus.add(new ShopMenu("end", title("\ua731\u029c\u1d0f\u1d18 - \u1d07\u0274\u1d05"), 27, end));

        List<ShopEntry> nether = new ArrayList<>();
        nether.add(item("BLAZE_ROD", "&fBlaze Rod", 9));
        nether.add(item("NETHER_WART", "&fNether Wart", 10));
        nether.add(item("GLOWSTONE_DUST", "&fGlowstone Dust", 11));
        nether.add(item("MAGMA_CREAM", "&fMagma Cream", 12));
        nether.add(item("GHAST_TEAR", "&fGhast Tear", 13));
        nether.add(item("QUARTZ", "&fNether Quartz", 14));
        nether.add(item("SOUL_SAND", "&fSoul Sand", 15));
        nether.add(item("MAGMA_BLOCK", "&fMagma Block", 16));
        nether.add(item("CRYING_OBSIDIAN", "&fCrying Obsidian", 17));
        menus.add(new ShopMenu("nether", title("\ua731\u029c\u1d0f\u1d18 - \u0274\u1d07\u1d1b\u029c\u1d07\u0280"), 27, nether));

        List<ShopEntry> gear = new ArrayList<>();
        gear.add(item("OBSIDIAN", "&fObsidian", 9));
        gear.add(item("END_CRYSTAL", "&bEnd Crystal", 10));
        gear.add(item("RESPAWN_ANCHOR", "&fRespawn Anchor", 11));
        gear.add(item("GLOWSTONE", "&fGlowstone", 12));
        gear.add(item("TOTEM_OF_UNDYING", "&eTotem of Undying", 13));
        gear.add(item("ENDER_PEARL", "&fEnder Pearl", 14));
        gear.add(item("GOLDEN_APPLE", "&bGolden Apple", 15));
        gear.add(item("EXPERIENCE_BOTTLE", "&eBottle O' Enchanting", 16));
        // Built apart from the others because it also needs potion and search set; potion supplies
        // the TIPPED_ARROW icon's effect.
        ShopEntry arrow = item("TIPPED_ARROW", "&fArrow of Slow Falling", 17);
        arrow.potion = "slow_falling";
        arrow.search = "slow falling";
        gear.add(arrow);
        menus.add(new ShopMenu("gear", title("\u0262\u1d07\u1d00\u0280 - \ua731\u029c\u1d0f\u1d18"), 27, gear));

        List<ShopEntry> food = new ArrayList<>();
        food.add(item("POTATO", "&fPotato", 9));
        food.add(item("SWEET_BERRIES", "&fSweet Berries", 10));
        food.add(item("MELON_SLICE", "&fMelon Slice", 11));
        food.add(item("CARROT", "&fCarrot", 12));
        food.add(item("APPLE", "&fApple", 13));
        food.add(item("COOKED_CHICKEN", "&fCooked Chicken", 14));
        food.add(item("COOKED_BEEF", "&fSteak", 15));
        food.add(item("GOLDEN_CARROT", "&fGolden Carrot", 16));
        // GOLDEN_APPLE also appears in the gear menu; the same material may appear in several
        // menus.
        food.add(item("GOLDEN_APPLE", "&bGolden Apple", 17));
        menus.add(new ShopMenu("food", title("\ua730\u1d0f\u1d0f\u1d05 - \ua731\u029c\u1d0f\u1d18"), 27, food));
        return menus;
    }

    /**
     * Gives each entry a new, empty lore list; search, potion and command stay null and backButton
     * stays false.
     */
    private static ShopEntry item(String material, String name, int slot) {
        ShopEntry e = new ShopEntry();
        e.material = material; e.name = name; e.slot = slot; e.lore = new ArrayList<>();
        return e;
    }

    /** Prefixes a menu title with the gray color code. */
    private static String title(String t) { return "&7" + t; }

    /**
     * Has three outcomes: a missing file gets defaults written, a readable file is parsed and
     * re-saved, and a file that fails to parse is copied aside before defaults replace it.
     */
    public static Config load() {
        // Writes the defaults straight away, so the file exists after the first run.
        if (!Files.exists(FILE)) {
            Config c = new Config();
            c.save();
            return c;
        }
        try (Reader r = Files.newBufferedReader(FILE)) {
            Config loaded = GSON.fromJson(r, Config.class);
            // Gson returns null for an empty file; that case gets defaults instead of a null
            // config.
            if (loaded == null) loaded = new Config();
            // Persist so new fields and their defaults show up in the file.
            loaded.save();
            // The returned object matches what save() just wrote, including any fields the file
            // lacked.
            return loaded;
        } catch (IOException e) {
            // A read failure returns defaults without saving, so the unreadable file stays on disk
            // as it was.
            GarmeLin.LOGGER.error("Failed to load config", e);
            return new Config();
        } catch (RuntimeException e) {
            // JSON that fails to parse: copy it aside and start from defaults.
            GarmeLin.LOGGER.error("Config JSON is invalid \u2014 backing it up to donutsmp-broken.json and regenerating defaults",
                    e);
            // The copy must run before c.save(), which overwrites FILE. REPLACE_EXISTING keeps
            // only the latest broken copy, and a failed copy is ignored so the defaults are still
            // written.
            try {
                Files.copy(FILE, FILE.resolveSibling("donutsmp-broken.json"), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException ignored) { }
            Config c = new Config();
            c.save();
            return c;
        }
    }

    /**
     * Truncates and rewrites the whole file. It does not create the config directory, and an I/O
     * error is logged rather than thrown, so callers cannot see a failed save.
     */
    public void save() {
        try (Writer w = Files.newBufferedWriter(FILE)) {
            GSON.toJson(this, w);
        } catch (IOException e) {
            GarmeLin.LOGGER.error("Failed to save config", e);
        }
    }

    /** Persist an editor save: main config and the active named profile, then refresh the
     *  live-reload mtime and reset the tab log cache. */
    public void saveFromEditor() {
        // The main file is written first, so the mtime read below reflects this write.
        save();
        // A null or empty profile name means no profile file is written.
        if (activeProfile != null && !activeProfile.isEmpty()) {
            // Any failure while writing the profile, including one from Profiles.file, is
            // swallowed so that it cannot undo or abort the main save.
            try { saveTo(Profiles.file(activeProfile)); } catch (Throwable ignored) { }
        }
        // Recording the new mtime stops checkLiveReload from treating this write as an outside
        // edit and reloading. It also moves the next check 2000 ms later.
        try { lastMtime = Files.getLastModifiedTime(FILE).toMillis(); lastMtimeCheck = System.currentTimeMillis(); }
        catch (IOException ignored) { }
        // Cleared so the tab log does not compare new tab content against a snapshot taken under
        // the old settings.
        TabLog.resetCache();
    }

    /** Persist this config to an arbitrary path (also used as a named profile on disk). */
    public void saveTo(Path p) {
        try {
            // Creates the parent directories first, so a profile can be saved into a folder that
            // does not yet exist.
            Files.createDirectories(p.getParent());
            try (Writer w = Files.newBufferedWriter(p)) { GSON.toJson(this, w); }
        } catch (IOException e) {
            GarmeLin.LOGGER.error("Failed to save config to {}", p, e);
        }
    }

    /** Load a {@link Config} from an arbitrary path (a named profile); falls back to defaults on error. */
    public static Config loadFrom(Path p) {
        // Unlike load(), this neither backs up nor rewrites a missing or broken file; the caller
        // just gets defaults. A missing file is caught too, since NoSuchFileException is an
        // IOException.
        try (Reader r = Files.newBufferedReader(p)) {
            Config c = GSON.fromJson(r, Config.class);
            // Gson returns null for an empty file, which is replaced with defaults.
            return c == null ? new Config() : c;
        } catch (IOException | RuntimeException e) {
            GarmeLin.LOGGER.error("Failed to load config from {}", p, e);
            return new Config();
        }
    }

    /** Make {@code c} the active config: set the global and persist it via {@link #saveFromEditor()}. */
    public static void applyConfig(Config c) {
        // The global is replaced before saving, so the write and the mtime update belong to the
        // config now in use.
        GarmeLin.CONFIG = c;
        // c's own activeProfile decides which profile file, if any, also receives the copy.
        c.saveFromEditor();
        GarmeLin.LOGGER.info("[CONFIG] Applied a config profile");
    }

    /** Serialize to JSON. */
    public String toJsonString() {
        // Uses the same pretty-printed, unescaped format as the config file.
        StringWriter w = new StringWriter();
        GSON.toJson(this, w);
        return w.toString();
    }

    /** Parse a Config from a JSON string. */
    public static Config parse(String json) { return GSON.fromJson(json, Config.class); }

    /**
     * Shared by saveFromEditor and checkLiveReload. lastMtimeCheck starting at 0 lets the first
     * call pass the throttle, and -1 for lastMtime means no baseline has been read yet.
     */
    private static long lastMtimeCheck = 0L;
    private static long lastMtime = -1L;

    /** Cheap on-tick check: reload the config if the file changed on disk. */
    public static void checkLiveReload() {
        long now = System.currentTimeMillis();
        // Limits disk checks to one every 2000 ms. For example, after a check at 9,000 ms, a call
        // at 10,000 returns early (1,000 < 2000), while a call at 11,000 proceeds.
        if (now - lastMtimeCheck < 2000) return;
        // Updated before the file is read, so a failed read still waits the full 2000 ms before
        // the next attempt.
        lastMtimeCheck = now;
        try {
            long mtime = Files.getLastModifiedTime(FILE).toMillis();
            // The first successful read only records a baseline, so the file on disk at that
            // moment is never reloaded by it.
            if (lastMtime < 0) { lastMtime = mtime; return; }
            // Any difference triggers a reload, whether the new time is earlier or later.
            if (mtime != lastMtime) {
                GarmeLin.LOGGER.info("[CONFIG] File changed on disk, reloading\u2026");
                // load() rewrites the file through save(), which changes its mtime again.
                Config fresh = load();
                // Re-reading the mtime after load() keeps that rewrite from looking like another
                // outside edit on the next check.
                lastMtime = Files.getLastModifiedTime(FILE).toMillis();
                // The new object replaces the global whole, so other code sees either the old
                // config or the new one, never a mix.
                GarmeLin.CONFIG = fresh;
                // Reset for the same reason as in saveFromEditor: the cached tab snapshot belongs
                // to the previous settings.
                TabLog.resetCache();
            }
        } catch (IOException ignored) { }
    }

    /** Build a string from Unicode code points. */
    private static String cp(int... codePoints) {
        // Turns a list of code points into a string; calling it with no arguments gives an empty
        // string.
        StringBuilder sb = new StringBuilder();
        // appendCodePoint writes a code point above 0xFFFF, such as 0x1F4F9, as two chars, which a
        // plain char cast could not hold.
        for (int c : codePoints) sb.appendCodePoint(c);
        return sb.toString();
    }
}
