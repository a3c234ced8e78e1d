// Stand-in for the game's Screen (class_437): a titled screen with child widgets. Input goes to
// the child under the cursor or to the focused child; Escape closes it.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;

public abstract class class_437 implements class_4069, class_4068 {
    protected final class_2561 field_22785;
    protected class_310 field_22787;
    public int field_22789, field_22790;
    protected class_327 field_22793;
    private final List<class_364> children = new ArrayList<>();
    private final List<class_4068> drawables = new ArrayList<>();
    private class_364 focused;

    protected class_437(class_2561 title) { this.field_22785 = title; }

    public class_2561 method_25440() { return field_22785; }

    /** Lays the screen out at a size: its widgets are made anew, then the after-init hooks run. */
    public void method_25423(int width, int height) {
        field_22787 = class_310.method_1551();
        field_22793 = field_22787.field_1772;
        field_22789 = width;
        field_22790 = height;
        children.clear();
        drawables.clear();
        focused = null;
        method_25426();
        // Only the after-init hook runs here; Fabric also fires its before-init hook ahead of the
        // screen's own setup.
        ScreenEvents.AFTER_INIT.invoker().afterInit(field_22787, this, width, height);
    }

    protected void method_25426() {}

    public void method_25393() {}

    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        for (class_4068 d : drawables) d.method_25394(context, mouseX, mouseY, delta);
    }

    public void method_25419() { field_22787.method_1507(null); }

    public boolean method_25421() { return true; }

    @Override public List<? extends class_364> method_25396() { return children; }

    protected <T extends class_364 & class_4068> T method_37063(T widget) {
        drawables.add(widget);
        children.add(widget);
        return widget;
    }

    protected void method_48265(class_364 element) { method_25395(element); }

    public void method_25395(class_364 element) {
        if (focused != null) focused.method_25365(false);
        focused = element;
        if (element != null) element.method_25365(true);
    }

    @Override public boolean method_25402(class_11909 click, boolean doubled) {
        for (class_364 child : children) {
            if (child.method_25402(click, doubled)) { method_25395(child); return true; }
        }
        return false;
    }

    @Override public boolean method_25406(class_11909 click) { return focused != null && focused.method_25406(click); }

    @Override public boolean method_25403(class_11909 click, double dx, double dy) {
        return focused != null && focused.method_25403(click, dx, dy);
    }

    @Override public boolean method_25401(double x, double y, double sx, double sy) {
        for (class_364 child : children) if (child.method_25405(x, y) && child.method_25401(x, y, sx, sy)) return true;
        return false;
    }

    @Override public boolean method_25404(class_11908 key) {
        // Escape always closes here; the game first asks the screen whether Escape may close it,
        // and moves focus with Tab and the arrow keys.
        if (key.comp_4795() == 256) { method_25419(); return true; }
        return focused != null && focused.method_25404(key);
    }

    @Override public boolean method_25400(class_11905 chr) { return focused != null && focused.method_25400(chr); }
}
