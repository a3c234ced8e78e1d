/*
 * Edits one shop sub-menu: its id, title, size and back slot, then a row for each item it sells.
 * New items start as STONE with a name, an empty lore list and a slot from nextSlot, then they are
 * persisted and opened in the item editor.
 */
package net.garmelin.config.gui;

import java.util.ArrayList;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_437;
import net.garmelin.Config;

@Environment(EnvType.CLIENT)
public class ShopMenuPageScreen extends EditorScreen {
    private final Config.ShopMenu menu;

    public ShopMenuPageScreen(class_437 parent, Config.ShopMenu menu) {
        super(parent, "Sub-menu");
        this.menu = menu;
        subtitle = "Page settings + the items it sells";
    }

    @Override
    protected void collect() {
        header("Page");
        // Categories find this menu by this id; the setter changes only this field, so a category
        // still holding the old id no longer matches it.
        text("Id (referenced by categories)", () -> menu.id, v -> menu.id = v);
        colorText("Title", () -> menu.title, v -> menu.title = v);
        intField("Size (slots)", () -> menu.size, v -> menu.size = v, 9, 54, 9);
        intField("Back slot (-1 = auto)", () -> menu.backSlot, v -> menu.backSlot = v, -1, 53, 1);

        if (menu.items == null) menu.items = new ArrayList<>();
        header("Items (" + menu.items.size() + ")");
        for (int i = 0; i < menu.items.size(); i++) {
            Config.ShopEntry e = menu.items.get(i);
            String label = e.name == null ? "(unnamed)" : e.name;
            objectRow(e.material, label,
                    () -> open(new ShopEntryEditScreen(this, e)),
                    () -> { menu.items.remove(e); persist(); refresh(); });
        }
        action("", "+ Add item", () -> {
            Config.ShopEntry e = new Config.ShopEntry();
            e.material = "STONE";
            e.name = "&fNew Item";
            e.slot = nextSlot();
            e.lore = new ArrayList<>();
            menu.items.add(e);
            persist();
            open(new ShopEntryEditScreen(this, e));
        });
    }

    /**
     * Starts at 9 and ends one past the highest slot at or above 9, capped at the page's last
     * slot: items at 4, 9 and 12 on a 27-slot page give 13, and on a 9-slot page the result is
     * capped at 8.
     */
    private int nextSlot() {
        int s = 9;
        for (Config.ShopEntry e : menu.items) if (e.slot >= s) s = e.slot + 1;
        return Math.min(s, menu.size - 1);
    }
}
