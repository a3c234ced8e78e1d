// Stand-in for the game's ScoreboardObjective (class_266).
package net.minecraft;

/**
 * Unlike the game's objective, this stub has no criterion or render type.
 */
public class class_266 {
    private final class_269 scoreboard;
    private final String name;
    class_2561 displayName;

    public class_266(class_269 scoreboard, String name, class_2561 displayName) {
        this.scoreboard = scoreboard; this.name = name; this.displayName = displayName;
    }

    public class_269 method_1117() { return scoreboard; }
    public String method_1113() { return name; }
    public class_2561 method_1114() { return displayName; }
}
