// Stand-in for the game's PlainTextContent (class_8828): a literal string.
package net.minecraft;

import java.util.Optional;

public record class_8828(String string) implements class_7417 {
    @Override
    public <T> Optional<T> method_27659(class_5348.class_5245<T> visitor) {
        return visitor.accept(string);
    }
}
