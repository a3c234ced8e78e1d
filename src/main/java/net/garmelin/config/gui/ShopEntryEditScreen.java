/*
 * Edits one shop entry in place: icon, name, slot, auction search override, potion id, an optional
 * command with a back-button flag, and lore. A null search, potion or command is shown as empty
 * text.
 */
package net.garmelin.config.gui;

import java.util.ArrayList;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_437;
import net.garmelin.Config;

@Environment(EnvType.CLIENT)
public class ShopEntryEditScreen extends EditorScreen {
    private final Config.ShopEntry e;

    public ShopEntryEditScreen(class_437 parent, Config.ShopEntry e) {
        super(parent, "Shop Item");
        this.e = e;
        subtitle = "Icon, name, /ah search and lore \u2014 cost is the live auction price";
    }

    @Override
    protected void collect() {
        header("Appearance");
        material("Material", () -> e.material, v -> e.material = v);
        colorText("Name", () -> e.name, v -> e.name = v);
        header("Placement");
        intField("Slot", () -> e.slot, v -> e.slot = v, 0, 53, 1);
        header("Auction search");
        note("Leave blank to search by the item id. Potion id (e.g. slow_falling) for tipped arrows.");
        // Unlike the command field, clearing search or potion stores an empty string, not null;
        // null only appears here as empty text.
        text("/ah search override", () -> e.search == null ? "" : e.search, v -> e.search = v);
        text("Potion id", () -> e.potion == null ? "" : e.potion, v -> e.potion = v);
        header("Command (optional)");
        note("If set, clicking runs this command instead of buying. No leading slash needed.");
        text("Run command", () -> e.command == null ? "" : e.command, v -> e.command = v.isEmpty() ? null : v);
        toggle("Add Back button to opened GUI", () -> e.backButton, v -> e.backButton = v);
        header("Lore");
        // Lore is created when null so that stringList is given a list it can edit.
        if (e.lore == null) e.lore = new ArrayList<>();
        stringList("Lore lines", () -> e.lore);
    }
}
