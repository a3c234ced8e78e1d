// Stand-in for the game's TextContent (class_7417): the content of one text node.
package net.minecraft;

import java.util.Optional;

public interface class_7417 {
    /** Visits this content's string(s), returning the first non-empty result. */
    <T> Optional<T> method_27659(class_5348.class_5245<T> visitor);
}
