// Stand-in for the game's Window (class_1041): a 1920x1080 framebuffer and its GUI scale.
package net.minecraft;

public class class_1041 {
    private final int fbWidth = 1920, fbHeight = 1080;
    private int scale = 1;

    public long method_4490() { return 1L; }
    public int method_4486() { return (int) Math.ceil(fbWidth / (double) scale); }
    public int method_4502() { return (int) Math.ceil(fbHeight / (double) scale); }
    public int getScaleFactor() { return scale; }

    /** The largest scale up to the wanted one (0 is as large as fits) that keeps 320x240. */
    public void applyGuiScale(int wanted) {
        int i = 1;
        while (i != wanted && i < fbWidth && i < fbHeight && fbWidth / (i + 1) >= 320 && fbHeight / (i + 1) >= 240) i++;
        scale = i;
    }
}
