// Stand-in for the game's Text (class_2561): a tree of contents with styles and siblings.
package net.minecraft;

import com.mojang.brigadier.Message;
import java.util.List;

public interface class_2561 extends Message, class_5348 {
    class_2583 method_10866();
    class_7417 method_10851();
    List<class_2561> method_10855();

    /** A mutable copy of this text and its siblings. */
    default class_5250 method_27661() {
        class_5250 copy = new class_5250(method_10851());
        copy.method_27696(method_10866());
        for (class_2561 sib : method_10855()) copy.method_10852(sib.method_27661());
        return copy;
    }

    /** The plain text of the whole tree. */
    @Override
    default String getString() {
        StringBuilder sb = new StringBuilder();
        method_10851().method_27659(s -> { sb.append(s); return java.util.Optional.empty(); });
        for (class_2561 sib : method_10855()) sb.append(sib.getString());
        return sb.toString();
    }

    static class_5250 method_43470(String s) { return new class_5250(new class_8828(s)); }
    static class_5250 method_43473() { return new class_5250(new class_8828("")); }
    static class_5250 method_43469(String key, Object... args) { return new class_5250(new class_2588(key, args)); }
}
