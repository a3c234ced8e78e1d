// Stand-in for the game's MutableText (class_5250).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class class_5250 implements class_2561 {
    private final class_7417 content;
    private final List<class_2561> siblings = new ArrayList<>();
    private class_2583 style = class_2583.field_24360;

    public class_5250(class_7417 content) { this.content = content; }

    @Override public class_2583 method_10866() { return style; }
    @Override public class_7417 method_10851() { return content; }
    @Override public List<class_2561> method_10855() { return siblings; }

    public class_5250 method_10852(class_2561 text) { siblings.add(text); return this; }
    public class_5250 method_27693(String s) { return method_10852(class_2561.method_43470(s)); }
    public class_5250 method_27696(class_2583 s) { style = s; return this; }
    public class_5250 method_10862(class_2583 s) { style = s.method_27702(style); return this; }
    public class_5250 method_27692(class_124 f) { style = style.method_27706(f); return this; }
    public class_5250 method_54663(int color) { style = style.method_27703(class_5251.method_27717(color)); return this; }

    @Override public boolean equals(Object o) {
        return o instanceof class_5250 t && Objects.equals(content, t.content) && siblings.equals(t.siblings)
                && style.equals(t.style);
    }
    @Override public int hashCode() { return Objects.hash(content, siblings, style); }
    /**
     * Gives the plain string here; the game's toString lists the content, style and siblings
     * instead.
     */
    @Override public String toString() { return getString(); }
}
