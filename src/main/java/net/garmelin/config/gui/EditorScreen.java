/*
 * Builds a scrollable editor screen from rows that a subclass adds in collect() through helper
 * methods such as toggle, intField, text and objectRow. Each rebuild clears every list, computes a
 * centred panel between a header bar and a footer bar, calls collect(), then stacks the entries
 * vertically; each entry registers its widgets at unscrolled positions. Content widgets remember
 * that base y, and reposition() subtracts the current scroll, while the footer button is never
 * moved. Rendering clips the body, and mouse and key events go to one focused widget. Helper rows
 * read values through suppliers, write through consumers and call persist() after button clicks.
 */
package net.garmelin.config.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.DoubleConsumer;
import java.util.function.DoubleSupplier;
import java.util.function.IntConsumer;
import java.util.function.IntSupplier;
import java.util.function.Supplier;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11905;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_124;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_342;
import net.minecraft.class_364;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.garmelin.GarmeLin;
import net.garmelin.hud.Placeholders;
import net.garmelin.hud.TextParser;
import net.garmelin.screen.SettingsScreen;
import net.garmelin.shop.ShopRegistry;

/**
 * Base screen for per-section editors. Entries are composite rows
 * (panel + optional label + widgets), laid out in a scissor-clipped body.
 *
 * Content and footer widgets are kept separate: only the content (scrolled
 * body) widgets are repositioned, the footer (Back button) always stays at
 * its place.
 *
 * Subclasses implement {@link #collect()} and call the protected helpers.
 */
@Environment(EnvType.CLIENT)
public abstract class EditorScreen extends class_437 implements SettingsScreen {

    /**
     * Screen restored by close(); when null, the footer button reads "Done" instead of "◀ Back".
     */
    protected final class_437 parent;
    /**
     * Drawn under the title only when non-empty.
     */
    protected String subtitle = "";

    /**
     * Rebuilt from empty on each build; index-aligned with entryRects.
     */
    private final List<Entry> entries = new ArrayList<>();
    /**
     * Holds unscrolled coordinates; rendering subtracts the scroll offset from the y value.
     */
    private final List<int[]> entryRects = new ArrayList<>(); // x,y,w,h (virtual)
    /**
     * Parallel to contentBaseY: index i in both lists refers to the same widget.
     */
    private final List<class_339> content = new ArrayList<>();
    /**
     * The y each widget had when registered, before any scroll; reposition() derives the live y
     * from it.
     */
    private final List<Integer> contentBaseY = new ArrayList<>();
    /**
     * Footer widgets are never repositioned, so they ignore scroll.
     */
    private final List<class_339> footer = new ArrayList<>();
    /**
     * Receives release, drag, key and char events; set only through focus().
     */
    private class_364 focused;

    /**
     * Pixel offset kept in [0, maxScroll()]; the rebuild does not reset it, so a refresh keeps the
     * scroll position.
     */
    private double scroll = 0;
    /**
     * Total height of all entries plus the gaps above, between and below them.
     */
    private int contentHeight = 0;
    /**
     * True from a press on the scrollbar until the next release.
     */
    private boolean draggingSb = false;

    /**
     * Panel geometry and body bounds, recomputed on every rebuild from the current screen size.
     */
    private int panelX;
    private int panelW;
    private int contentTop;
    private int contentBottom;

    protected static final int HEADER_H = 40;
    protected static final int FOOTER_H = 32;
    protected static final int GAP = 4;
    private static final int SB_W = 4;

    /**
     * The title string is wrapped as literal text for the superclass.
     */
    protected EditorScreen(class_437 parent, String title) {
        super(class_2561.method_43470(title));
        this.parent = parent;
    }

    /** Fill {@link #entries} using the helper calls below. */
    protected abstract void collect();

