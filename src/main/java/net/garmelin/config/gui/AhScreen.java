package net.garmelin.config.gui;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_437;
import net.garmelin.Config;
import net.garmelin.GarmeLin;

@Environment(EnvType.CLIENT)
public class AhScreen extends EditorScreen {
    public AhScreen(class_437 parent) {
        super(parent, "Auction Auto-Buy");
        this.subtitle = "Timing and value rules for the hidden /ah buy loop";
    }

    @Override
    protected void collect() {
        Config c = GarmeLin.CONFIG;
        Config.AhConfig ah = c.ah;

        header("Behaviour");
        // This flag lives on Config itself, not on the ah section, and is the same field the hub's
        // "Auction auto-buy" toggle writes.
        toggle("Auto-buy enabled", () -> c.ahAutomation, v -> c.ahAutomation = v);
        toggle("Rebuy on 'already bought'", () -> ah.rebuyAlreadyBought, v -> ah.rebuyAlreadyBought = v);
        note("Rebuy = if a listing is sniped, auto re-click the next cheapest. On by default.");

        header("Value rules");
        // Bounds are 1.0 to 5.0 in steps of 0.05, so the multiplier can never drop below the
        // cheapest price itself.
        doubleField("Buy threshold (x cheapest)", () -> ah.buyThreshold, v -> ah.buyThreshold = v, 1.0, 5.0, 0.05);
        // A minimum of 0.0 is allowed because 0 means the cap is off.
        doubleField("Max price each (0=off)", () -> ah.maxPriceEach, v -> ah.maxPriceEach = v, 0.0, 1e12, 1000.0);
        intField("Max queued buys", () -> ah.maxQueuedBuys, v -> ah.maxQueuedBuys = v, 1, 512, 1);

        header("Pacing (ms)");
        intField("Buy delay min", () -> ah.buyDelayMinMs, v -> ah.buyDelayMinMs = v, 0, 10000, 50);
        intField("Buy delay max", () -> ah.buyDelayMaxMs, v -> ah.buyDelayMaxMs = v, 0, 10000, 50);
        intField("Buy resolve timeout", () -> ah.buyResolveMs, v -> ah.buyResolveMs = v, 100, 10000, 100);
        intField("/ah min gap", () -> ah.ahCmdMinGapMs, v -> ah.ahCmdMinGapMs = v, 0, 10000, 100);
        intField("AH reopen delay", () -> ah.ahReopenMs, v -> ah.ahReopenMs = v, 0, 10000, 100);
        intField("Slow-down backoff", () -> ah.slowDownBackoffMs, v -> ah.slowDownBackoffMs = v, 0, 10000, 100);
        intField("AH wait retry", () -> ah.ahWaitRetryMs, v -> ah.ahWaitRetryMs = v, 100, 10000, 100);
        intField("Cancel ignore window", () -> ah.cancelIgnoreMs, v -> ah.cancelIgnoreMs = v, 0, 10000, 100);

        header("Safety");
        // The stored value is a squared distance, which is why the label has the ²; the default
        // step of 0.01 corresponds to a move of 0.1.
        doubleField("Move cancel threshold\u00b2", () -> ah.moveThreshSq, v -> ah.moveThreshSq = v, 0.001, 1.0, 0.01);
    }
}
