// Stand-in for the game's PressableWidget (class_4264): a widget that is pressed by a click.
package net.minecraft;

public abstract class class_4264 extends class_339 {
    protected class_4264(int x, int y, int width, int height, class_2561 message) {
        super(x, y, width, height, message);
    }

    public abstract void method_25306(class_11909 input);

    @Override protected void onClick(class_11909 click) { method_25306(click); }

    /** Enter or Space presses the button that takes the key. */
    @Override public boolean method_25404(class_11908 key) {
        if (!method_37303() || key.comp_4795() != 257 && key.comp_4795() != 32) return false;
        method_25306(null);
        return true;
    }
}
