// Stand-in for the game's StringVisitable (class_5348): only its visitor is used.
package net.minecraft;

import java.util.Optional;

public interface class_5348 {
    String getString();

    /** Receives each string piece; a non-empty result stops the visit. */
    @FunctionalInterface
    interface class_5245<T> {
        Optional<T> accept(String asString);
    }
}
