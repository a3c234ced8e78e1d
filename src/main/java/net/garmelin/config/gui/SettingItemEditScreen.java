/*
 * Edits one settings menu item in place. Its appearance, slot, server binding strings and lore are
 * bound straight to the object passed in.
 */
package net.garmelin.config.gui;

import java.util.ArrayList;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_437;
import net.garmelin.Config;

/** One settings toggle — drill-in edit page. */
@Environment(EnvType.CLIENT)
public class SettingItemEditScreen extends EditorScreen {
    private final Config.SettingsMenuConfig.SettingItem it;

    public SettingItemEditScreen(class_437 parent, Config.SettingsMenuConfig.SettingItem it) {
        super(parent, "Settings Toggle");
        this.it = it;
        this.subtitle = "category + match drive the real server setting; {status} = live value";
    }

    @Override
    protected void collect() {
        header("Appearance");
        material("Material", () -> it.material, v -> it.material = v);
        colorText("Name", () -> it.name, v -> it.name = v);

        header("Placement");
        intField("Slot", () -> it.slot, v -> it.slot = v, 0, 53, 1);

        header("Server binding");
        // Getters turn a null field into an empty string so each text row always has a string to
        // show. The setter stores the entered value unchanged, so a cleared field can end up as an
        // empty string rather than null.
        text("Category (dialog page)", () -> it.category == null ? "" : it.category, v -> it.category = v);
        text("Match (button label)", () -> it.match == null ? "" : it.match, v -> it.match = v);
        text("Opens sub-page id", () -> it.openSection == null ? "" : it.openSection, v -> it.openSection = v);
        text("Click sound", () -> it.sound == null ? "" : it.sound, v -> it.sound = v);

        header("Lore");
        // As with lore elsewhere, stringList gets only a getter, so a missing list is created
        // before it is handed over.
        if (it.lore == null) it.lore = new ArrayList<>();
        stringList("Lore lines", () -> it.lore);
        note("Use {status} in lore to show the live ON/OFF (or value) from the server.");
    }
}
