/*
 * Builds the leaderboards page from the shared config: page settings, then the head-list page
 * settings, then one row per type button followed by an add action. Each button row either opens
 * LeaderboardButtonEditScreen on that same button object or removes the button from the list.
 * Adding creates a preset button, saves it, and opens its editor at once.
 */
package net.garmelin.config.gui;

import java.util.ArrayList;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_437;
import net.garmelin.Config;
import net.garmelin.GarmeLin;

/** Leaderboards — the menu page + the inner player-list page + each type button. */
@Environment(EnvType.CLIENT)
public class LeaderboardScreen extends EditorScreen {
    public LeaderboardScreen(class_437 parent) {
        super(parent, "Leaderboards Menu");
        this.subtitle = "Type buttons + the player-head list page";
    }

    @Override
    protected void collect() {
        Config.LeaderboardMenuConfig l = GarmeLin.CONFIG.leaderboards;

        header("Page");
        toggle("Enabled", () -> l.enabled, v -> l.enabled = v);
        colorText("Title", () -> l.title, v -> l.title = v);
        text("Server dialog title", () -> l.serverMenuTitle, v -> l.serverMenuTitle = v);
        intField("Size (slots)", () -> l.size, v -> l.size = v, 9, 54, 9);
        toggle("Enchant glow", () -> l.enchantGlow, v -> l.enchantGlow = v);

        header("Head-list page");
        Config.LeaderboardMenuConfig.TypeMenu t = l.typeMenu;
        colorText("List title ({type})", () -> t.title, v -> t.title = v);
        intField("List size", () -> t.size, v -> t.size = v, 9, 54, 9);
        material("Head material", () -> t.headMaterial, v -> t.headMaterial = v);
        colorText("Entry name ({player})", () -> t.name, v -> t.name = v);
        stringList("Entry lore", () -> t.lore);
        colorText("Prev name", () -> t.prevName, v -> t.prevName = v);
        colorText("Next name", () -> t.nextName, v -> t.nextName = v);
        material("Back material", () -> t.backMaterial, v -> t.backMaterial = v);
        colorText("Back name", () -> t.backName, v -> t.backName = v);
        colorText("Loading text", () -> t.loading, v -> t.loading = v);

        // The null check has to come before the header, because the header text reads the list
        // size.
        if (l.buttons == null) l.buttons = new ArrayList<>();
        header("Type buttons (" + l.buttons.size() + ")");
        for (int i = 0; i < l.buttons.size(); i++) {
            Config.LeaderboardMenuConfig.LbButton b = l.buttons.get(i);
            // The row label falls back to the type id when no display name is set. Removal goes by
            // object rather than by index i, and persist() then refresh() follow it.
            objectRow(b.material, b.displayName == null ? b.type : b.displayName,
                    () -> open(new LeaderboardButtonEditScreen(this, b)),
                    () -> { l.buttons.remove(b); persist(); refresh(); });
        }
        // The new button gets a preset type, server label, display name, material and slot 10,
        // plus an empty lore list so its editor never sees null. It is added to the list and
        // persisted before the edit screen opens.
        action("", "+ Add button", () -> {
            Config.LeaderboardMenuConfig.LbButton b = new Config.LeaderboardMenuConfig.LbButton();
            b.type = "money"; b.typeName = "Money"; b.serverButton = "Money";
            b.displayName = "&a\u0274\u1d07\u1d21 \u029f\u1d07\u1d00\u1d05\u1d07\u0280\u0299\u1d0f\u1d00\u0280\u1d05"; b.material = "PAPER"; b.slot = 10;
            b.lore = new ArrayList<>();
            l.buttons.add(b);
            persist();
            open(new LeaderboardButtonEditScreen(this, b));
        });
    }
}