    /**
     * Full rebuild: clear state, compute geometry, collect entries, lay them out, add the footer,
     * then clamp and apply scroll, in that order.
     */
    @Override
    protected void method_25426() {
        // Clearing first stops a refresh from stacking duplicate rows and widgets.
        entries.clear();
        entryRects.clear();
        content.clear();
        contentBaseY.clear();
        footer.clear();
        // The old widgets are discarded, so a focus reference to one of them must not survive.
        focused = null;

        // Caps the panel at 460 px and otherwise leaves 24 px each side; a width of 320 gives
        // panelW 272 and panelX 24, a width of 1000 gives 460 and 270.
        panelW = Math.min(460, this.field_22789 - 48);
        panelX = (this.field_22789 - panelW) / 2;
        // The body spans from below the header bar to above the footer bar.
        contentTop = HEADER_H;
        contentBottom = this.field_22790 - FOOTER_H;

        // Runs after the clears and after the geometry is set, so helpers append to empty lists.
        collect();

        // Entries are stacked with GAP between them; header(16) then toggle(22) place rows at y 44
        // and 64 and leave y at 90.
        int y = contentTop + GAP;
        for (Entry e : entries) {
            entryRects.add(new int[]{panelX, y, panelW, e.height});
            // Widgets are created at the unscrolled y, so addContent records a virtual base
            // position.
            e.addWidgets(this, panelX, y, panelW);
            y += e.height + GAP;
        }
        // The example above gives (90-44)+4 = 50, which is 4 + 16 + 4 + 22 + 4; with no entries
        // this is 4.
        contentHeight = (y - (contentTop + GAP)) + GAP;

        // footer (always at its place, never scrolled)
        addFooter(class_4185.method_46430(
                        class_2561.method_43470(parent != null ? "\u25c0 Back" : "Done"),
                        b -> close())
                .method_46434(panelX, this.field_22790 - FOOTER_H + 6, 80, 20).method_46431());

        // Content may have shrunk since the last build while scroll was kept, so clamp it to the
        // new maximum.
        clampScroll();
        // Places widgets at their scrolled positions before the first frame is drawn.
        reposition();
    }

    /**
     * Recreates every row and widget, which re-reads the current values through the suppliers.
     */
    protected void refresh() { method_25426(); }

    // ---- registration (used by Entry widget-builders) ----
    void addContent(class_339 w) {
        // Must be called with the widget at its unscrolled y, because that y becomes its permanent
        // base.
        content.add(w);
        contentBaseY.add(w.method_46427());
    }

    private void addFooter(class_339 w) {
        // Footer widgets are drawn and clicked separately and never shifted.
        footer.add(w);
    }

    // ---- scrolling / positioning (content only) ----
    private int maxScroll() {
        // With a screen height of 240 the viewport is 240-32-40 = 168; a contentHeight of 300
        // allows 132 px of scroll, and shorter content allows 0.
        return Math.max(0, contentHeight - (contentBottom - contentTop));
    }

    private void clampScroll() {
        // Applied after every scroll change and after a rebuild.
        scroll = Math.max(0, Math.min(scroll, maxScroll()));
    }

    /** Shifts the content widgets by the current scroll offset. */
    private void reposition() {
        // Truncates the fractional scroll produced by wheel and drag input to whole pixels.
        int sc = (int) scroll;
        for (int i = 0; i < content.size(); i++) {
            // Live y equals base y minus scroll, so repeated calls never accumulate drift.
            content.get(i).method_46419(contentBaseY.get(i) - sc);
        }
    }

    // ---- convenience ----
    protected void persist() {
        // Saves nothing when GarmeLin.CONFIG is null.
        if (GarmeLin.CONFIG != null) GarmeLin.CONFIG.saveFromEditor();
    }

    /**
     * Saves before switching screens, so edits that only typing made are stored too.
     */
    protected void open(class_437 s) {
        persist();
        class_310.method_1551().method_1507(s);
    }

    /**
     * Saves, then returns to the parent screen.
     */
    protected void close() {
        persist();
        class_310.method_1551().method_1507(parent);
    }

