/*
 * Builds the logging page: one master switch, the packet and screen log switches on the top-level
 * config, and per-feature switches on its logging section. Each row binds one boolean field by
 * getter and setter, and no row changes any other field.
 */
package net.garmelin.config.gui;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_437;
import net.garmelin.Config;
import net.garmelin.GarmeLin;

/** Logging — developer-mode master + every feature log-verbosity toggle. */
@Environment(EnvType.CLIENT)
public class LoggingScreen extends EditorScreen {
    public LoggingScreen(class_437 parent) {
        super(parent, "Developer Logging");
        this.subtitle = "All gated by the master Developer logging switch";
    }

    @Override
    protected void collect() {
        Config c = GarmeLin.CONFIG;
        // Per-feature flags live in the logging section, while the packet and screen flags sit on
        // the config root, so two objects are captured.
        Config.LoggingConfig l = c.logging;

        header("Master");
        // Only devMode changes here. The Developer logging switch on the General page also sets
        // logScreens, logScoreboard and logTabList and clears logAllPackets.
        toggle("Developer logging", () -> c.devMode, v -> c.devMode = v);

        header("Packets / screens");
        toggle("Log screens", () -> c.logScreens, v -> c.logScreens = v);
        toggle("Log packets", () -> c.logPackets, v -> c.logPackets = v);
        toggle("Log ALL packets", () -> c.logAllPackets, v -> c.logAllPackets = v);
        toggle("Log outbound", () -> c.logOutbound, v -> c.logOutbound = v);
        toggle("Log scoreboard", () -> c.logScoreboard, v -> c.logScoreboard = v);
        toggle("Log tab list", () -> c.logTabList, v -> c.logTabList = v);

        header("Per-feature");
        toggle("Shop navigation", () -> l.logShopNavigation, v -> l.logShopNavigation = v);
        toggle("AH automation", () -> l.logAhAutomation, v -> l.logAhAutomation = v);
        toggle("Confirm screen", () -> l.logConfirmScreen, v -> l.logConfirmScreen = v);
        toggle("Shard shop", () -> l.logShardShop, v -> l.logShardShop = v);
        toggle("Custom screens", () -> l.logCustomScreens, v -> l.logCustomScreens = v);
        toggle("Tab on-change only", () -> l.logTabOnChangeOnly, v -> l.logTabOnChangeOnly = v);
        toggle("Tab latency changes", () -> l.logTabLatencyChanges, v -> l.logTabLatencyChanges = v);
    }
}
