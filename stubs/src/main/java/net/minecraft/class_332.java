// Stand-in for the game's DrawContext (class_332): draws nothing and keeps a list of what was drawn.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_332 {
    /** One drawing call: kind is fill, text, item, overlay or tooltip; what is the text, stack or colour. */
    public record Op(String kind, int x, int y, Object what) {}

    public final List<Op> drawn = new ArrayList<>();
    private final int width, height;

    public class_332(int width, int height) { this.width = width; this.height = height; }

    public int method_51421() { return width; }
    public int method_51443() { return height; }

    public void method_25294(int x1, int y1, int x2, int y2, int color) { drawn.add(new Op("fill", x1, y1, color)); }
    public void method_44379(int x1, int y1, int x2, int y2) {}
    public void method_44380() {}

    public void method_51439(class_327 r, class_2561 text, int x, int y, int color, boolean shadow) { drawn.add(new Op("text", x, y, text)); }
    public void method_51433(class_327 r, String text, int x, int y, int color, boolean shadow) { drawn.add(new Op("text", x, y, text)); }
    public void method_27535(class_327 r, class_2561 text, int x, int y, int color) { drawn.add(new Op("text", x, y, text)); }
    public void method_27534(class_327 r, class_2561 text, int cx, int y, int color) {
        drawn.add(new Op("text", cx - r.method_27525(text) / 2, y, text));
    }

    public void method_51427(class_1799 stack, int x, int y) { drawn.add(new Op("item", x, y, stack)); }
    public void method_51431(class_327 r, class_1799 stack, int x, int y) { drawn.add(new Op("overlay", x, y, stack)); }
    public void method_51446(class_327 r, class_1799 stack, int x, int y) { drawn.add(new Op("tooltip", x, y, stack)); }

    /** The plain text of every text drawn, in order. */
    public List<String> texts() {
        List<String> out = new ArrayList<>();
        for (Op op : drawn) if (op.kind.equals("text")) out.add(op.what instanceof class_2561 t ? t.getString() : String.valueOf(op.what));
        return out;
    }
}