    /**
     * Sends this path through close() as well, so every exit saves.
     */
    @Override
    public void method_25419() {
        close();
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    // ---- rendering ----
    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float delta) {
        // Scroll can change between frames from the wheel or a drag, so positions are refreshed
        // before drawing.
        reposition();

        // soft dark backdrop
        g.method_25294(0, 0, this.field_22789, this.field_22790, Theme.BG_DIM);

        // Integer scroll, the same truncation that reposition() uses for widgets.
        int sc = (int) scroll;

        // 1) panels, widgets and labels, clipped to the body
        g.method_44379(0, contentTop, this.field_22789, contentBottom);
        // Panels go first so that widgets and labels draw over them.
        for (int i = 0; i < entries.size(); i++) {
            Entry e = entries.get(i);
            int[] r = entryRects.get(i);
            int by = r[1] - sc;
            // Skips rows that lie wholly above or below the body; a 22 px row at scrolled y 10
            // ends at 32, which is under contentTop 40, so it is skipped.
            if (by + r[3] < contentTop || by > contentBottom) continue;
            if (e.panel) {
                // Hover uses half-open bounds, so a pointer on the right or bottom edge is
                // outside.
                boolean hov = mouseX >= r[0] && mouseX < r[0] + r[2] && mouseY >= by && mouseY < by + r[3];
                Theme.panel(g, r[0], by, r[2], r[3], hov ? Theme.ROW_HOVER : Theme.ROW);
            }
        }
        for (class_339 w : content) {
            // Widget y is already scrolled, so the same visibility test uses it directly.
            if (w.method_46427() + w.method_25364() < contentTop || w.method_46427() > contentBottom) continue;
            w.method_25394(g, mouseX, mouseY, delta);
        }
        // Labels are drawn after the widgets, so label text and icons sit on top.
        for (int i = 0; i < entries.size(); i++) {
            Entry e = entries.get(i);
            int[] r = entryRects.get(i);
            int by = r[1] - sc;
            if (by + r[3] < contentTop || by > contentBottom) continue;
            e.renderLabel(this, g, r[0], by, r[2], mouseX, mouseY);
        }
        // Ends the body clip so that the bars and title can draw over the edges.
        g.method_44380();

        // 2) header/footer bars over the body edges
        g.method_25294(0, 0, this.field_22789, HEADER_H, Theme.BAR);
        // A one-pixel accent line on the last row of the header bar.
        g.method_25294(0, HEADER_H - 1, this.field_22789, HEADER_H, Theme.ACCENT);
        g.method_25294(0, this.field_22790 - FOOTER_H, this.field_22789, this.field_22790, Theme.BAR);
        // A one-pixel edge line on the first row of the footer bar.
        g.method_25294(0, this.field_22790 - FOOTER_H, this.field_22789, this.field_22790 - FOOTER_H + 1, Theme.BAR_EDGE);

        // header text
        g.method_51439(this.field_22793, class_2561.method_43470(this.field_22785.getString()).method_27692(class_124.field_1067)
                .method_54663(Theme.ACCENT), panelX, 9, -1, true);
        // The subtitle sits at y 23, under the title at y 9.
        if (!subtitle.isEmpty()) {
            g.method_51433(this.field_22793, subtitle, panelX, 23, Theme.SUBTEXT, false);
        }

        // 3) footer widgets always visible
        for (class_339 w : footer) w.method_25394(g, mouseX, mouseY, delta);

        // Drawn last so the thumb stays visible over the bars.
        drawScrollbar(g);
    }

    private void drawScrollbar(class_332 g) {
        int max = maxScroll();
        // No track or thumb is drawn when the content fits.
        if (max <= 0) return;
        int viewH = contentBottom - contentTop;
        // The track sits 6 px to the right of the panel; mouse hit-testing uses the same x.
        int sbx = panelX + panelW + 6;
        // The thumb is proportional to viewH/contentHeight and at least 20 px; viewH 168 and
        // contentHeight 300 give 28224/300 = 94. The long cast keeps the square from overflowing.
        int thumbH = Math.max(20, (int) ((long) viewH * viewH / contentHeight));
        // Maps scroll 0..max to the free track; at scroll = max the thumb's bottom meets
        // contentBottom.
        int thumbY = contentTop + (int) (scroll / max * (viewH - thumbH));
        g.method_25294(sbx, contentTop, sbx + SB_W, contentBottom, 0x40000000);
        // The thumb switches to the accent colour while being dragged.
        g.method_25294(sbx, thumbY, sbx + SB_W, thumbY + thumbH, draggingSb ? Theme.ACCENT : 0xFF6A7480);
    }

