// Stand-in for the game's main loop: each line of standard input is what a player does, followed
// by one client tick and one frame, then a print of what the player sees.
package net.minecraft.client.main;

import com.terraformersmc.modmenu.api.ModMenuApi;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_11905;
import net.minecraft.class_11908;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2596;
import net.minecraft.class_2797;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_465;
import net.minecraft.class_7472;

public final class Main {
    private Main() {}

    /**
     * The arguments are never read, unlike the game's entry point, which parses launch options and
     * opens a window; here the loop ends when standard input ends.
     */
    public static void main(String[] args) throws Exception {
        class_310 mc = class_310.method_1551();
        System.out.println("Joined " + mc.method_1558().field_3761 + ". Type /command, click N [right], press LABEL, type TEXT, backspace N, esc, modmenu, or chat.");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        int chatSeen = chat(mc).size(), sentSeen = 0;
        for (String line; (line = in.readLine()) != null; ) {
            line = line.strip();
            if (line.isEmpty()) continue;
            act(mc, line);
            mc.tick();
            show(mc.field_1755, mc.render());
            List<class_2596<?>> sent = mc.method_1562() == null ? List.of() : mc.method_1562().getConnection().sent;
            for (; sentSeen < sent.size(); sentSeen++) System.out.println("[server] " + describe(sent.get(sentSeen)));
            List<class_2561> lines = chat(mc);
            for (; chatSeen < lines.size(); chatSeen++) System.out.println("[chat] " + styled(lines.get(chatSeen)));
        }
    }

    private static List<class_2561> chat(class_310 mc) { return mc.field_1705.method_1743().messages; }

    private static void act(class_310 mc, String line) {
        class_437 screen = mc.field_1755;
        String[] w = line.split(" ", 2);
        if (line.startsWith("/")) {
            mc.method_1562().method_45730(line.substring(1));
        } else if (w[0].equals("click") && w.length == 2 && screen instanceof class_465<?> hs) {
            String[] a = w[1].split(" ");
            int n = Integer.parseInt(a[0]);
            List<class_1735> slots = hs.method_17577().field_7761;
            if (n < 0 || n >= slots.size()) { System.out.println("No slot " + n); return; }
            class_1735 s = slots.get(n);
            mc.field_1729.click(hs.field_2776 + s.x + 8, hs.field_2800 + s.y + 8, a.length > 1 && a[1].equals("right") ? 1 : 0);
        } else if (w[0].equals("press") && w.length == 2 && screen != null) {
            // A button draws its label (a text) at its top-left corner, and a text box its text over
            // its box: the click lands just inside it. A row's label (a plain string) presses the
            // first button right of it on its row.
            // A label not in view is scrolled to, one notch past its first showing, so a row that
            // only peeks in at the bottom edge is clicked in full view.
            class_332.Op label = drawn(mc, w[1].strip());
            for (int i = 0; label == null && i < 40; i++) {
                screen.method_25401(screen.field_22789 / 2.0, screen.field_22790 / 2.0, 0, -1);
                label = drawn(mc, w[1].strip());
                if (label != null) {
                    screen.method_25401(screen.field_22789 / 2.0, screen.field_22790 / 2.0, 0, -1);
                    label = drawn(mc, w[1].strip());
                }
            }
            if (label == null) System.out.println("No button " + w[1]);
            else mc.field_1729.click(label.x() + 1, label.y() + 1, 0);
        } else if (w[0].equals("type") && w.length == 2 && screen != null) {
            w[1].codePoints().forEach(c -> screen.method_25400(new class_11905(c)));
        } else if (w[0].equals("backspace") && w.length == 2 && screen != null) {
            for (int i = Integer.parseInt(w[1].strip()); i > 0; i--) screen.method_25404(new class_11908(259));
        } else if (line.equals("esc")) {
            if (screen != null) screen.method_25404(new class_11908(256));
        } else if (line.equals("modmenu")) {
            for (ModMenuApi api : FabricLoader.getInstance().getEntrypoints("modmenu", ModMenuApi.class))
                mc.method_1507(api.getModConfigScreenFactory().create(screen));
        } else {
            mc.method_1562().method_45729(line);
        }
    }

    private static class_332.Op drawn(class_310 mc, String label) {
        List<class_332.Op> ops = mc.render().drawn;
        for (class_332.Op op : ops) {
            if (!op.kind().equals("text") || !text(op).strip().equals(label)) continue;
            if (op.what() instanceof class_2561) return op;
            for (class_332.Op box : ops) if (box.kind().equals("fill") && box.x() == op.x() && box.y() == op.y()) return op;
            class_332.Op button = null;
            for (class_332.Op b : ops)
                if (b.kind().equals("text") && b.what() instanceof class_2561 && b.x() > op.x() && Math.abs(b.y() - op.y()) <= 10
                        && (button == null || b.x() < button.x())) button = b;
            return button != null ? button : op;
        }
        return null;
    }

    private static String text(class_332.Op op) {
        return op.what() instanceof class_2561 t ? t.getString() : String.valueOf(op.what());
    }

    private static void show(class_437 screen, class_332 frame) {
        if (screen == null) { System.out.println("[screen] none"); return; }
        System.out.println("[screen] " + screen.method_25440().getString());
        if (screen instanceof class_465<?> hs) {
            for (class_1735 s : hs.method_17577().field_7761) {
                class_1799 st = s.method_7677();
                if (!st.method_7960()) System.out.println("  slot " + s.id + ": " + st.method_7964().getString() + (st.method_7947() > 1 ? " x" + st.method_7947() : ""));
            }
            return;
        }
        for (class_332.Op op : frame.drawn)
            if (op.kind().equals("text") && !text(op).isBlank()) System.out.println("  " + text(op).strip());
    }

    /** The text with each colour change shown as <#RRGGBB>, so a reformatted line can be told apart. */
    private static String styled(class_2561 text) {
        StringBuilder out = new StringBuilder();
        String[] shown = {""};
        styled(text, net.minecraft.class_2583.field_24360, out, shown);
        return out.toString();
    }

    private static void styled(class_2561 t, net.minecraft.class_2583 parent, StringBuilder out, String[] shown) {
        net.minecraft.class_2583 style = t.method_10866().method_27702(parent);
        String colour = style.method_10973() == null ? "" : "<" + style.method_10973() + ">";
        t.method_10851().method_27659(s -> {
            if (!s.isEmpty() && !colour.equals(shown[0])) out.append(colour);
            if (!s.isEmpty()) shown[0] = colour;
            out.append(s);
            return java.util.Optional.empty();
        });
        for (class_2561 sib : t.method_10855()) styled(sib, style, out, shown);
    }

    private static String describe(class_2596<?> p) {
        if (p instanceof class_7472 c) return "/" + c.command();
        if (p instanceof class_2797 c) return "chat: " + c.chatMessage();
        return p.toString();
    }
}
