// Stand-in for the game's Mouse (class_312): the cursor, whether it is grabbed, and clicks on the
// current screen (the click hooks of the screen events run first).
package net.minecraft;

import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents;
import org.lwjgl.glfw.GLFW;

public class class_312 {
    private final class_310 client;
    private boolean grabbed;
    public double field_1795, field_1794;

    class_312(class_310 client) { this.client = client; }

    public boolean method_1613() { return grabbed; }
    public void method_1612() { grabbed = true; }
    public void method_1610() { grabbed = false; }

    /** Clicks the current screen at gui coordinates. */
    public boolean click(double x, double y, int button) {
        class_437 screen = client.field_1755;
        if (screen == null) return false;
        double scale = client.method_22683().getScaleFactor();
        field_1795 = x * scale;
        field_1794 = y * scale;
        GLFW.glfwSetCursorPos(client.method_22683().method_4490(), field_1795, field_1794);
        class_11909 click = new class_11909(x, y, button);
        if (!ScreenMouseEvents.allowMouseClick(screen).invoker().allowMouseClick(screen, click)) return false;
        boolean taken = screen.method_25402(click, false);
        screen.method_25406(click);
        return taken;
    }
}