    // ---- focus routing ----
    @Override
    public boolean method_25402(class_11909 e, boolean doubleClick) {
        // Pointer coordinates of the click event.
        double mx = e.comp_4798(), my = e.comp_4799();
        int max = maxScroll();
        int sbx = panelX + panelW + 6;
        // The scrollbar hit zone is widened by 2 px on each side and is live only when scrolling
        // is possible.
        if (max > 0 && mx >= sbx - 2 && mx <= sbx + SB_W + 2 && my >= contentTop && my < contentBottom) {
            draggingSb = true;
            // Jumps straight to the clicked position, and later drags continue from there.
            setScrollFromMouse(my);
            return true;
        }
        // Any click inside the body is consumed, even one that hits no widget.
        if (my >= contentTop && my < contentBottom) {
            for (class_339 w : content) {
                // Hidden widgets are skipped so that off-screen controls cannot take clicks.
                if (w.method_46427() + w.method_25364() < contentTop || w.method_46427() > contentBottom) continue;
                // A click whose action rebuilt the screen leaves nothing focused.
                if (w.method_25402(e, doubleClick)) { focus(content.contains(w) ? w : null); return true; }
            }
            // A body click on empty space clears focus.
            focus(null);
            return true;
        }
        for (class_339 w : footer) {
            // Footer buttons never keep focus.
            if (w.method_25402(e, doubleClick)) { focus(null); return true; }
        }
        // Clicks on the header or outside everything clear focus and report unhandled.
        focus(null);
        return false;
    }

    /**
     * Release always ends a scrollbar drag, even when no widget is focused.
     */
    @Override
    public boolean method_25406(class_11909 e) {
        draggingSb = false;
        if (focused != null) return focused.method_25406(e);
        return false;
    }

    /**
     * A scrollbar drag takes precedence over the focused widget.
     */
    @Override
    public boolean method_25403(class_11909 e, double dragX, double dragY) {
        if (draggingSb) {
            setScrollFromMouse(e.comp_4799());
            return true;
        }
        if (focused != null) return focused.method_25403(e, dragX, dragY);
        return false;
    }

    /**
     * Each wheel unit moves 22 px; a positive vertical amount scrolls toward the top.
     */
    @Override
    public boolean method_25401(double mx, double my, double sx, double sy) {
        if (maxScroll() > 0) {
            scroll -= sy * 22;
            clampScroll();
        }
        // Reports handled even when nothing can scroll.
        return true;
    }

    /**
     * The focused widget gets the key first, so a key it consumes cannot also close the screen.
     */
    @Override
    public boolean method_25404(class_11908 e) {
        if (focused != null && focused.method_25404(e)) return true;
        if (e.comp_4795() == 256) { close(); return true; } // ESC
        return false;
    }

    /**
     * Character input reaches only the focused widget.
     */
    @Override
    public boolean method_25400(class_11905 e) {
        if (focused != null) return focused.method_25400(e);
        return false;
    }

    /**
     * Centres the thumb on the pointer; with viewH 168, thumbH 94 and max 132, a pointer at
     * contentTop+47 gives 0 and one at contentTop+121 gives 132.
     */
    private void setScrollFromMouse(double my) {
        int max = maxScroll();
        if (max <= 0) return;
        int viewH = contentBottom - contentTop;
        int thumbH = Math.max(20, (int) ((long) viewH * viewH / contentHeight));
        double t = (my - contentTop - thumbH / 2.0) / (viewH - thumbH);
        // Pointer positions beyond either end clamp to 0 or max.
        scroll = Math.max(0, Math.min(max, t * max));
    }

    /**
     * Reselecting the same widget is a no-op; otherwise the old widget is told false and the new
     * one true.
     */
    private void focus(class_364 w) {
        if (focused == w) return;
        if (focused != null) focused.method_25365(false);
        focused = w;
        if (w != null) w.method_25365(true);
    }

    // ---- helpers for entries ----
    /** prefix + the first number, from one past the count of ids, that none of ids is. */
    static String freeId(String prefix, List<String> ids) {
        int n = ids.size() + 1;
        while (ids.contains(prefix + n)) n++;
        return prefix + n;
    }

    /**
     * Null text becomes empty, and placeholders are resolved before parsing.
     */
    class_2561 parsed(String raw) { return TextParser.parse(Placeholders.resolve(raw == null ? "" : raw)); }

