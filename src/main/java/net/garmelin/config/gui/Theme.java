package net.garmelin.config.gui;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_332;

/**
 * The config GUI's colour palette, drawn as flat fills.
 *
 * <p>Colours are packed as {@code 0xAARRGGBB}. {@link #swatch} forces full
 * alpha so preview colours always read true.
 */
@Environment(EnvType.CLIENT)
public final class Theme {

    /** Primary action / accent. */
    public static final int ACCENT       = 0xFF00ADFC;
    /**
     * These share ACCENT's RGB. ACCENT_SOFT uses alpha 0x33, roughly 20 percent opacity.
     */
    public static final int ACCENT_DK    = 0xFF0076B8;
    public static final int ACCENT_SOFT  = 0x3300ADFC;

    /** Full-screen dim behind a popup. */
    public static final int BG_DIM       = 0xC8060809;

    /** The title/tab bar. */
    public static final int BAR          = 0xF00B0E13;
    public static final int BAR_EDGE     = 0xFF1C2530;

    /** A button row / pane tint. */
    public static final int ROW          = 0x33141B24;
    public static final int ROW_HOVER    = 0x4A1E2A38;
    public static final int ROW_EDGE     = 0x22FFFFFF;

    // Text greys.
    public static final int TEXT         = 0xFFE6EBF0;
    public static final int SUBTEXT      = 0xFF8A93A0;
    public static final int FAINT        = 0xFF5A636E;

    // Status.
    public static final int GREEN        = 0xFF54E08A;
    public static final int RED          = 0xFFE05A5A;
    public static final int YELLOW       = 0xFFE9C84A;

    private Theme() {}

    /** A flat panel: fill plus a 1px top highlight. */
    public static void panel(class_332 g, int x, int y, int w, int h, int fill) {
        g.method_25294(x, y, x + w, y + h, fill);
        // The highlight is drawn after the fill so it sits on top. ROW_EDGE is translucent white,
        // so the fill shows through it.
        g.method_25294(x, y, x + w, y + 1, ROW_EDGE);
    }

    /** A 1px outline rectangle drawn as four strips. */
    public static void outline(class_332 g, int x, int y, int w, int h, int col) {
        g.method_25294(x, y, x + w, y + 1, col);
        // The strips sit at y + h - 1 and x + w - 1, so the outline stays inside the w × h box. If
        // w or h is below 2, the strips overlap.
        g.method_25294(x, y + h - 1, x + w, y + h, col);
        g.method_25294(x, y, x + 1, y + h, col);
        g.method_25294(x + w - 1, y, x + w, y + h, col);
    }

    /** A 1px horizontal rule. */
    public static void hline(class_332 g, int x, int y, int w, int col) {
        g.method_25294(x, y, x + w, y + 1, col);
    }

    /**
     * A small colour swatch showing the true RGB inside a black border.
     * Forces full alpha so the swatch is never drawn translucent.
     */
    public static void swatch(class_332 g, int x, int y, int size, int rgb) {
        // The border reaches 1 px beyond each side, so a size of 10 draws a 12 × 12 black square
        // behind a 10 × 10 colour.
        g.method_25294(x - 1, y - 1, x + size + 1, y + size + 1, 0xFF000000);
        // Any alpha in rgb is dropped. For example, 0x3300ADFC is drawn as 0xFF00ADFC.
        g.method_25294(x, y, x + size, y + size, 0xFF000000 | (rgb & 0xFFFFFF));
    }
}
