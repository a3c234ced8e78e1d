/*
 * Edits a string-to-string map through a working list of key and value pairs, copied from the map
 * when the screen is built. Each edit updates a pair, then writeBack clears the map and refills it
 * from all pairs, leaving out pairs whose key is empty. Adding an entry only adds a blank pair,
 * which reaches the map once a key is typed. Rows show a colour swatch when the value is a
 * six-digit hex colour.
 */
package net.garmelin.config.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public class StringMapEditScreen extends EditorScreen {
    private final Map<String, String> map;
    /**
     * Each array is key then value; unlike the map, the list can hold empty or repeated keys while
     * typing, and when two pairs share a key the later pair's value wins in writeBack.
     */
    private final List<String[]> pairs = new ArrayList<>();
    private final String keyHint, valHint;

    public StringMapEditScreen(class_437 parent, String title, String keyHint, String valHint,
                               Map<String, String> map) {
        super(parent, title);
        this.map = map;
        this.keyHint = keyHint;
        this.valHint = valHint;
        subtitle = keyHint + "  \u2192  " + valHint;
        // Pairs follow the map's iteration order; a null map gives no pairs, and writeBack then
        // does nothing.
        if (map != null) for (Map.Entry<String, String> e : map.entrySet())
            pairs.add(new String[]{e.getKey(), e.getValue()});
    }

    /** Rebuild and persist the backing map from the editable pairs. */
    private void writeBack() {
        if (map == null) return;
        map.clear();
        for (String[] p : pairs) {
            // Pairs with empty keys are skipped, and a null value is stored as an empty string.
            if (p[0] == null || p[0].isEmpty()) continue;
            map.put(p[0], p[1] == null ? "" : p[1]);
        }
        persist();
    }

    @Override
    protected void collect() {
        header("Entries (" + pairs.size() + ")");
        for (int i = 0; i < pairs.size(); i++) {
            final int idx = i;
            addEntry(new Entry() {
                { height = 24; }
                @Override
                void addWidgets(EditorScreen s, int x, int y, int w) {
                    int by = y + 2;
                    int delX = x + w - 8 - 20;
                    // Layout from the right edge: with x 0 and w 400, delete is at 372, the
                    // 130-wide value box is at 238, and the key box is 226 wide.
                    int valW = 130;
                    int valX = delX - 4 - valW;
                    int keyW = (valX - 4) - (x + 8);
                    class_342 key = new class_342(
                            s.font(), x + 8, by, keyW, 20, class_2561.method_43470("key"));
                    key.method_1880(64);
                    key.method_1852(pairs.get(idx)[0]);
                    // Every keystroke in either box updates the pair and rewrites the whole map.
                    key.method_1863(v -> { pairs.get(idx)[0] = v; writeBack(); });
                    class_342 val = new class_342(
                            s.font(), valX, by, valW, 20, class_2561.method_43470("val"));
                    val.method_1880(64);
                    val.method_1852(pairs.get(idx)[1] == null ? "" : pairs.get(idx)[1]);
                    val.method_1863(v -> { pairs.get(idx)[1] = v; writeBack(); });
                    s.addContent(key);
                    s.addContent(val);
                    s.addContent(class_4185
                            .method_46430(class_2561.method_43470("\u2715").method_54663(Theme.RED),
                                    b -> { pairs.remove(idx); writeBack(); refresh(); })
                            .method_46434(delX, by, 20, 20).method_46431());
                }
                @Override
                void renderLabel(EditorScreen s, class_332 g, int x, int y, int w, int mx, int my) {
                    // swatch when the value parses as a colour
                    String v = pairs.get(idx)[1];
                    Integer rgb = hex(v);
                    // This x works out to the value box's left edge minus 12, so the swatch sits
                    // just left of the value.
                    if (rgb != null) Theme.swatch(g, x + w - 8 - 20 - 4 - 130 - 12, y + 8, 8, rgb);
                }
            });
        }
        // No writeBack is needed, since a pair with an empty key would be skipped anyway.
        action("", "+ Add entry", () -> { pairs.add(new String[]{"", ""}); refresh(); });
    }

    /**
     * Accepts an optional "&#" or "#" prefix, then exactly six characters read as hex after
     * trimming: "#ff8800" gives 0xFF8800, while "ff8800" and "#fff" give null.
     */
    private static Integer hex(String s) {
        if (s == null) return null;
        String t = s.trim();
        if (t.startsWith("&#")) t = t.substring(2);
        else if (t.startsWith("#")) t = t.substring(1);
        else return null;
        if (t.length() != 6) return null;
        try { return Integer.parseInt(t, 16); } catch (NumberFormatException e) { return null; }
    }
}
