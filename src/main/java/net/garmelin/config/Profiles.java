/*
 * Manages named config profiles stored as JSON files under config/donutsmp/profiles. It seeds five
 * built-in profiles once, and can list, save, rename and delete profiles. A profile is applied by
 * loading its file and passing the result to Config.applyConfig. Each built-in is a factory that
 * starts from new Config() and changes fields: redTheme rewrites hex colors through redify, and
 * bigShop builds category menus through cat and bigMenu, placing items on INNER54 slots. file()
 * maps a name to a path by sanitizing it and adding .json, and name() maps back by stripping the
 * extension.
 */
package net.garmelin.config;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;
import net.garmelin.Config;
import net.garmelin.GarmeLin;

/**
 * Config profiles. Each profile is a full Config json in the "profiles"
 * folder; apply swaps it in.
 */
@Environment(EnvType.CLIENT)
public final class Profiles {

    private Profiles() {}

    public static Path dir() {
        // The path is resolved on each call and never cached. Only ensureDefaults creates the
        // folder, so when it is missing, list returns an empty list.
        return FabricLoader.getInstance().getConfigDir().resolve("donutsmp").resolve("profiles");
    }

    private static Map<String, Supplier<Config>> builtins() {
        // LinkedHashMap keeps insertion order, so seeding writes Default first. Suppliers mean a
        // profile is only built when its file has to be written.
        Map<String, Supplier<Config>> m = new LinkedHashMap<>();
        m.put("Default", Config::new);
        m.put("Legit", Profiles::legit);
        m.put("Shop Only", Profiles::shopOnly);
        m.put("Red Theme", Profiles::redTheme);
        m.put("Big Shop", Profiles::bigShop);
        return m;
    }

    /**
     * Creates the built-in profile files once (Default + every example) so
     * users have working examples to edit, duplicate, or apply —
     * without re-instantiating examples the user deleted.
     */
    public static void ensureDefaults() {
        try {
            Files.createDirectories(dir());
            // The marker makes seeding a one-time step: once it exists, built-ins the user deleted
            // stay deleted. Removing the marker restores any missing built-ins on the next call.
            Path marker = dir().resolve(".initialized");
            if (Files.exists(marker)) return;
            for (var e : builtins().entrySet()) {
                Path p = file(e.getKey());
                // Existing files are never overwritten, so an edited built-in keeps its edits.
                if (!Files.exists(p)) e.getValue().get().saveTo(p);
            }
            // The marker is written last, so if an IOException interrupts seeding, the next call
            // tries again.
            Files.writeString(marker, "seeded");
        } catch (IOException e) { GarmeLin.LOGGER.error("Failed to prepare profiles dir", e); }
    }

    public static List<Path> list() {
        try (Stream<Path> s = Files.list(dir())) {
            // Keeps only files ending in .json, matched case-insensitively, which skips the
            // .initialized marker. The result is copied into an ArrayList because toList() returns
            // an unmodifiable list and the sort needs a mutable one.
            List<Path> l = new ArrayList<>(s.filter(p -> p.toString().toLowerCase(Locale.ROOT).endsWith(".json")).toList());
            // Sorts by display name, ignoring case, so "apple.json" comes before "Big Shop.json".
            l.sort(Comparator.comparing(Profiles::name, String.CASE_INSENSITIVE_ORDER));
            return l;
        } catch (IOException e) { return new ArrayList<>(); }
    }

    public static String name(Path p) {
        String f = p.getFileName().toString();
        // Strips exactly five characters, so "Red Theme.JSON" becomes "Red Theme"; "notes.txt"
        // comes back unchanged.
        return f.toLowerCase(Locale.ROOT).endsWith(".json") ? f.substring(0, f.length() - 5) : f;
    }

    public static Path file(String name) {
        // Names that sanitize to the same string, such as "a/b" and "a:b", map to the same file,
        // a_b.json.
        return dir().resolve(sanitize(name) + ".json");
    }

    private static String sanitize(String name) {
        // Trims the name, then swaps path separators and other characters Windows forbids in file
        // names for underscores; " My:Profile " becomes "My_Profile". Blank input falls back to
        // "profile".
        String s = name.trim().replaceAll("[\\\\/:*?\"<>|]", "_");
        return s.isEmpty() ? "profile" : s;
    }

