/*
 * Asks for one line of text under a prompt and hands the trimmed result to a callback. The box
 * starts with the initial text and gets focus. Done passes the text to onConfirm and does not
 * close the screen, so the callback must open the next screen. Cancel and Escape both go through
 * method_25419, which runs onCancel if there is one and otherwise opens no screen.
 */
package net.garmelin.home;

import java.util.function.Consumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/**
 * The in-GUI text entry for the Homes menu: a text box, pre-filled with
 * {@code initial}, with Done / Cancel. Done hands the trimmed text to
 * {@code onConfirm}; Cancel/Escape runs {@code onCancel}, or closes the
 * screen when there is none.
 */
@Environment(EnvType.CLIENT)
public class TextInputScreen extends class_437 {

    private final String prompt;
    private final String initial;
    private final Consumer<String> onConfirm;
    private final Runnable onCancel;
    private class_342 box;

    public TextInputScreen(String prompt, String initial, Consumer<String> onConfirm, Runnable onCancel) {
        super(class_2561.method_43470(prompt));
        this.prompt = prompt;
        // A null initial becomes "" so it can be passed to method_1852 without a check.
        this.initial = initial == null ? "" : initial;
        this.onConfirm = onConfirm;
        this.onCancel = onCancel;
    }

    @Override
    protected void method_25426() {
        int cx = this.field_22789 / 2;
        int cy = this.field_22790 / 2;
        box = new class_342(this.field_22793, cx - 100, cy - 12, 200, 20, class_2561.method_43470(prompt));
        box.method_1880(64);
        box.method_1852(initial);
        method_37063(box);
        method_48265(box);

        method_37063(class_4185.method_46430(class_2561.method_43470("Done"), b -> confirm())
                .method_46434(cx - 100, cy + 16, 96, 20).method_46431());
        // Both buttons are 96 wide with an 8-pixel gap between them, so together they line up with
        // the 200-wide box from cx - 100 to cx + 100.
        method_37063(class_4185.method_46430(class_2561.method_43470("Cancel"), b -> method_25419())
                .method_46434(cx + 4, cy + 16, 96, 20).method_46431());
    }

    private void confirm() {
        // If confirm runs before init has built the box, the callback gets "" instead of failing.
        String v = box == null ? "" : box.method_1882().trim();
        if (onConfirm != null) onConfirm.accept(v);
    }

    @Override
    public void method_25394(class_332 gfx, int mouseX, int mouseY, float delta) {
        super.method_25394(gfx, mouseX, mouseY, delta);
        // The prompt is centred 32 pixels above the middle, above the box, which starts at cy -
        // 12.
        gfx.method_27534(this.field_22793, class_2561.method_43470(prompt).method_27692(class_124.field_1068),
                this.field_22789 / 2, this.field_22790 / 2 - 32, -1);
    }

    @Override
    public void method_25419() {
        if (onCancel != null) onCancel.run();
        else if (this.field_22787 != null) this.field_22787.method_1507(null);
    }
}
