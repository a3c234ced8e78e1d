package net.garmelin.config.gui;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_156;
import net.minecraft.class_437;
import net.garmelin.Config;
import net.garmelin.GarmeLin;

@Environment(EnvType.CLIENT)
public class ConfigHubScreen extends EditorScreen {
    public ConfigHubScreen(class_437 parent) {
        super(parent, "DonutSMP Plus");
        this.subtitle = "Edit every menu, command, name, lore and colour \u2014 live";
    }

    @Override
    protected void collect() {
        Config c = GarmeLin.CONFIG;

        header("Turn features on/off");
        toggle("Tab list", () -> c.customTabList, v -> c.customTabList = v);
        toggle("Scoreboard", () -> c.customScoreboard, v -> c.customScoreboard = v);
        toggle("Name tags", () -> c.customNameTags, v -> c.customNameTags = v);
        // Several toggles here write the same fields as the section screens below, so the two
        // views always agree.
        toggle("Chat formatting", () -> c.chat.enabled, v -> c.chat.enabled = v);
        toggle("Death messages", () -> c.reformatDeathMessages, v -> c.reformatDeathMessages = v);
        toggle("Shop menu", () -> c.shopEnabled, v -> c.shopEnabled = v);
        // ahAutomation is on Config, not Config.AhConfig, matching the toggle in AhScreen.
        toggle("Auction auto-buy", () -> c.ahAutomation, v -> c.ahAutomation = v);
        toggle("Settings menu", () -> c.settingsMenu.enabled, v -> c.settingsMenu.enabled = v);
        toggle("Leaderboards", () -> c.leaderboards.enabled, v -> c.leaderboards.enabled = v);
        toggle("Homes menu", () -> c.homes.enabled, v -> c.homes.enabled = v);

        header("Edit the config");
        // Each sub-screen is built with this hub as its parent.
        action("Edit config as text", "Open", () -> open(new TextConfigScreen(this)));
        note("The simplest way \u2014 change anything as plain text, then Save.");
        action("Profiles", "Open", () -> open(new ProfilesScreen(this)));
        note("Drop your own JSON in the folder.");
        action("Open config file", "Open", () -> {
            // persist() runs first so the file handed to the system opener already holds the edits
            // made in this session.
            persist();
            // Opens Config.file() with the operating system's default handler.
            class_156.method_668().method_60932(Config.file());
        });

        header("Edit by section");
        action("General & features", "Open", () -> open(new GeneralScreen(this)));
        action("Chat formatting", "Open", () -> open(new ChatScreen(this)));
        action("Death messages", "Open", () -> open(new DeathScreen(this)));
        action("Tab list", "Open", () -> open(new TabScreen(this)));
        action("Scoreboard", "Open", () -> open(new ScoreboardScreen(this)));
        action("Player count", "Open", () -> open(new PlayerCountScreen(this)));
        action("Shop menu & items", "Open", () -> open(new ShopMenuScreen(this)));
        action("Auction auto-buy", "Open", () -> open(new AhScreen(this)));
        action("Settings menu", "Open", () -> open(new SettingsMenuScreen(this)));
        action("Leaderboards menu", "Open", () -> open(new LeaderboardScreen(this)));
        action("Homes menu", "Open", () -> open(new HomeScreen(this)));
        action("Developer logging", "Open", () -> open(new LoggingScreen(this)));
    }
}
