/*
 * Edits one shop category in place: icon, name, slot, the menu it opens, an optional command with
 * a back-button flag, and lore. The open target can be typed, or set by a quick-set button for
 * each sub-menu in the shop config plus one for {shardshop}. Each quick-set button writes the id,
 * persists and refreshes.
 */
package net.garmelin.config.gui;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_437;
import net.garmelin.Config;
import net.garmelin.GarmeLin;

@Environment(EnvType.CLIENT)
public class ShopCategoryEditScreen extends EditorScreen {
    private final Config.ShopCategory cat;

    public ShopCategoryEditScreen(class_437 parent, Config.ShopCategory cat) {
        super(parent, "Category");
        this.cat = cat;
        subtitle = "openMenu = a sub-menu id, or {shardshop} for the server shard shop";
    }

    @Override
    protected void collect() {
        header("Appearance");
        material("Material", () -> cat.material, v -> cat.material = v);
        colorText("Name", () -> cat.name, v -> cat.name = v);
        header("Placement");
        intField("Slot", () -> cat.slot, v -> cat.slot = v, 0, 53, 1);
        header("Action");
        text("Opens menu id", () -> cat.openMenu, v -> cat.openMenu = v);
        note("Quick-set the target below:");
        // Buttons are built from the sub-menu list as it stands when collect runs, so a sub-menu
        // added elsewhere gets a button only after collect runs again.
        for (Config.ShopMenu m : menus()) {
            action("\u2192 " + m.id, "Use", () -> { cat.openMenu = m.id; persist(); refresh(); });
        }
        action("\u2192 {shardshop}", "Use", () -> { cat.openMenu = "{shardshop}"; persist(); refresh(); });
        header("Command (optional)");
        note("If set, clicking runs this command instead of opening a menu. No leading slash needed.");
        // An empty command is stored as null and null is shown as empty, so clearing the field
        // removes the command instead of keeping an empty string.
        text("Run command", () -> cat.command == null ? "" : cat.command, v -> cat.command = v.isEmpty() ? null : v);
        toggle("Add Back button to opened GUI", () -> cat.backButton, v -> cat.backButton = v);
        header("Lore");
        if (cat.lore == null) cat.lore = new ArrayList<>();
        stringList("Lore lines", () -> cat.lore);
    }

    /**
     * Returns the shop's sub-menu list or, when it is null, a new empty list that is not stored
     * back; the loop in collect then draws no quick-set buttons instead of throwing.
     */
    private List<Config.ShopMenu> menus() {
        List<Config.ShopMenu> m = GarmeLin.CONFIG.shopMenu.menus;
        return m == null ? new ArrayList<>() : m;
    }
}
