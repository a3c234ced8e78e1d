package net.garmelin.config.gui;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_437;
import net.garmelin.Config;
import net.garmelin.GarmeLin;

@Environment(EnvType.CLIENT)
public class DeathScreen extends EditorScreen {
    public DeathScreen(class_437 parent) {
        super(parent, "Death Messages");
        this.subtitle = "{player} and {killer} are the placeholders";
    }

    @Override
    protected void collect() {
        Config c = GarmeLin.CONFIG;
        Config.DeathConfig d = c.death;

        header("General");
        // This flag is on Config, not on the death section, and is shared with the hub toggle.
        toggle("Reformat death messages", () -> c.reformatDeathMessages, v -> c.reformatDeathMessages = v);
        text("Prefix", () -> d.prefix, v -> d.prefix = v);
        text("Colour code", () -> d.color, v -> d.color = v);
        text("Default (unknown deaths)", () -> d.defaultMessage, v -> d.defaultMessage = v);
        note("Clear a row's text to remove that death message (it shows vanilla instead).");

        header("Messages by death type");
        // Keys are death keys and values use {player} and {killer}; no setter is passed, so edits
        // go into d.messages directly.
        stringMap("Death templates", "death.key", "{player}\u2026", () -> d.messages);
    }
}
