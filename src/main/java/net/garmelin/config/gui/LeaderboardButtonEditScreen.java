/*
 * Edits one leaderboard button object in place. Its fields are bound straight to the button passed
 * in, so changes show in the list it came from.
 */
package net.garmelin.config.gui;

import java.util.ArrayList;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_437;
import net.garmelin.Config;

/** One leaderboard button — drill-in edit page. */
@Environment(EnvType.CLIENT)
public class LeaderboardButtonEditScreen extends EditorScreen {
    private final Config.LeaderboardMenuConfig.LbButton b;

    public LeaderboardButtonEditScreen(class_437 parent, Config.LeaderboardMenuConfig.LbButton b) {
        super(parent, "Leaderboard Button");
        this.b = b;
        this.subtitle = "serverButton = the real dialog label this opens";
    }

    @Override
    protected void collect() {
        header("Appearance");
        material("Material", () -> b.material, v -> b.material = v);
        colorText("Display name", () -> b.displayName, v -> b.displayName = v);
        intField("Slot", () -> b.slot, v -> b.slot = v, 0, 53, 1);

        header("Data");
        text("Type id", () -> b.type, v -> b.type = v);
        text("Type display ({type})", () -> b.typeName, v -> b.typeName = v);
        text("Server button label", () -> b.serverButton, v -> b.serverButton = v);

        header("Lore");
        // stringList is given only a getter, so a null lore is first replaced by an empty list,
        // giving the editor a list to add lines to.
        if (b.lore == null) b.lore = new ArrayList<>();
        stringList("Lore lines", () -> b.lore);
    }
}
