package net.garmelin.config.gui;

import java.nio.file.Path;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.garmelin.config.Profiles;
import net.garmelin.home.TextInputScreen;

/** Profiles — full-config preset bundles. Each row: Apply, rename, delete. Plus
 *  save-current-as-new, open the folder, reset to default. Switching applies the whole
 *  selected config live (edits made in any editor save into it). */
@Environment(EnvType.CLIENT)
public class ProfilesScreen extends EditorScreen {
    public ProfilesScreen(class_437 parent) {
        super(parent, "Profiles");
        this.subtitle = "Switch whole configs live — your edits save into the equipped one";
    }

    @Override
    protected void collect() {
        header("Manage");
        action("Profiles folder", "Open", () -> class_156.method_668().method_60932(Profiles.dir()));
        action("Save current config as…", "Save", () -> {
            // Cancel returns to this same screen instance. Confirming builds a fresh
            // ProfilesScreen instead, so the list is read again.
            // Pending edits are persisted before the name prompt replaces this screen.
            persist();
            class_310.method_1551().method_1507(new TextInputScreen("Profile name", "My Profile", v -> {
                // A blank name saves nothing, but still returns to a rebuilt list.
                if (!v.isEmpty()) Profiles.saveCurrentAs(v);
                class_310.method_1551().method_1507(new ProfilesScreen(parent));
            }, () -> class_310.method_1551().method_1507(this)));
        });
        action("Reset to default config", "Reset", () -> {
            // After the reset, the rows are rebuilt so they reflect the new state.
            Profiles.resetToDefault();
            refresh();
        });

        List<Path> profiles = Profiles.list();
        header("Available (" + profiles.size() + ")");
        // An empty list still shows its header, with a count of 0.
        if (profiles.isEmpty()) note("No profiles found — they will be created on next launch.");
        for (Path p : profiles) profileRow(p);
    }

    /** Custom row — the profile name on the left, Apply / rename / delete buttons on the right. */
    private void profileRow(Path p) {
        // The name is read once, when the row is built. The Apply highlight and the rename prompt
        // both use it.
        String name = Profiles.name(p);
        addEntry(new Entry() {
            { height = 24; }

            @Override
            void addWidgets(EditorScreen s, int x, int y, int w) {
                // Buttons are placed right to left from 8 px inside the right edge, with 4 px
                // gaps. Example with x=0, w=300: delete spans 272–292, rename 246–268, apply
                // 178–242.
                int by = y + 2, rx = x + w - 8;
                rx -= 20; // delete — red, icon only
                // Delete acts at once, then rebuilds the list.
                s.addContent(class_4185.method_46430(class_2561.method_43470("✕").method_54663(Theme.RED), (b) -> { Profiles.delete(p); refresh(); })
                        .method_46434(rx, by, 20, 20).method_46431());
                rx -= 26; // rename — icon only
                s.addContent(class_4185.method_46430(class_2561.method_43470("✎"), (b) -> renameProfile(p, name))
                        .method_46434(rx, by, 22, 20).method_46431());
                rx -= 68; // apply — 64 wide
                s.addContent(class_4185.method_46430(class_2561.method_43470("Apply").method_54663(Theme.GREEN), (b) -> { Profiles.apply(p); refresh(); })
                        .method_46434(rx, by, 64, 20).method_46431());
            }

            @Override
            void renderLabel(EditorScreen s, class_332 g, int x, int y, int w, int mx, int my) {
                // The active profile is matched ignoring case, so "Pvp" and "pvp" both count as
                // equipped.
                boolean equipped = name.equalsIgnoreCase(Profiles.active());
                int color = equipped ? Theme.GREEN : Theme.TEXT; // green if equipped, near-white otherwise
                String label = equipped ? name + "  •" : name;
                // The label is drawn 10 px in and 8 px down inside the 24 px row.
                g.method_51439(s.font(), class_2561.method_43470(label).method_54663(color), x + 10, y + 8, -1, false);
            }
        });
    }

    private void renameProfile(Path p, String current) {
        persist();
        class_310.method_1551().method_1507(new TextInputScreen("Rename profile", current, v -> {
            // Renaming is skipped when the name is blank or exactly unchanged. The comparison is
            // case-sensitive, so changing only the case still renames.
            if (!v.isEmpty() && !v.equals(current)) Profiles.rename(p, v);
            // Either way, a fresh ProfilesScreen is opened, so the list shows the new name.
            class_310.method_1551().method_1507(new ProfilesScreen(parent));
        }, () -> class_310.method_1551().method_1507(this)));
    }
}
