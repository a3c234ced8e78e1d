/*
 * Edits a list of strings in place. Each line gets a row with a text box, up, down and delete
 * buttons, and a label with its number and a formatted preview. Rows are bound to indices, so each
 * change to order or length is followed by persist and refresh. Typing sets the element without
 * calling persist. A null list shows zero lines, and its add button does nothing.
 */
package net.garmelin.config.gui;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public class StringListEditScreen extends EditorScreen {
    private final List<String> list;

    public StringListEditScreen(class_437 parent, String title, List<String> list) {
        super(parent, title);
        this.list = list;
        subtitle = "Lines support &x  &#RRGGBB  <gradient:#a:#b>\u2026</gradient>  %placeholder%";
    }

    @Override
    protected void collect() {
        header("Lines (" + (list == null ? 0 : list.size()) + ")");
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                final int idx = i;
                addEntry(new Entry() {
                    { height = 30; }
                    @Override
                    void addWidgets(EditorScreen s, int x, int y, int w) {
                        // Buttons are laid out from the right edge inward, with 2-pixel gaps, and
                        // the box takes the rest: with x 0 and w 300, delete sits at 272, down at
                        // 252, up at 232, and the box is 222 wide.
                        int by = y + 7;
                        int delX = x + w - 8 - 20;
                        int dnX = delX - 2 - 18;
                        int upX = dnX - 2 - 18;
                        int boxW = upX - 2 - (x + 8);
                        class_342 box = new class_342(
                                s.font(), x + 8, by + 9, boxW, 16, class_2561.method_43470("line"));
                        box.method_1880(512);
                        box.method_1852(list.get(idx));
                        // The callback captures idx, so it writes whatever element is now at that
                        // index; this is why moves and deletes are followed by refresh.
                        box.method_1863(v -> list.set(idx, v));
                        s.addContent(box);
                        s.addContent(class_4185
                                .method_46430(class_2561.method_43470("\u2191"), b -> move(idx, -1))
                                .method_46434(upX, by, 18, 16).method_46431());
                        s.addContent(class_4185
                                .method_46430(class_2561.method_43470("\u2193"), b -> move(idx, 1))
                                .method_46434(dnX, by, 18, 16).method_46431());
                        // idx is an int, so this calls List.remove(int) and drops the element by
                        // position, not by value.
                        s.addContent(class_4185
                                .method_46430(class_2561.method_43470("\u2715").method_54663(Theme.RED), b -> { list.remove(idx); persist(); refresh(); })
                                .method_46434(delX, by, 20, 16).method_46431());
                    }
                    @Override
                    void renderLabel(EditorScreen s, class_332 g, int x, int y, int w, int mx, int my) {
                        g.method_51433(s.font(), "#" + (idx + 1), x + 8, y + 3, Theme.SUBTEXT, false);
                        int px = x + 8 + 22;
                        // The preview runs from px to 70 pixels before the right edge: with x 0
                        // and w 300 it starts at 30 and is 200 wide.
                        s.drawClipped(g, s.parsed(list.get(idx)), px, y + 3, (x + w - 70) - px, -1);
                    }
                });
            }
        }
        action("", "+ Add line", () -> { if (list != null) { list.add(""); persist(); refresh(); } });
    }

    private void move(int idx, int dir) {
        int j = idx + dir;
        if (list == null || j < 0 || j >= list.size()) return;
        String tmp = list.get(idx);
        list.set(idx, list.get(j));
        list.set(j, tmp);
        persist();
        refresh();
    }
}
