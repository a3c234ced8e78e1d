package net.garmelin.shop;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1277;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1844;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_7923;
import net.minecraft.class_9290;
import net.minecraft.class_9334;
import net.garmelin.Config;
import net.garmelin.GarmeLin;
import net.garmelin.hud.Placeholders;
import net.garmelin.hud.TextParser;
import net.garmelin.screen.ConfirmScreen;
import net.garmelin.screen.ShopScreen;

/**
 * The custom /shop menu. The menu structure lives in the config under the
 * `shopMenu` object, and this class builds the pages from it.
 *
 * mainPage()    — builds the root ShopScreen from config.shopMenu.main{Title,Size} and its categories
 * subPage(id)   — builds a single sub-menu page from config.shopMenu.menu(id)
 *                  (returns null if the id is unknown)
 */
@Environment(EnvType.CLIENT)
public final class ShopRegistry {

    private ShopRegistry() {}

    // ── Main page ────────────────────────────────────────────────────────

    public static ShopScreen mainPage() {
        // CONFIG is dereferenced without a null check, so it must be loaded before any shop page
        // is built.
        Config.ShopMenuConfig cfg = GarmeLin.CONFIG.shopMenu;
        int rows = rows(cfg.mainSize);

        class_1277 container = new class_1277(rows * 9);
        Map<Integer, Runnable> actions = new HashMap<>();

        if (cfg.categories != null) {
            for (Config.ShopCategory cat : cfg.categories) {
                if (cat == null) continue;
                // Out-of-range slots are skipped silently. When two categories share a slot, the
                // later one replaces both the item and the action.
                if (cat.slot < 0 || cat.slot >= rows * 9) continue;
                container.method_5447(cat.slot,
                        makeItem(material(cat.material), cat.name, cat.lore));
                // A command takes precedence; otherwise `{shardshop}` opens the
                // server shard shop and anything else opens a sub-menu.
                String open = cat.openMenu;
                // command and backButton are read from the config object at click time, while open
                // was captured when the page was built.
                actions.put(cat.slot, () -> {
                    // Custom command: run it directly (never open a sub-menu).
                    if (cat.command != null && !cat.command.isEmpty()) {
                        runShopCommand(cat.command, cat.backButton);
                    } else if (open != null && open.equalsIgnoreCase("{shardshop}")) {
                        ShardShopHook.openServerShardShop();
                    } else {
                        // An unknown or null id makes subPage log a warning and return null, so
                        // the click does nothing.
                        ShopScreen page = subPage(open);
                        if (page != null) class_310.method_1551().method_1507(page);
                    }
                });
            }
        }

        return new ShopScreen(text(cfg.mainTitle), container, rows, actions);
    }

    // ── Sub-menu pages ───────────────────────────────────────────────────

    public static ShopScreen subPage(String menuId) {
        Config.ShopMenu menu = GarmeLin.CONFIG.shopMenu.menu(menuId);
        if (menu == null) {
            GarmeLin.LOGGER.warn("[SHOP] Unknown sub-menu id '{}'", menuId);
            return null;
        }
        int rows = rows(menu.size);
        int cap = rows * 9;
        class_1277 container = new class_1277(cap);
        Map<Integer, Runnable> actions = new HashMap<>();

        if (menu.items != null) {
            for (Config.ShopEntry e : menu.items) {
                if (e == null) continue;
                // Out-of-range entries are skipped. A duplicate slot keeps the last entry's item
                // and action.
                if (e.slot < 0 || e.slot >= cap) continue;
                ShopItem si = toShopItem(e);
                container.method_5447(e.slot, displayStack(si, e));
                actions.put(e.slot, () -> {
                    // Custom command: run it directly (no buy confirm).
                    if (e.command != null && !e.command.isEmpty()) {
                        runShopCommand(e.command, e.backButton);
                        return;
                    }
                    // Back rebuilds the page from config instead of reusing this screen, so the
                    // fresh page reflects the current config.
                    Runnable back = () -> {
                        ShopScreen page = subPage(menuId);
                        if (page != null) class_310.method_1551().method_1507(page);
                    };
                    class_310.method_1551().method_1507(new ConfirmScreen(si, back));
                });
            }
        }

        // Auto-pin the back button near the bottom. `backSlot` may override
        // the default (rows-1)*9 placement.
        int backSlot = (menu.backSlot >= 0) ? menu.backSlot : cap - 9;
        // An override at or past cap drops the back button entirely. Because it is placed after
        // the items, it replaces any item and action already in that slot.
        if (backSlot >= 0 && backSlot < cap) {
            container.method_5447(backSlot, backPane());
            actions.put(backSlot, () -> class_310.method_1551().method_1507(mainPage()));
        }

        return new ShopScreen(text(menu.title), container, rows, actions);
    }

    // ── Helpers ──────────────────────────────────────────────────────────

