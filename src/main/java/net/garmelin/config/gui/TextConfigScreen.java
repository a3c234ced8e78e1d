/*
 * Shows the current config as JSON in a multi-line text box so the whole config can be edited as
 * text, then parses and applies it. init builds the box and three bottom buttons, and save() reads
 * the box back through Config.parse and Config.applyConfig. The status and statusColor fields
 * carry the result of Reload or a failed save into render, which shows them under the title.
 * Leaving by Cancel, Escape or a successful save returns to the parent screen given to the
 * constructor.
 */
package net.garmelin.config.gui;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_7529;
import net.garmelin.Config;
import net.garmelin.GarmeLin;
import net.garmelin.screen.SettingsScreen;

/** The plain-text config editor. */
@Environment(EnvType.CLIENT)
public class TextConfigScreen extends class_437 implements SettingsScreen {

    private final class_437 parent;
    private class_7529 box;
    /**
     * An empty status makes render show the default hint in Theme.SUBTEXT, so this starting colour
     * is only used once a status has been set.
     */
    private String status = "";
    private int statusColor = 0xFFB0B8C0;

    public TextConfigScreen(class_437 parent) {
        super(class_2561.method_43470("Edit Config (text)"));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        // The box spans from y 38 down to 34 below field_22790, with 20 pixels of padding on each
        // side; this leaves rows for the title and status above it and the buttons below.
        final int pad = 20, top = 38, bottom = this.field_22790 - 34;
        box = class_7529.method_71507()
                .method_71508(pad).method_71512(top)
                .method_71513(true).method_71515(true).method_71511(false)
                .method_71509(this.field_22793, this.field_22789 - pad * 2, bottom - top, class_2561.method_43470("config"));
        box.method_44402(2_000_000);
        // The box starts from the live config, so a Reload or a reopened screen drops any unsaved
        // edits.
        box.method_44400(GarmeLin.CONFIG.toJsonString());
        method_37063(box);

        // Buttons across the bottom, centred.
        final int by = this.field_22790 - 28, bw = 110, gap = 8;
        int totalW = bw * 3 + gap * 2;
        // Centres the three 110-wide buttons and their two 8-pixel gaps, 346 pixels in all; with a
        // field_22789 of 400, x is (400 - 346) / 2 = 27.
        int x = (this.field_22789 - totalW) / 2;

        method_37063(class_4185.method_46430(class_2561.method_43470("Save & apply"), b -> save())
                .method_46434(x, by, bw, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("Reload"), b -> {
            box.method_44400(GarmeLin.CONFIG.toJsonString());
            setStatus("Reloaded from the current config.", 0xFFB0B8C0);
        }).method_46434(x + bw + gap, by, bw, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("Cancel"), b -> method_25419())
                .method_46434(x + (bw + gap) * 2, by, bw, 20).method_46431());
    }

    private void save() {
        try {
            Config c = Config.parse(box.method_44405());
            // A null result from parse is treated as empty text, so nothing is applied and the
            // screen stays open.
            if (c == null) {
                setStatus("The config is empty — nothing to save.", Theme.RED);
                return;
            }
            Config.applyConfig(c);
            // The screen only returns to the parent after applyConfig returns without throwing, so
            // a failed apply keeps the edited text in the box.
            if (this.field_22787 != null) this.field_22787.method_1507(parent);
        } catch (Exception e) {
            setStatus("Couldn't save — there's a typo in the text. " + shortMessage(e), Theme.RED);
        }
    }

    private static String shortMessage(Exception e) {
        String m = e.getMessage();
        if (m == null) return "";
        int nl = m.indexOf('\n');
        // The message is cut at its first line break only when the break is past index 0; a
        // message that starts with a newline is kept whole. A message longer than 70 characters
        // keeps its first 70 characters plus "…".
        if (nl > 0) m = m.substring(0, nl);
        return m.length() > 70 ? m.substring(0, 70) + "…" : m;
    }

    private void setStatus(String s, int color) { this.status = s; this.statusColor = color; }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float partialTick) {
        super.method_25394(g, mouseX, mouseY, partialTick);

        g.method_51439(this.field_22793, class_2561.method_43470("Edit Config").method_27692(class_124.field_1067),
                20, 12, -1, false);
        String hint = status.isEmpty() ? "Edit the text, then Save & apply." : status;
        g.method_51433(this.field_22793, hint, 20, 24, status.isEmpty() ? Theme.SUBTEXT : statusColor, false);
    }

    @Override
    public void method_25419() {
        if (this.field_22787 != null) this.field_22787.method_1507(parent);
    }

    @Override
    public boolean method_25421() { return false; }
}
