/*
 * Builds the editor rows for the settings-menu section: page fields, status colours and filler
 * first, then one row per toggle item and per sub-page, each with an add button. Every field row
 * reads and writes the section object through a getter and setter pair. Delete buttons remove the
 * object from its list, then persist and refresh. Add buttons fill a new object with defaults, add
 * it to the list and persist it before opening its own edit screen, so the new entry is already in
 * the list while it is being edited.
 */
package net.garmelin.config.gui;

import java.util.ArrayList;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_437;
import net.garmelin.Config;
import net.garmelin.GarmeLin;

/**
 * Editor for the settings-menu section of the shared config. Every edit writes straight into
 * GarmeLin.CONFIG.settingsMenu.
 */
@Environment(EnvType.CLIENT)
public class SettingsMenuScreen extends EditorScreen {
    public SettingsMenuScreen(class_437 parent) {
        super(parent, "Settings Menu");
        subtitle = "Replaces the server settings dialog";
    }

    @Override
    protected void collect() {
        // The section is read once here, so every lambda below captures this object; if
        // CONFIG.settingsMenu were later replaced by another object, these rows would still edit
        // the old one.
        Config.SettingsMenuConfig s = GarmeLin.CONFIG.settingsMenu;
        header("Page");
        toggle("Enabled", () -> s.enabled, v -> s.enabled = v);
        colorText("Title", () -> s.title, v -> s.title = v);
        text("Server dialog title", () -> s.serverMenuTitle, v -> s.serverMenuTitle = v);
        intField("Size (slots)", () -> s.size, v -> s.size = v, 9, 54, 9);
        toggle("Enchant glow", () -> s.enchantGlow, v -> s.enchantGlow = v);

        header("Status colours");
        text("Unknown value text", () -> s.valueUnknown, v -> s.valueUnknown = v);
        text("Default value colour", () -> s.valueColorDefault, v -> s.valueColorDefault = v);
        stringMap("Value colours", "value", "&code", () -> s.valueColors);

        header("Filler");
        toggle("Filler enabled", () -> s.filler.enabled, v -> s.filler.enabled = v);
        material("Filler material", () -> s.filler.material, v -> s.filler.material = v);
        text("Filler name", () -> s.filler.name, v -> s.filler.name = v);

        // The list may be null, so it is created before size() is read for the header and loop,
        // which would otherwise throw.
        if (s.items == null) s.items = new ArrayList<>();
        header("Toggles (" + s.items.size() + ")");
        for (int i = 0; i < s.items.size(); i++) {
            Config.SettingsMenuConfig.SettingItem it = s.items.get(i);
            // Each row captures the item object, not its index, so delete uses List.remove(Object)
            // and drops the first element equal to it; a null name is shown as "(unnamed)".
            objectRow(it.material, it.name == null ? "(unnamed)" : it.name,
                    () -> open(new SettingItemEditScreen(this, it)),
                    () -> { s.items.remove(it); persist(); refresh(); });
        }
        // A new toggle starts as PAPER in slot 0 with empty category and match and one lore line
        // that carries the {status} placeholder.
        action("", "+ Add toggle", () -> {
            Config.SettingsMenuConfig.SettingItem it = new Config.SettingsMenuConfig.SettingItem();
            it.material = "PAPER";
            it.name = "&aNew Toggle";
            it.slot = 0;
            it.category = "";
            it.match = "";
            it.lore = new ArrayList<>();
            it.lore.add("&f\u1d04\u1d1c\u0280\u0280\u1d07\u0274\u1d1b\u029f\u028f: {status}");
            s.items.add(it);
            persist();
            open(new SettingItemEditScreen(this, it));
        });

        if (s.sections == null) s.sections = new ArrayList<>();
        header("Sub-pages (" + s.sections.size() + ")");
        for (int i = 0; i < s.sections.size(); i++) {
            Config.SettingsMenuConfig.SettingsSection sec = s.sections.get(i);
            // The label falls back to the id when the title is null, and the id is always
            // appended, so two sub-pages with the same title can still be told apart.
            objectRow(null, (sec.title == null ? sec.id : sec.title) + " &8(id: " + sec.id + ")",
                    () -> open(new SettingsSectionEditScreen(this, sec)),
                    () -> { s.sections.remove(sec); persist(); refresh(); });
        }
        action("", "+ Add sub-page", () -> {
            // The default id is one past the current count, or the next number no sub-page has yet:
            // with two sub-pages the new one is "section3".
            Config.SettingsMenuConfig.SettingsSection sec = new Config.SettingsMenuConfig.SettingsSection(
                    freeId("section", s.sections.stream().map(o -> o.id).toList()), "&7s\u1d07\u1d04\u1d1b\u026a\u1d0f\u0274", 27, new ArrayList<>());
            s.sections.add(sec);
            persist();
            open(new SettingsSectionEditScreen(this, sec));
        });
    }
}