    /**
     * Build a ShopItem from a shopMenu entry. Resolves the optional
     * `potion` field into an actual `class_1844` component on the stack.
     */
    private static ShopItem toShopItem(Config.ShopEntry e) {
        class_1792 mat = material(e.material);
        class_1799 custom = null;

        // If the potion id does not parse or is not registered, the stack is still used as
        // customStack, just without the potion component.
        if (e.potion != null && !e.potion.isEmpty()) {
            class_1799 potionStack = new class_1799(mat);
            // Accept either "minecraft:healing" or bare "healing"
            class_2960 pid = class_2960.method_12829(e.potion.toLowerCase());
            if (pid != null) {
                class_7923.field_41179.method_10223(pid).ifPresent(h ->
                    potionStack.method_57379(class_9334.field_49651,
                            new class_1844(h)));
            }
            custom = potionStack;
        }

        // An empty search is normalised to null, so ahQuery falls back to ahName.
        String search = (e.search != null && !e.search.isEmpty()) ? e.search : null;
        return new ShopItem(
                mat, custom,
                itemText(e.name), List.of(),
                e.slot, search);
    }

    /**
     * Build the display stack for a shop entry: the item with its custom name,
     * plus a lore appended with the configured `shop.buyLore` block.
     * Custom-command entries skip the buy-lore.
     */
    private static class_1799 displayStack(ShopItem si, Config.ShopEntry e) {
        class_1799 stack = si.createStack();
        stack.method_57379(class_9334.field_49631, si.displayName());

        List<class_2561> lore = new ArrayList<>();
        if (e.lore != null) {
            for (String line : e.lore) lore.add(itemText(line));
        }
        boolean isCommand = e.command != null && !e.command.isEmpty();
        // buyLore lines come after the entry's own lore.
        if (!isCommand && GarmeLin.CONFIG.shop.buyLore != null) {
            for (String line : GarmeLin.CONFIG.shop.buyLore) lore.add(itemText(line));
        }
        // With no lore lines at all, the lore component is not set.
        if (!lore.isEmpty())
            stack.method_57379(class_9334.field_49632,
                    new class_9290(lore));
        return stack;
    }

    /**
     * Run a custom /shop command. If `backButton` is true the back-pane
     * interceptor is armed for the GUI the command opens; otherwise the shop
     * is closed after sending the command.
     */
    public static void runShopCommand(String command, boolean backButton) {
        if (command == null || command.isEmpty()) return;
        String cmd = command.startsWith("/") ? command.substring(1) : command;
        // This path leaves the current screen open; the container the command opens replaces it.
        if (backButton) {
            ShardShopHook.runCommandWithBack(cmd);
            return;
        }
        // Send the command and close the shop.
        class_310 mc = class_310.method_1551();
        if (mc.method_1562() != null) mc.method_1562().method_45730(cmd);
        // Closing is queued on the client executor rather than done inline.
        mc.execute(() -> mc.method_1507(null));
    }

    public static class_1799 makeItem(class_1792 mat, String name, List<String> lore) {
        class_1799 s = new class_1799(mat);
        s.method_57379(class_9334.field_49631, itemText(name));
        if (lore != null && !lore.isEmpty()) {
            List<class_2561> l = new ArrayList<>(lore.size());
            for (String line : lore) l.add(itemText(line));
            s.method_57379(class_9334.field_49632,
                    new class_9290(l));
        }
        return s;
    }

    public static class_1799 backPane() {
        Config.ShopConfig cfg = GarmeLin.CONFIG.shop;
        class_1799 s = new class_1799(material(cfg.backMaterial));
        s.method_57379(class_9334.field_49631, itemText(cfg.backName));
        if (cfg.backLore != null && !cfg.backLore.isEmpty()) {
            List<class_2561> lore = new ArrayList<>(cfg.backLore.size());
            for (String line : cfg.backLore) lore.add(itemText(line));
            s.method_57379(class_9334.field_49632,
                    new class_9290(lore));
        }
        return s;
    }

    public static class_1792 material(String name) {
        // Null, empty, unparseable and unregistered names all resolve to the same default item.
        if (name == null || name.isEmpty()) return class_1802.field_8077;
        // Accept "minecraft:foo" or a bare "foo" (which takes "minecraft") and normalise to a
        // namespaced Identifier; a name that is no valid Identifier parses to null.
        class_2960 id = class_2960.method_12829(name.toLowerCase());
        if (id == null) return class_1802.field_8077;
        return class_7923.field_41178.method_17966(id)
                .orElse(class_1802.field_8077);
    }

    /** Item tooltip text: plain italic-off. */
    public static class_2561 itemText(String raw) {
        // Null becomes empty, and placeholders are resolved before the text is parsed.
        String resolved = Placeholders.resolve(raw == null ? "" : raw);
        return class_2561.method_43473()
                .method_10862(class_2583.field_24360.method_10978(false))
                .method_10852(TextParser.parse(resolved));
    }

    /** Container title: parsed text without the italic-off wrapper. */
    private static class_2561 text(String raw) {
        String resolved = Placeholders.resolve(raw == null ? "" : raw);
        return TextParser.parse(resolved);
    }

    private static int rows(int size) {
        // Rounds up to whole rows and clamps to 1..6. Size 27 gives 3, 10 gives 2, 0 gives 1 and
        // 100 gives 6.
        return Math.max(1, Math.min(6, (size + 8) / 9));
    }

}