    public static void apply(Path p) {
        Config c = Config.loadFrom(p);
        // The active name comes from the file name, not from the JSON, so a renamed file is
        // reported under its new name. It is set before applyConfig so the applied config already
        // carries it.
        c.activeProfile = name(p);
        Config.applyConfig(c);
    }

    /** Name of the loaded profile. */
    public static String active() {
        // Returns an empty string rather than null when there is no config or no name, so callers
        // can compare the result directly.
        return GarmeLin.CONFIG != null && GarmeLin.CONFIG.activeProfile != null ? GarmeLin.CONFIG.activeProfile : "";
    }

    public static void saveCurrentAs(String name) {
        // Overwrites a profile with the same sanitized name and does nothing while CONFIG is null.
        // activeProfile is left as it was.
        if (GarmeLin.CONFIG != null) GarmeLin.CONFIG.saveTo(file(name));
    }

    public static void rename(Path p, String newName) {
        // Files.move without options fails when the target exists, so renaming onto an existing
        // profile only logs an error and changes nothing. The active profile name is not updated.
        try { Files.move(p, file(newName)); } catch (IOException e) { GarmeLin.LOGGER.error("Rename profile failed", e); }
    }

    public static void delete(Path p) {
        // A missing file is not an error, and the running config stays as loaded even if it came
        // from this file.
        try { Files.deleteIfExists(p); } catch (IOException e) { GarmeLin.LOGGER.error("Delete profile failed", e); }
    }

    /** Reset to factory defaults (the built-in "Default" profile). */
    public static void resetToDefault() {
        // Applies fresh defaults in memory without reading Default.json, so edits made to that
        // file have no effect here.
        Config c = new Config();
        c.activeProfile = "Default";
        Config.applyConfig(c);
    }

    /** Shop link only: other menus and visuals off, shop keeps all features. */
    private static Config shopOnly() {
        // Only menus and visuals are switched off; every shop setting keeps its value from new
        // Config().
        Config c = new Config();
        c.customTabList = false;
        c.customScoreboard = false;
        c.customNameTags = false;
        c.chat.enabled = false;
        c.reformatDeathMessages = false;
        c.settingsMenu.enabled = false;
        c.leaderboards.enabled = false;   // leaderboard menu
        c.homes.enabled = false;          // homes menu
        c.skipProfileMenu = false;
        c.hideProfileBackPane = false;
        return c;
    }

    /** Legit: only the core link — no auto features. */
    private static Config legit() {
        Config c = new Config();
        // Unlike shopOnly, this turns the shop and its automation off, while the tab list,
        // scoreboard, name tags and chat keep their defaults.
        c.shopEnabled = false;
        c.shopCombatLock = false;
        c.ahAutomation = false;
        c.homes.enabled = false;
        c.leaderboards.enabled = false;
        c.settingsMenu.enabled = false;
        c.skipProfileMenu = false;
        c.hideProfileBackPane = false;
        return c;
    }

    /** Recolor blue-dominant hex colors toward red. */
    private static Config redTheme() {
        Config c = new Config();
        // Each default string is rewritten in turn; null or empty values pass through redify
        // unchanged.
        c.scoreboard.title = redify(c.scoreboard.title);
        redifyList(c.tab.header);
        redifyList(c.tab.footer);
        redifyList(c.scoreboard.lines);
        c.chat.format = redify(c.chat.format);
        c.chat.dmIncoming = redify(c.chat.dmIncoming);
        c.chat.dmOutgoing = redify(c.chat.dmOutgoing);
        // replaceAll rewrites every value in place and leaves the keys untouched.
        if (c.chat.symbolColors != null) c.chat.symbolColors.replaceAll((k, v) -> redify(v));
        return c;
    }

    /**
     * Needs exactly six hex digits after '#', so short forms such as #FFF are never changed, and
     * in "#1234567" only "#123456" is matched.
     */
    private static final Pattern HEX = Pattern.compile("#([0-9A-Fa-f]{6})");

    private static void redifyList(List<String> l) {
        if (l == null) return;
        // Writes elements back in place, so the list must be mutable.
        for (int i = 0; i < l.size(); i++) l.set(i, redify(l.get(i)));
    }

