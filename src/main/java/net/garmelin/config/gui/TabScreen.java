/*
 * Edits the custom tab-list switch and the tab header and footer line lists in the shared config,
 * opening each list through stringList.
 */
package net.garmelin.config.gui;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_437;
import net.garmelin.Config;
import net.garmelin.GarmeLin;

@Environment(EnvType.CLIENT)
public class TabScreen extends EditorScreen {
    public TabScreen(class_437 parent) {
        super(parent, "Tab List");
        subtitle = "Header & footer lines \u2014 blank entries are padding";
    }

    @Override
    protected void collect() {
        Config c = GarmeLin.CONFIG;
        header("Toggle");
        toggle("Custom tab list", () -> c.customTabList, v -> c.customTabList = v);
        header("Lines");
        // c.tab is read inside each supplier when the supplier is called, not once when collect
        // runs.
        stringList("Header lines", () -> c.tab.header);
        stringList("Footer lines", () -> c.tab.footer);
        note("Placeholders: %online% %ping% %player_name% %money% %shards% %kills% %deaths% %playtime%");
    }
}
