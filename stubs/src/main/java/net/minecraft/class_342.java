// Stand-in for the game's TextFieldWidget (class_342): a one-line text box that takes typing
// while focused.
package net.minecraft;

import java.util.function.Consumer;

public class class_342 extends class_339 {
    private String text = "";
    private int maxLength = 32;
    private Consumer<String> listener;

    public class_342(class_327 renderer, int x, int y, int width, int height, class_2561 message) {
        super(x, y, width, height, message);
    }

    public void method_1880(int maxLength) {
        this.maxLength = maxLength;
        if (text.length() > maxLength) method_1852(text);
    }

    public void method_1852(String text) {
        this.text = text.length() > maxLength ? text.substring(0, maxLength) : text;
        if (listener != null) listener.accept(this.text);
    }

    public String method_1882() { return text; }

    public void method_1863(Consumer<String> listener) { this.listener = listener; }

    /**
     * Characters are only appended at the end here; the game's field inserts them at its cursor.
     */
    @Override public boolean method_25400(class_11905 chr) {
        if (!focused || !method_37303()) return false;
        if (text.length() < maxLength) method_1852(text + Character.toString(chr.codepoint()));
        return true;
    }

    /**
     * Only Backspace edits here; the game's field also handles Delete, arrow, selection and
     * clipboard keys.
     */
    @Override public boolean method_25404(class_11908 key) {
        if (!focused || !method_37303()) return false;
        if (key.comp_4795() == 259 && !text.isEmpty()) method_1852(text.substring(0, text.length() - 1));
        return key.comp_4795() != 256;
    }

    @Override public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        if (!field_22764) return;
        // The box, then its text at its top-left corner.
        context.method_25294(method_46426(), method_46427(), method_46426() + width, method_46427() + height, 0xFF000000);
        context.method_51433(class_310.method_1551().field_1772, text, method_46426(), method_46427(), -1, true);
    }
}
