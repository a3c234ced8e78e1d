// Stand-in for the game's ClickableWidget (class_339): a widget with a box and a message.
package net.minecraft;

public abstract class class_339 implements class_4068, class_364 {
    private int x, y;
    protected int width, height;
    private class_2561 message;
    public boolean field_22763 = true;
    public boolean field_22764 = true;
    protected boolean focused;

    protected class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x; this.y = y; this.width = width; this.height = height; this.message = message;
    }

    public class_2561 method_25369() { return message; }
    public void method_25355(class_2561 message) { this.message = message; }
    public int method_46426() { return x; }
    public int method_46427() { return y; }
    public void method_46419(int y) { this.y = y; }
    public int method_25368() { return width; }
    public int method_25364() { return height; }
    public boolean method_37303() { return field_22764 && field_22763; }

    @Override public boolean method_25405(double mx, double my) {
        return field_22764 && mx >= x && my >= y && mx < x + width && my < y + height;
    }

    /**
     * Any mouse button counts and no sound plays here; the game's widget takes only the left
     * button and plays the click sound.
     */
    @Override public boolean method_25402(class_11909 click, boolean doubled) {
        if (!method_37303() || !method_25405(click.comp_4798(), click.comp_4799())) return false;
        onClick(click);
        return true;
    }

    protected void onClick(class_11909 click) {}

    @Override public void method_25365(boolean focused) { this.focused = focused; }

    @Override public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        if (field_22764) context.method_51439(class_310.method_1551().field_1772, method_25369(), x, y, -1, true);
    }
}
