/*
 * Builds the homes editor page from the shared config's homes section: page switches, the home and
 * new-home icons, then the options, delete-confirm and icon-picker menus. Each row is bound by
 * getter and setter lambdas to a field of the section object or of one of its nested menu objects.
 * slotPair groups the slot, material and name rows for one button of a menu.
 */
package net.garmelin.config.gui;

import java.util.function.Consumer;
import java.util.function.IntConsumer;
import java.util.function.IntSupplier;
import java.util.function.Supplier;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_437;
import net.garmelin.Config;
import net.garmelin.GarmeLin;

/** Homes — the /homes page, the in-page options/delete/icon screens, each button. */
@Environment(EnvType.CLIENT)
public class HomeScreen extends EditorScreen {
    public HomeScreen(class_437 parent) {
        super(parent, "Homes Menu");
        this.subtitle = "{name} = the home name everywhere";
    }

    @Override
    protected void collect() {
        // Every lambda below captures this section object and writes into it.
        Config.HomeMenuConfig h = GarmeLin.CONFIG.homes;

        header("Page");
        toggle("Enabled", () -> h.enabled, v -> h.enabled = v);
        colorText("Title", () -> h.title, v -> h.title = v);
        text("Server dialog title", () -> h.serverMenuTitle, v -> h.serverMenuTitle = v);
        toggle("Enchant glow", () -> h.enchantGlow, v -> h.enchantGlow = v);
        toggle("Use real home icons", () -> h.customIcons, v -> h.customIcons = v);
        toggle("Left-click teleports", () -> h.leftClickTeleports, v -> h.leftClickTeleports = v);

        header("Home icon");
        material("Material", () -> h.homeMaterial, v -> h.homeMaterial = v);
        colorText("Name ({name})", () -> h.homeName, v -> h.homeName = v);
        // Lore rows are given only a getter and no setter, so homeLore is never reassigned from
        // this page.
        stringList("Lore", () -> h.homeLore);

        header("New-home slot");
        material("Material", () -> h.newHomeMaterial, v -> h.newHomeMaterial = v);
        colorText("Name", () -> h.newHomeName, v -> h.newHomeName = v);
        stringList("Lore", () -> h.newHomeLore);

        header("Options menu");
        // Nested menu objects are read once into locals. The lambdas close over the object read
        // here, so later rows write into that same h.options instance.
        Config.HomeMenuConfig.OptionsMenu o = h.options;
        colorText("Title ({name})", () -> o.title, v -> o.title = v);
        // The 9, 54 and 9 passed for each menu size match chest inventory sizes of one to six rows
        // of nine slots.
        intField("Size", () -> o.size, v -> o.size = v, 9, 54, 9);
        slotPair("Teleport", () -> o.teleportSlot, v -> o.teleportSlot = v, () -> o.teleportMaterial, v -> o.teleportMaterial = v, () -> o.teleportName, v -> o.teleportName = v);
        slotPair("Change icon", () -> o.iconSlot, v -> o.iconSlot = v, () -> o.iconMaterial, v -> o.iconMaterial = v, () -> o.iconName, v -> o.iconName = v);
        slotPair("Rename", () -> o.renameSlot, v -> o.renameSlot = v, () -> o.renameMaterial, v -> o.renameMaterial = v, () -> o.renameName, v -> o.renameName = v);
        slotPair("Delete", () -> o.deleteSlot, v -> o.deleteSlot = v, () -> o.deleteMaterial, v -> o.deleteMaterial = v, () -> o.deleteName, v -> o.deleteName = v);
        slotPair("Back", () -> o.backSlot, v -> o.backSlot = v, () -> o.backMaterial, v -> o.backMaterial = v, () -> o.backName, v -> o.backName = v);

        header("Delete confirm");
        Config.HomeMenuConfig.ConfirmMenu d = h.deleteConfirm;
        colorText("Title ({name})", () -> d.title, v -> d.title = v);
        intField("Size", () -> d.size, v -> d.size = v, 9, 54, 9);
        slotPair("Confirm", () -> d.confirmSlot, v -> d.confirmSlot = v, () -> d.confirmMaterial, v -> d.confirmMaterial = v, () -> d.confirmName, v -> d.confirmName = v);
        slotPair("Cancel", () -> d.cancelSlot, v -> d.cancelSlot = v, () -> d.cancelMaterial, v -> d.cancelMaterial = v, () -> d.cancelName, v -> d.cancelName = v);

        header("Icon picker");
        Config.HomeMenuConfig.IconMenu ic = h.iconPicker;
        colorText("Title", () -> ic.title, v -> ic.title = v);
        intField("Size", () -> ic.size, v -> ic.size = v, 9, 54, 9);
        material("Prev material", () -> ic.prevMaterial, v -> ic.prevMaterial = v);
        colorText("Prev name", () -> ic.prevName, v -> ic.prevName = v);
        material("Next material", () -> ic.nextMaterial, v -> ic.nextMaterial = v);
        colorText("Next name", () -> ic.nextName, v -> ic.nextName = v);
        material("Search material", () -> ic.searchMaterial, v -> ic.searchMaterial = v);
        colorText("Search name", () -> ic.searchName, v -> ic.searchName = v);
        material("Default material", () -> ic.defaultMaterial, v -> ic.defaultMaterial = v);
        colorText("Default name", () -> ic.defaultName, v -> ic.defaultName = v);
        material("Back material", () -> ic.backMaterial, v -> ic.backMaterial = v);
        colorText("Back name", () -> ic.backName, v -> ic.backName = v);
    }

    /**
     * Adds four rows for one menu button, each label prefixed by the given name. For example,
     * "Delete" yields a note "Delete:", then "Delete slot", "Delete material" and "Delete name".
     * The slot range passed here starts at -1, one below slot 0, whereas the leaderboard and
     * settings item editors pass 0 as their lowest slot. 53 is the last slot of a 54-slot menu.
     */
    private void slotPair(String label, IntSupplier getSlot, IntConsumer setSlot,
                          Supplier<String> getMat, Consumer<String> setMat,
                          Supplier<String> getName, Consumer<String> setName) {
        note(label + ":");
        intField(label + " slot", getSlot, setSlot, -1, 53, 1);
        material(label + " material", getMat, setMat);
        colorText(label + " name", getName, setName);
    }
}
