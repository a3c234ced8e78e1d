/*
 * Builds the General settings page as a flat list of labelled rows. Each row is bound to a field
 * of the shared GarmeLin.CONFIG through a getter lambda and a setter lambda. Rows appear in call
 * order under the three headers. Several switches here write the same fields that the feature
 * pages edit, such as customScoreboard and devMode.
 */
package net.garmelin.config.gui;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_437;
import net.garmelin.Config;
import net.garmelin.GarmeLin;

/** General — the master feature switches. */
@Environment(EnvType.CLIENT)
public class GeneralScreen extends EditorScreen {
    public GeneralScreen(class_437 parent) {
        super(parent, "General & Features");
        this.subtitle = "Master switches for every client feature";
    }

    @Override
    protected void collect() {
        // Read once; every lambda below closes over this same Config instance and writes into it
        // directly.
        Config c = GarmeLin.CONFIG;

        header("Display");
        toggle("Custom tab list", () -> c.customTabList, v -> c.customTabList = v);
        toggle("Custom scoreboard", () -> c.customScoreboard, v -> c.customScoreboard = v);
        toggle("Recolour name tags", () -> c.customNameTags, v -> c.customNameTags = v);
        toggle("Chat formatting", () -> c.chat.enabled, v -> c.chat.enabled = v);
        toggle("Reformat death msgs", () -> c.reformatDeathMessages, v -> c.reformatDeathMessages = v);

        header("Menus");
        toggle("/shop menu", () -> c.shopEnabled, v -> c.shopEnabled = v);
        toggle("Shop combat lock", () -> c.shopCombatLock, v -> c.shopCombatLock = v);
        toggle("Auction auto-buy", () -> c.ahAutomation, v -> c.ahAutomation = v);
        toggle("Settings menu", () -> c.settingsMenu.enabled, v -> c.settingsMenu.enabled = v);
        toggle("Leaderboards menu", () -> c.leaderboards.enabled, v -> c.leaderboards.enabled = v);
        toggle("Homes menu", () -> c.homes.enabled, v -> c.homes.enabled = v);
        toggle("Skip stats dialog", () -> c.skipProfileMenu, v -> c.skipProfileMenu = v);
        toggle("Hide profile back", () -> c.hideProfileBackPane, v -> c.hideProfileBackPane = v);

        header("Misc");
        intField("Forced GUI scale (0=off)", () -> c.guiScale, v -> c.guiScale = v, 0, 4, 1);
        // Unlike the plain switch on the Logging page, this setter also copies the new value into
        // logScreens, logScoreboard and logTabList, and always clears logAllPackets. Switching on
        // gives three logs on with all-packets off; switching off clears all four. logPackets and
        // logOutbound are left as they were.
        toggle("Developer logging", () -> c.devMode, v -> {
            c.devMode = v; c.logScreens = v; c.logScoreboard = v; c.logTabList = v; c.logAllPackets = false;
        });
        note("Open the Logging page for per-feature log verbosity.");
    }
}