    /** Moves blue-dominant hex colors to red, keeping the blue channel's brightness; other colors are kept. */
    private static String redify(String s) {
        if (s == null || s.isEmpty()) return s;
        Matcher m = HEX.matcher(s);
        StringBuilder sb = new StringBuilder();
        // appendReplacement also copies the text between matches, so prefixes such as '&' and all
        // surrounding text stay as they were.
        while (m.find()) {
            int rgb = Integer.parseInt(m.group(1), 16);
            int r = (rgb >> 16) & 0xFF, g = (rgb >> 8) & 0xFF, b = rgb & 0xFF;
            // only retint values where blue clearly dominates
            String rep;
            // The check requires blue above 120 and more than 30 above red. For #3D7BFF, r=61,
            // g=123, b=255 passes and becomes #FF1400, since 123/6 = 20 = 0x14. #FFFFFF fails
            // because 255 is not above 285, so it is kept.
            if (b > 120 && b > r + 30) {
                // The blue channel becomes red, green mostly drops and blue goes to 0.
                rep = String.format("#%02X%02X%02X", b, g / 6, 0);
            } else rep = "#" + m.group(1);
            // quoteReplacement stops appendReplacement from reading '$' or '\' in the replacement
            // as group references.
            m.appendReplacement(sb, Matcher.quoteReplacement(rep));
        }
        // Adds the text after the last match, without which the string would end at the last
        // color.
        m.appendTail(sb);
        return sb.toString();
    }