    /**
     * Any Throwable from the lookup or from building the stack yields class_1799.field_8037, so
     * rendering carries on.
     */
    class_1799 stackFor(String material) {
        try { return new class_1799(ShopRegistry.material(material)); }
        catch (Throwable t) { return class_1799.field_8037; }
    }

    class_327 font() { return this.field_22793; }

    /** Draws text scissor-clipped to {@code maxW}. */
    void drawClipped(class_332 g, class_2561 c, int x, int y, int maxW, int color) {
        // Widths under 4 px draw nothing.
        if (maxW < 4) return;
        // The clip covers one text line, from y-1 to y+10.
        g.method_44379(x, y - 1, x + maxW, y + 10);
        g.method_51439(this.field_22793, c, x, y, color, false);
        g.method_44380();
    }

    // =====================================================================
    // Entry model + helper DSL (calls happen inside collect())
    // =====================================================================

    @Environment(EnvType.CLIENT)
    abstract static class Entry {
        /**
         * Defaults are a 22 px row drawn on a panel; subclasses override them in instance
         * initialisers.
         */
        int height = 22;
        boolean panel = true;
        abstract void addWidgets(EditorScreen s, int x, int y, int w);
        void renderLabel(EditorScreen s, class_332 g, int x, int y, int w, int mx, int my) {}
    }

    /**
     * A 16 px row without a panel: bold accent text at y+5 and a rule at y+15.
     */
    protected void header(String text) {
        entries.add(new Entry() {
            { height = 16; panel = false; }
            void addWidgets(EditorScreen s, int x, int y, int w) { }
            void renderLabel(EditorScreen s, class_332 g, int x, int y, int w, int mx, int my) {
                g.method_51439(s.font(), class_2561.method_43470(text).method_27692(class_124.field_1067)
                        .method_54663(Theme.ACCENT), x + 2, y + 5, -1, false);
                Theme.hline(g, x + 2, y + 15, w - 4, Theme.ACCENT_SOFT);
            }
        });
    }

    /**
     * A 14 px row without a panel, in faint text.
     */
    protected void note(String text) {
        entries.add(new Entry() {
            { height = 14; panel = false; }
            void addWidgets(EditorScreen s, int x, int y, int w) { }
            void renderLabel(EditorScreen s, class_332 g, int x, int y, int w, int mx, int my) {
                g.method_51439(s.font(), class_2561.method_43470(text).method_54663(Theme.FAINT), x + 6, y + 3, -1, false);
            }
        });
    }

    /** Row with a label and an ON/OFF button on the right. */
    protected void toggle(String label, BooleanSupplier get, Consumer<Boolean> set) {
        // The ON/OFF button is 92 px wide, 10 px in from the right edge and centred vertically,
        // (22-20)/2 = 1.
        entries.add(new Entry() {
            void addWidgets(EditorScreen s, int x, int y, int w) {
                int bw = 92;
                int bx = x + w - 10 - bw;
                int by = y + (height - 20) / 2;
                s.addContent(class_4185.method_46430(toggleText(get.getAsBoolean()), b -> {
                    // Reads the current value instead of a captured one, so changes made elsewhere
                    // are respected.
                    boolean now = !get.getAsBoolean();
                    set.accept(now);
                    // Updates the button label in place with no rebuild.
                    b.method_25355(toggleText(now));
                    persist();
                }).method_46434(bx, by, bw, 20).method_46431());
            }
            void renderLabel(EditorScreen s, class_332 g, int x, int y, int w, int mx, int my) {
                g.method_51433(s.font(), label, x + 10, y + (height - 8) / 2, Theme.TEXT, false);
            }
        });
    }

    private static class_2561 toggleText(boolean on) {
        return class_2561.method_43470(on ? "ON" : "OFF").method_54663(on ? Theme.GREEN : Theme.RED);
    }

