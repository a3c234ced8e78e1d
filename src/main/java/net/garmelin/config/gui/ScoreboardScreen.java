/*
 * Builds the scoreboard page. It holds the same customScoreboard flag the General page toggles,
 * the sidebar title and body lines, and the settings for empty data.
 */
package net.garmelin.config.gui;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_437;
import net.garmelin.Config;
import net.garmelin.GarmeLin;

/** Scoreboard — the sidebar title, body lines and empty-data behaviour. */
@Environment(EnvType.CLIENT)
public class ScoreboardScreen extends EditorScreen {
    public ScoreboardScreen(class_437 parent) {
        super(parent, "Scoreboard");
        this.subtitle = "Sidebar title and lines";
    }

    @Override
    protected void collect() {
        Config c = GarmeLin.CONFIG;
        Config.Scoreboard sb = c.scoreboard;

        header("Toggle");
        toggle("Custom scoreboard", () -> c.customScoreboard, v -> c.customScoreboard = v);

        header("Content");
        colorText("Title", () -> sb.title, v -> sb.title = v);
        stringList("Body lines", () -> sb.lines);

        header("Behaviour");
        toggle("Hide lines w/ missing data", () -> sb.hideLinesWithMissingData, v -> sb.hideLinesWithMissingData = v);
        // The three choices are passed as plain strings and the setter writes the chosen value
        // into emptyBehavior. The names here must therefore stay in step with whatever reads that
        // field.
        cycle("When server sends nothing", new String[]{"KEEP_PRESENT", "TITLE_ONLY", "HIDE_ALL"},
                () -> sb.emptyBehavior, v -> sb.emptyBehavior = v);
        note("Placeholders: %money% %shards% %kills% %deaths% %playtime% %ping% %online% %coords% …");
    }
}