    /** A roomier, multi-menu shop using categories. */
    private static Config bigShop() {
        Config c = new Config();
        var sm = c.shopMenu;
        // The main page has 27 slots; the category slots 10–16 and 22 all fall inside it.
        sm.mainSize = 27;
        sm.categories = new ArrayList<>();
        // The arguments to cat are the icon material, display name, slot, and the id of the menu
        // the category opens. The ids end through redstone match the bigMenu ids added below.
        sm.categories.add(cat("END_STONE", "&#6BF18D\u1d07\u0274\u1d05", 10, "end"));
        sm.categories.add(cat("NETHERRACK", "&#6BF18D\u0274\u1d07\u1d1b\u029c\u1d07\u0280", 11, "nether"));
        sm.categories.add(cat("TOTEM_OF_UNDYING", "&#6BF18D\u0262\u1d07\u1d00\u0280", 12, "gear"));
        sm.categories.add(cat("COOKED_BEEF", "&#6BF18D\ua730\u1d0f\u1d0f\u1d05", 13, "food"));
        sm.categories.add(cat("STONE_BRICKS", "&#6BF18D\u0299\u029f\u1d0f\u1d04\u1d0b\u0455", 14, "blocks"));
        sm.categories.add(cat("DIAMOND", "&#6BF18D\u1d20\u1d00\u029f\u1d1c\u1d00\u0299\u029f\u1d07\u0455", 15, "valuables"));
        sm.categories.add(cat("REDSTONE", "&#6BF18D\u0280\u1d07\u1d05\u0455\u1d1b\u1d0f\u0274\u1d07", 16, "redstone"));
        sm.categories.add(cat("AMETHYST_SHARD", "&#A303F9\u0455\u029c\u1d00\u0280\u1d05 \u0455\u029c\u1d0f\u1d18", 22, "{shardshop}"));
        sm.menus = new ArrayList<>();
        sm.menus.add(bigMenu("end", "\ua731\u029c\u1d0f\u1d18 - \u1d07\u0274\u1d05", new String[][]{
                {"ENDER_CHEST","Ender Chest"},{"ENDER_PEARL","Ender Pearl"},{"END_STONE","End Stone"},
                {"END_STONE_BRICKS","End Stone Bricks"},{"DRAGON_BREATH","Dragon's Breath"},{"END_ROD","End Rod"},
                {"CHORUS_FRUIT","Chorus Fruit"},{"POPPED_CHORUS_FRUIT","Popped Chorus Fruit"},{"CHORUS_FLOWER","Chorus Flower"},
                {"PURPUR_BLOCK","Purpur Block"},{"PURPUR_PILLAR","Purpur Pillar"},{"SHULKER_SHELL","Shulker Shell"},
                {"SHULKER_BOX","Shulker Box"},{"ELYTRA","Elytra"},{"DRAGON_HEAD","Dragon Head"},
                {"ENDER_EYE","Eye of Ender"},{"PHANTOM_MEMBRANE","Phantom Membrane"},{"OBSIDIAN","Obsidian"}}));
        sm.menus.add(bigMenu("nether", "\ua731\u029c\u1d0f\u1d18 - \u0274\u1d07\u1d1b\u029c\u1d07\u0280", new String[][]{
                {"BLAZE_ROD","Blaze Rod"},{"BLAZE_POWDER","Blaze Powder"},{"NETHER_WART","Nether Wart"},
                {"GLOWSTONE_DUST","Glowstone Dust"},{"GLOWSTONE","Glowstone"},{"MAGMA_CREAM","Magma Cream"},
                {"GHAST_TEAR","Ghast Tear"},{"QUARTZ","Nether Quartz"},{"QUARTZ_BLOCK","Quartz Block"},
                {"SOUL_SAND","Soul Sand"},{"SOUL_SOIL","Soul Soil"},{"MAGMA_BLOCK","Magma Block"},
                {"CRYING_OBSIDIAN","Crying Obsidian"},{"NETHER_BRICK","Nether Brick"},{"NETHERRACK","Netherrack"},
                {"WITHER_ROSE","Wither Rose"},{"NETHERITE_SCRAP","Netherite Scrap"},{"ANCIENT_DEBRIS","Ancient Debris"}}));
        Config.ShopMenu gear = bigMenu("gear", "\u0262\u1d07\u1d00\u0280 - \ua731\u029c\u1d0f\u1d18", new String[][]{
                {"OBSIDIAN","Obsidian"},{"END_CRYSTAL","End Crystal"},{"RESPAWN_ANCHOR","Respawn Anchor"},
                {"GLOWSTONE","Glowstone"},{"TOTEM_OF_UNDYING","Totem of Undying"},{"ENDER_PEARL","Ender Pearl"},
                {"GOLDEN_APPLE","Golden Apple"},{"ENCHANTED_GOLDEN_APPLE","Enchanted Golden Apple"},{"EXPERIENCE_BOTTLE","Bottle o' Enchanting"},
                {"ANVIL","Anvil"},{"SHIELD","Shield"},{"NETHERITE_INGOT","Netherite Ingot"},
                {"DIAMOND","Diamond"},{"DIAMOND_BLOCK","Diamond Block"},{"IRON_BLOCK","Iron Block"},
                {"GOLD_BLOCK","Gold Block"},{"FIRE_CHARGE","Fire Charge"}});
        // tipped arrow takes the next free inner slot after the gear items
        Config.ShopEntry arrow = new Config.ShopEntry();
        arrow.material = "TIPPED_ARROW"; arrow.name = "&fArrow of Slow Falling";
        // The slot index equals the current number of gear items. With 17 items that gives
        // INNER54[17] = 31, the slot just after Fire Charge at 30. Math.min clamps the index to 27
        // (slot 43) once the list fills all 28 slots.
        arrow.slot = INNER54[Math.min(gear.items.size(), INNER54.length - 1)];
        // Only this entry sets potion and search; entries built by bigMenu leave them at their
        // defaults.
        arrow.potion = "slow_falling"; arrow.search = "slow falling"; arrow.lore = new ArrayList<>();
        gear.items.add(arrow);
        sm.menus.add(gear);
        sm.menus.add(bigMenu("food", "\ua730\u1d0f\u1d0f\u1d05 - \ua731\u029c\u1d0f\u1d18", new String[][]{
                {"POTATO","Potato"},{"BAKED_POTATO","Baked Potato"},{"CARROT","Carrot"},{"GOLDEN_CARROT","Golden Carrot"},
                {"APPLE","Apple"},{"GOLDEN_APPLE","Golden Apple"},{"BREAD","Bread"},{"COOKED_BEEF","Steak"},
                {"COOKED_CHICKEN","Cooked Chicken"},{"COOKED_PORKCHOP","Cooked Porkchop"},{"COOKED_MUTTON","Cooked Mutton"},
                {"COOKED_COD","Cooked Cod"},{"COOKED_SALMON","Cooked Salmon"},{"MELON_SLICE","Melon Slice"},
                {"SWEET_BERRIES","Sweet Berries"},{"GLOW_BERRIES","Glow Berries"},{"PUMPKIN_PIE","Pumpkin Pie"},{"HONEY_BOTTLE","Honey Bottle"}}));
        sm.menus.add(bigMenu("blocks", "\ua731\u029c\u1d0f\u1d18 - \u0299\u029f\u1d0f\u1d04\u1d0b\u0455", new String[][]{
                {"STONE","Stone"},{"COBBLESTONE","Cobblestone"},{"DEEPSLATE","Deepslate"},{"STONE_BRICKS","Stone Bricks"},
                {"SMOOTH_STONE","Smooth Stone"},{"DIRT","Dirt"},{"GRASS_BLOCK","Grass Block"},{"SAND","Sand"},
                {"GRAVEL","Gravel"},{"OAK_LOG","Oak Log"},{"SPRUCE_LOG","Spruce Log"},{"BIRCH_LOG","Birch Log"},
                {"GLASS","Glass"},{"SANDSTONE","Sandstone"},{"BRICKS","Bricks"},{"CALCITE","Calcite"},
                {"TUFF","Tuff"},{"PRISMARINE","Prismarine"}}));
        sm.menus.add(bigMenu("valuables", "\ua731\u029c\u1d0f\u1d18 - \u1d20\u1d00\u029f\u1d1c\u1d00\u0299\u029f\u1d07\u0455", new String[][]{
                {"DIAMOND","Diamond"},{"EMERALD","Emerald"},{"GOLD_INGOT","Gold Ingot"},{"IRON_INGOT","Iron Ingot"},
                {"COPPER_INGOT","Copper Ingot"},{"NETHERITE_INGOT","Netherite Ingot"},{"LAPIS_LAZULI","Lapis Lazuli"},
                {"AMETHYST_SHARD","Amethyst Shard"},{"COAL","Coal"},{"QUARTZ","Quartz"},{"DIAMOND_BLOCK","Diamond Block"},
                {"EMERALD_BLOCK","Emerald Block"},{"GOLD_BLOCK","Gold Block"},{"IRON_BLOCK","Iron Block"},
                {"NETHERITE_BLOCK","Netherite Block"},{"RAW_IRON","Raw Iron"},{"RAW_GOLD","Raw Gold"},{"RAW_COPPER","Raw Copper"}}));
        sm.menus.add(bigMenu("redstone", "\ua731\u029c\u1d0f\u1d18 - \u0280\u1d07\u1d05\u0455\u1d1b\u1d0f\u0274\u1d07", new String[][]{
                {"REDSTONE","Redstone Dust"},{"REDSTONE_BLOCK","Redstone Block"},{"REPEATER","Repeater"},
                {"COMPARATOR","Comparator"},{"PISTON","Piston"},{"STICKY_PISTON","Sticky Piston"},
                {"OBSERVER","Observer"},{"HOPPER","Hopper"},{"DROPPER","Dropper"},{"DISPENSER","Dispenser"},
                {"REDSTONE_TORCH","Redstone Torch"},{"LEVER","Lever"},{"STONE_BUTTON","Stone Button"},
                {"TRIPWIRE_HOOK","Tripwire Hook"},{"TARGET","Target"},{"SLIME_BLOCK","Slime Block"},
                {"HONEY_BLOCK","Honey Block"},{"TNT","TNT"}}));
        return c;
    }

