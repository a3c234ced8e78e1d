// Stand-in for the game's EditBoxWidget (class_7529): a multi-line text box that takes typing
// while focused.
package net.minecraft;

public class class_7529 extends class_339 {
    private String text = "";
    private int maxLength = Integer.MAX_VALUE;

    class_7529(int x, int y, int width, int height, class_2561 message) { super(x, y, width, height, message); }

    public static Builder method_71507() { return new Builder(); }

    public void method_44402(int maxLength) { this.maxLength = maxLength; }
    public void method_44400(String text) { this.text = text.length() > maxLength ? text.substring(0, maxLength) : text; }
    public String method_44405() { return text; }

    @Override public boolean method_25400(class_11905 chr) {
        if (!focused) return false;
        // Typing always appends at the end; the game's box inserts at its cursor and replaces a
        // selection.
        method_44400(text + Character.toString(chr.codepoint()));
        return true;
    }

    @Override public boolean method_25404(class_11908 key) {
        if (!focused) return false;
        if (key.comp_4795() == 257) method_44400(text + "\n");
        else if (key.comp_4795() == 259 && !text.isEmpty()) method_44400(text.substring(0, text.length() - 1));
        return key.comp_4795() != 256;
    }

    @Override public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        if (!field_22764) return;
        // The box, then its text at its top-left corner.
        context.method_25294(method_46426(), method_46427(), method_46426() + width, method_46427() + height, 0xFF000000);
        context.method_51433(class_310.method_1551().field_1772, text, method_46426(), method_46427(), -1, false);
    }

    public static class Builder {
        private int x, y;

        public Builder method_71508(int x) { this.x = x; return this; }
        public Builder method_71512(int y) { this.y = y; return this; }
        /**
         * These flags are ignored here, so every box draws the same black fill.
         */
        public Builder method_71513(boolean showBackground) { return this; }
        public Builder method_71515(boolean showDecorations) { return this; }
        public Builder method_71511(boolean textShadow) { return this; }

        public class_7529 method_71509(class_327 renderer, int width, int height, class_2561 message) {
            return new class_7529(x, y, width, height, message);
        }
    }
}
