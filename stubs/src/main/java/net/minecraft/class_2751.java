// Stand-in for the game's ScoreboardObjectiveUpdateS2CPacket (class_2751): mode 0 add, 1 remove,
// 2 change.
package net.minecraft;

public record class_2751(String name, int mode, class_2561 displayName, String renderType)
        implements class_2596<class_634> {
    public String method_11835() { return name; }
    public int method_11837() { return mode; }
    public class_2561 method_11836() { return displayName; }
    public String method_11839() { return renderType; }
}