    /** Inner slot positions of a 54-slot chest, inside the border. */
    private static final int[] INNER54 = {10,11,12,13,14,15,16, 19,20,21,22,23,24,25, 28,29,30,31,32,33,34, 37,38,39,40,41,42,43};

    private static Config.ShopMenu bigMenu(String id, String title, String[][] defs) {
        Config.ShopMenu m = new Config.ShopMenu();
        // Slot 49 is the middle of the bottom row of a 54-slot chest and lies outside INNER54, so
        // the back button never lands on an item.
        m.id = id; m.title = "&7" + title; m.size = 54; m.backSlot = 49;
        m.items = new ArrayList<>();
        // Definitions past the 28th are dropped without notice. Each menu built here has at most
        // 18, so all of them fit.
        for (int i = 0; i < defs.length && i < INNER54.length; i++) {
            Config.ShopEntry e = new Config.ShopEntry();
            e.material = defs[i][0]; e.name = "&f" + defs[i][1]; e.slot = INNER54[i];
            e.lore = new ArrayList<>();
            m.items.add(e);
        }
        return m;
    }

    private static Config.ShopCategory cat(String mat, String name, int slot, String open) {
        Config.ShopCategory c = new Config.ShopCategory();
        c.material = mat; c.name = name; c.slot = slot; c.openMenu = open;
        // Every category gets the same one-line lore in its own list.
        c.lore = new ArrayList<>(); c.lore.add("&fClick to view");
        return c;
    }
}