    /** Row with − [text field] + (integer, clamped). */
    protected void intField(String label, IntSupplier get, IntConsumer set, int min, int max, int step) {
        // Laid out right to left; with x 24 and w 272, plus sits at 266, the 54 px box at 210 and
        // minus at 188.
        entries.add(new Entry() {
            void addWidgets(EditorScreen s, int x, int y, int w) {
                int by = y + (height - 20) / 2;
                int plusX = x + w - 10 - 20;
                int boxX = plusX - 2 - 54;
                int minusX = boxX - 2 - 20;
                class_342 box = new class_342(s.font(), boxX, by, 54, 20, class_2561.method_43470(label));
                // The box accepts at most 20 characters.
                box.method_1880(20);
                box.method_1852(Integer.toString(get.getAsInt()));
                // Typed values are clamped before set; unparsable text is ignored. Typing does not
                // call persist(), and the box keeps the unclamped text.
                box.method_1863(v -> {
                    try { set.accept(Math.max(min, Math.min(max, Integer.parseInt(v.trim())))); }
                    catch (NumberFormatException ignored) { }
                });
                s.addContent(class_4185.method_46430(class_2561.method_43470("-"), b -> {
                    // Clamps after stepping; with value 5, step 2 and max 6 the result is 6.
                    int n = Math.max(min, Math.min(max, get.getAsInt() - step));
                    set.accept(n); box.method_1852(Integer.toString(n)); persist();
                }).method_46434(minusX, by, 20, 20).method_46431());
                // Registered in the order minus, box, plus, which is also the order clicks are
                // tested.
                s.addContent(box);
                s.addContent(class_4185.method_46430(class_2561.method_43470("+"), b -> {
                    int n = Math.max(min, Math.min(max, get.getAsInt() + step));
                    set.accept(n); box.method_1852(Integer.toString(n)); persist();
                }).method_46434(plusX, by, 20, 20).method_46431());
            }
            void renderLabel(EditorScreen s, class_332 g, int x, int y, int w, int mx, int my) {
                g.method_51433(s.font(), label, x + 10, y + (height - 8) / 2, Theme.TEXT, false);
            }
        });
    }

    /** Row with − [text field] + (double, clamped). */
    protected void doubleField(String label, DoubleSupplier get, DoubleConsumer set, double min, double max, double step) {
        // Same layout as intField but with a 60 px box that accepts 24 characters.
        entries.add(new Entry() {
            void addWidgets(EditorScreen s, int x, int y, int w) {
                int by = y + (height - 20) / 2;
                int plusX = x + w - 10 - 20;
                int boxX = plusX - 2 - 60;
                int minusX = boxX - 2 - 20;
                class_342 box = new class_342(s.font(), boxX, by, 60, 20, class_2561.method_43470(label));
                box.method_1880(24);
                // Shown with fmt, so 2.0 appears as "2".
                box.method_1852(fmt(get.getAsDouble()));
                box.method_1863(v -> {
                    // Typed values are clamped; unparsable text leaves the value as it was.
                    try { set.accept(clampD(Double.parseDouble(v.trim()), min, max)); }
                    catch (NumberFormatException ignored) { }
                });
                s.addContent(class_4185.method_46430(class_2561.method_43470("-"), b -> {
                    double n = clampD(get.getAsDouble() - step, min, max);
                    set.accept(n); box.method_1852(fmt(n)); persist();
                }).method_46434(minusX, by, 20, 20).method_46431());
                s.addContent(box);
                s.addContent(class_4185.method_46430(class_2561.method_43470("+"), b -> {
                    double n = clampD(get.getAsDouble() + step, min, max);
                    set.accept(n); box.method_1852(fmt(n)); persist();
                }).method_46434(plusX, by, 20, 20).method_46431());
            }
            void renderLabel(EditorScreen s, class_332 g, int x, int y, int w, int mx, int my) {
                g.method_51433(s.font(), label, x + 10, y + (height - 8) / 2, Theme.TEXT, false);
            }
        });
    }

    /**
     * Clamps to [min, max], with the lower bound applied last.
     */
    private static double clampD(double v, double min, double max) {
        return Math.max(min, Math.min(max, v));
    }

    /** Whole numbers without decimals, everything else rounded to three places. */
    private static String fmt(double v) {
        // 2.0 gives "2" and 1.0005 gives 1.001; infinities fail the check and go through the
        // rounding branch.
        return (v == Math.floor(v) && !Double.isInfinite(v))
                ? Long.toString((long) v) : String.valueOf(Math.round(v * 1000.0) / 1000.0);
    }

