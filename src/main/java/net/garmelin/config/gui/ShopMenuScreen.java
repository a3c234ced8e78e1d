/*
 * Edits the main /shop page settings, its categories and its sub-menus, plus the back-button
 * settings kept in the separate shop section. Category and sub-menu rows open their own editors
 * with the same objects, so edits there change these lists directly. Add buttons build an object
 * with defaults, add it, persist it and open its editor. Delete buttons remove the object, persist
 * and refresh.
 */
package net.garmelin.config.gui;

import java.util.ArrayList;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_437;
import net.garmelin.Config;
import net.garmelin.GarmeLin;

@Environment(EnvType.CLIENT)
public class ShopMenuScreen extends EditorScreen {
    public ShopMenuScreen(class_437 parent) {
        super(parent, "Shop Menu");
        subtitle = "Main /shop page, categories and sub-menus";
    }

    @Override
    protected void collect() {
        Config.ShopMenuConfig m = GarmeLin.CONFIG.shopMenu;
        header("Main page");
        colorText("Title", () -> m.mainTitle, v -> m.mainTitle = v);
        intField("Size (slots)", () -> m.mainSize, v -> m.mainSize = v, 9, 54, 9);

        // The header counts a null list as zero, and the list is created on the next line before
        // the loop reads it.
        header("Categories (" + (m.categories == null ? 0 : m.categories.size()) + ")");
        if (m.categories == null) m.categories = new ArrayList<>();
        for (int i = 0; i < m.categories.size(); i++) {
            Config.ShopCategory c = m.categories.get(i);
            objectRow(c.material, c.name == null ? "(unnamed)" : c.name,
                    () -> open(new ShopCategoryEditScreen(this, c)),
                    () -> { m.categories.remove(c); persist(); refresh(); });
        }
        action("", "+ Add category", () -> {
            Config.ShopCategory c = new Config.ShopCategory();
            c.material = "STONE";
            c.name = "&fNew Category";
            // The slot comes from nextSlot, which reads the main page size and the existing
            // categories.
            c.slot = nextSlot(m);
            c.openMenu = "";
            c.lore = new ArrayList<>();
            m.categories.add(c);
            persist();
            open(new ShopCategoryEditScreen(this, c));
        });

        header("Sub-menus (" + (m.menus == null ? 0 : m.menus.size()) + ")");
        if (m.menus == null) m.menus = new ArrayList<>();
        for (int i = 0; i < m.menus.size(); i++) {
            Config.ShopMenu menu = m.menus.get(i);
            // The title is shown unless it is null or empty, in which case the id is shown in
            // grey; the id is always appended so that categories can be matched to it.
            String label = (menu.title != null && !menu.title.isEmpty()) ? menu.title : "&7" + menu.id;
            objectRow(null, label + " &8(id: " + menu.id + ")",
                    () -> open(new ShopMenuPageScreen(this, menu)),
                    () -> { m.menus.remove(menu); persist(); refresh(); });
        }
        action("", "+ Add sub-menu", () -> {
            // With two sub-menus the new id is "menu3", or the next number no sub-menu has yet.
            // Categories point to sub-menus by this id.
            Config.ShopMenu menu = new Config.ShopMenu(freeId("menu", m.menus.stream().map(o -> o.id).toList()),
                    "&7\u0274\u1d07\u1d21 \u1d0d\u1d07\u0274\u1d1c", 27, new ArrayList<>());
            m.menus.add(menu);
            persist();
            open(new ShopMenuPageScreen(this, menu));
        });

        header("Shared Back button");
        // These back-button fields are read from CONFIG.shop, not shopMenu.
        Config.ShopConfig shop = GarmeLin.CONFIG.shop;
        material("Material", () -> shop.backMaterial, v -> shop.backMaterial = v);
        colorText("Name", () -> shop.backName, v -> shop.backName = v);
        stringList("Lore", () -> shop.backLore);
        intField("Shard-shop timeout (ms)", () -> shop.shardArmTimeoutMs, v -> shop.shardArmTimeoutMs = v, 500, 15000, 250);
    }

    /**
     * Uses the same scheme as the sub-menu page but starts at 10 and caps at mainSize - 1:
     * categories at 10, 11 and 20 with mainSize 27 give 21, and a null list gives 10.
     */
    private static int nextSlot(Config.ShopMenuConfig m) {
        int s = 10;
        if (m.categories != null) for (Config.ShopCategory c : m.categories) if (c.slot >= s) s = c.slot + 1;
        return Math.min(s, m.mainSize - 1);
    }
}
