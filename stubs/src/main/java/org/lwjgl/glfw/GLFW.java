// Stand-in for GLFW's cursor calls: the stand-in window's cursor position is kept here.
package org.lwjgl.glfw;

public final class GLFW {
    private static double cursorX, cursorY;

    private GLFW() {}

    public static void glfwGetCursorPos(long window, double[] x, double[] y) {
        if (x != null) x[0] = cursorX;
        if (y != null) y[0] = cursorY;
    }

    public static void glfwSetCursorPos(long window, double x, double y) {
        cursorX = x;
        cursorY = y;
    }
}
