// Stand-in for the game's TeamS2CPacket (class_5900): method 0 add, 1 remove, 2 update, 3 add
// players, 4 remove players.
package net.minecraft;

import java.util.Collection;
import java.util.Optional;

public record class_5900(String name, int method, Collection<String> players, Optional<class_5902> team)
        implements class_2596<class_634> {
    public int method_34176() { return method; }
    public String method_34177() { return name; }
    public Collection<String> method_34178() { return players; }
    public Optional<class_5902> method_34179() { return team; }

    /**
     * Lacks the game's friendly flags, name-tag visibility and collision rule.
     */
    public record class_5902(class_2561 displayName, class_2561 prefix, class_2561 suffix, class_124 color) {
        public class_2561 method_34181() { return displayName; }
        public class_2561 method_34187() { return prefix; }
        public class_2561 method_34188() { return suffix; }
        public class_124 method_34184() { return color; }
    }
}