    /** Labelled text field. */
    protected void text(String label, Supplier<String> get, Consumer<String> set) {
        textField(label, get, set, false);
    }

    /** Like {@link #text} but with a parsed preview next to the label. */
    protected void colorText(String label, Supplier<String> get, Consumer<String> set) {
        textField(label, get, set, true);
    }

    /**
     * The row is 36 px: label at y+4 and a 16 px box from y+16 to y+32.
     */
    private void textField(String label, Supplier<String> get, Consumer<String> set, boolean preview) {
        entries.add(new Entry() {
            { height = 36; }
            void addWidgets(EditorScreen s, int x, int y, int w) {
                class_342 box = new class_342(s.font(), x + 10, y + 16,
                        w - 20, 16, class_2561.method_43470(label));
                // Allows up to 512 characters.
                box.method_1880(512);
                String v = get.get();
                box.method_1852(v == null ? "" : v);
                // Every edit passes the raw text to set, with no persist().
                box.method_1863(set::accept);
                s.addContent(box);
            }
            void renderLabel(EditorScreen s, class_332 g, int x, int y, int w, int mx, int my) {
                g.method_51433(s.font(), label, x + 10, y + 4, Theme.TEXT, false);
                if (preview) {
                    // The preview starts 10 px after the label and is clipped 10 px before the
                    // right edge; it is re-parsed every frame from get.
                    int px = x + 10 + s.font().method_1727(label) + 10;
                    s.drawClipped(g, s.parsed(get.get()), px, y + 4, x + w - 10 - px, -1);
                }
            }
        });
    }

    /** Material field plus a small icon preview of the resolved material. */
    protected void material(String label, Supplier<String> get, Consumer<String> set) {
        // Like textField but the box is 22 px narrower, leaving room for the 16 px icon at x+w-26.
        entries.add(new Entry() {
            { height = 36; }
            void addWidgets(EditorScreen s, int x, int y, int w) {
                class_342 box = new class_342(s.font(), x + 10, y + 16,
                        w - 20 - 22, 16, class_2561.method_43470(label));
                // Allows up to 128 characters.
                box.method_1880(128);
                String v = get.get();
                box.method_1852(v == null ? "" : v);
                box.method_1863(set::accept);
                s.addContent(box);
            }
            void renderLabel(EditorScreen s, class_332 g, int x, int y, int w, int mx, int my) {
                g.method_51433(s.font(), label, x + 10, y + 4, Theme.TEXT, false);
                // The stack is resolved every frame, so the icon follows the text as it is typed.
                class_1799 st = s.stackFor(get.get());
                int ix = x + w - 10 - 16;
                int iy = y + 14;
                g.method_51427(st, ix, iy);
                // The tooltip shows only while hovering the 16 px icon and only when
                // st.method_7960() is false.
                if (mx >= ix && mx < ix + 16 && my >= iy && my < iy + 16 && !st.method_7960()) {
                    g.method_51446(s.font(), st, mx, my);
                }
            }
        });
    }

    /** Cycles through a fixed set of values. */
    protected void cycle(String label, String[] options, Supplier<String> get, Consumer<String> set) {
        entries.add(new Entry() {
            void addWidgets(EditorScreen s, int x, int y, int w) {
                // A 150 px button, right-aligned and centred vertically.
                int bw = 150;
                int bx = x + w - 10 - bw;
                int by = y + (height - 20) / 2;
                s.addContent(class_4185.method_46430(
                        class_2561.method_43470(cur()).method_54663(Theme.YELLOW),
                        b -> {
                            int idx = indexOf(cur());
                            // Wraps around; an unmatched value gives -1, so options[0] is chosen
                            // next. With {A,B,C} and current "c", the index is 2 and the next
                            // value is A.
                            String next = options[(idx + 1 + options.length) % options.length];
                            set.accept(next);
                            b.method_25355(class_2561.method_43470(next).method_54663(Theme.YELLOW));
                            persist();
                        }).method_46434(bx, by, bw, 20).method_46431());
            }
            // A null value shows options[0], so options must not be empty.
            String cur() { String v = get.get(); return v == null ? options[0] : v; }
            int indexOf(String v) {
                // Matching ignores case.
                for (int i = 0; i < options.length; i++) if (options[i].equalsIgnoreCase(v)) return i;
                return -1;
            }
            void renderLabel(EditorScreen s, class_332 g, int x, int y, int w, int mx, int my) {
                g.method_51433(s.font(), label, x + 10, y + (height - 8) / 2, Theme.TEXT, false);
            }
        });
    }

