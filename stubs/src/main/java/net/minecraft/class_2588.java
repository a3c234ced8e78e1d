// Stand-in for the game's TranslatableTextContent (class_2588): a key and its arguments. There is
// no language file in the stand-in, so it reads as its key.
package net.minecraft;

import java.util.Optional;

public final class class_2588 implements class_7417 {
    private final String key;
    private final Object[] args;

    public class_2588(String key, Object... args) { this.key = key; this.args = args; }

    public String method_11022() { return key; }
    public Object[] method_11023() { return args; }

    @Override
    public <T> Optional<T> method_27659(class_5348.class_5245<T> visitor) {
        return visitor.accept(key);
    }
}
