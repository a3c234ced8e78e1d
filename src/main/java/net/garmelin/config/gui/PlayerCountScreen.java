/*
 * Builds the player count page: two switches and two decimal fields, all bound to the shared
 * config's playerCount section.
 */
package net.garmelin.config.gui;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_437;
import net.garmelin.Config;
import net.garmelin.GarmeLin;

/** Player Count — jitter + smoothing for %online%. */
@Environment(EnvType.CLIENT)
public class PlayerCountScreen extends EditorScreen {
    public PlayerCountScreen(class_437 parent) {
        super(parent, "Player Count");
        this.subtitle = "How %online% is jittered and formatted";
    }

    @Override
    protected void collect() {
        Config.PlayerCountConfig p = GarmeLin.CONFIG.playerCount;
        toggle("Randomize jitter", () -> p.randomize, v -> p.randomize = v);
        doubleField("Jitter percent", () -> p.jitterPercent, v -> p.jitterPercent = v, 0.0, 10.0, 0.1);
        // The lowest value passed for smoothing is 0.01, not zero, unlike the jitter field, whose
        // passed lowest value is 0.0.
        doubleField("Smoothing", () -> p.smoothing, v -> p.smoothing = v, 0.01, 1.0, 0.05);
        toggle("Format with commas", () -> p.formatWithCommas, v -> p.formatWithCommas = v);
    }
}