    /** A row with a single button. */
    protected void action(String label, String buttonText, Runnable onClick) {
        entries.add(new Entry() {
            void addWidgets(EditorScreen s, int x, int y, int w) {
                // At least 100 px wide, otherwise the text width plus 24.
                int bw = Math.max(100, s.font().method_1727(buttonText) + 24);
                int bx = x + w - 10 - bw;
                int by = y + (height - 20) / 2;
                s.addContent(class_4185.method_46430(class_2561.method_43470(buttonText), b -> onClick.run())
                        .method_46434(bx, by, bw, 20).method_46431());
            }
            void renderLabel(EditorScreen s, class_332 g, int x, int y, int w, int mx, int my) {
                // An empty label leaves the row showing only the button.
                if (!label.isEmpty()) {
                    g.method_51433(s.font(), label, x + 10, y + (height - 8) / 2, Theme.TEXT, false);
                }
            }
        });
    }

    /** Opens the string-list editor over the supplied list. */
    protected void stringList(String label, Supplier<List<String>> get) {
        // The count is read at build time; the list given to the editor is fetched at click time.
        action(label, "Edit (" + safeSize(get) + ")",
                () -> open(new StringListEditScreen(this, label, get.get())));
    }

    /** Opens the string-map editor over the supplied map. */
    protected void stringMap(String label, String keyHint, String valHint, Supplier<Map<String, String>> get) {
        // Same as stringList, for a map; its size is counted at build time.
        action(label, "Edit (" + (get.get() == null ? 0 : get.get().size()) + ")",
                () -> open(new StringMapEditScreen(this, label, keyHint, valHint, get.get())));
    }

    /**
     * A null list counts as 0.
     */
    private static int safeSize(Supplier<List<String>> get) {
        List<String> l = get.get();
        return l == null ? 0 : l.size();
    }

    /** Generic row with optional item icon (material == null -> no icon), formatted label and actions. */
    protected void objectRow(String material, String label, Runnable onEdit, Runnable onDelete) {
        // A 24 px row; buttons are placed right to left from 8 px in: the optional 20 px delete, a
        // 4 px gap, then a 56 px Edit button.
        entries.add(new Entry() {
            { height = 24; }
            void addWidgets(EditorScreen s, int x, int y, int w) {
                int by = y + 2;
                int rx = x + w - 8;
                // With x 24 and w 272, delete sits at 260 and Edit at 200; without delete, Edit
                // sits at 224.
                if (onDelete != null) {
                    rx -= 20;
                    s.addContent(class_4185.method_46430(class_2561.method_43470("\u2715").method_54663(Theme.RED),
                                    b -> onDelete.run())
                            .method_46434(rx, by, 20, 20).method_46431());
                    rx -= 4;
                }
                rx -= 56;
                s.addContent(class_4185.method_46430(class_2561.method_43470("Edit"), b -> onEdit.run())
                        .method_46434(rx, by, 56, 20).method_46431());
            }
            void renderLabel(EditorScreen s, class_332 g, int x, int y, int w, int mx, int my) {
                int tx = x + 8;
                // The icon sits at (x+6, y+4) and pushes the text to x+28.
                if (material != null) {
                    class_1799 st = s.stackFor(material);
                    g.method_51427(st, x + 6, y + 4);
                    if (mx >= x + 6 && mx < x + 22 && my >= y + 4 && my < y + 20 && !st.method_7960()) {
                        g.method_51446(s.font(), st, mx, my);
                    }
                    tx = x + 28;
                }
                // The label is clipped 90 px short of the right edge, which clears Edit, delete
                // and their gaps (88 px).
                s.drawClipped(g, s.parsed(label), tx, y + 8, x + w - 90 - tx, -1);
            }
        });
    }

    /**
     * Lets subclasses add their own Entry types from collect().
     */
    protected void addEntry(Entry e) { entries.add(e); }
}
