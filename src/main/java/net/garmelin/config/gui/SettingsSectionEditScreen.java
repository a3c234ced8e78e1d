/*
 * Edits one settings sub-page that its parent screen passes in: page fields first, then a row for
 * each toggle item. Edit and delete rows capture each item object, and new items get the same
 * defaults as top-level toggles in the settings menu before their edit screen opens. All edits
 * write straight into the given section, and list changes call persist.
 */
package net.garmelin.config.gui;

import java.util.ArrayList;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_437;
import net.garmelin.Config;

@Environment(EnvType.CLIENT)
public class SettingsSectionEditScreen extends EditorScreen {
    private final Config.SettingsMenuConfig.SettingsSection sec;

    public SettingsSectionEditScreen(class_437 parent, Config.SettingsMenuConfig.SettingsSection sec) {
        super(parent, "Settings Sub-page");
        this.sec = sec;
    }

    @Override
    protected void collect() {
        header("Page");
        toggle("Enabled", () -> sec.enabled, v -> sec.enabled = v);
        text("Id", () -> sec.id, v -> sec.id = v);
        colorText("Title", () -> sec.title, v -> sec.title = v);
        intField("Size (slots)", () -> sec.size, v -> sec.size = v, 9, 54, 9);
        // The label marks -1 as automatic placement of the back button.
        intField("Back slot (-1 = auto)", () -> sec.backSlot, v -> sec.backSlot = v, -1, 53, 1);

        // A null item list is created first so the header count and loop do not throw.
        if (sec.items == null) sec.items = new ArrayList<>();
        header("Toggles (" + sec.items.size() + ")");
        for (int i = 0; i < sec.items.size(); i++) {
            Config.SettingsMenuConfig.SettingItem it = sec.items.get(i);
            objectRow(it.material, it.name == null ? "(unnamed)" : it.name,
                    () -> open(new SettingItemEditScreen(this, it)),
                    () -> { sec.items.remove(it); persist(); refresh(); });
        }
        action("", "+ Add toggle", () -> {
            Config.SettingsMenuConfig.SettingItem it = new Config.SettingsMenuConfig.SettingItem();
            it.material = "PAPER";
            it.name = "&aNew Toggle";
            it.slot = 0;
            it.category = "";
            it.match = "";
            it.lore = new ArrayList<>();
            it.lore.add("&f\u1d04\u1d1c\u0280\u0280\u1d07\u0274\u1d1b\u029f\u028f: {status}");
            sec.items.add(it);
            persist();
            open(new SettingItemEditScreen(this, it));
        });
    }
}
