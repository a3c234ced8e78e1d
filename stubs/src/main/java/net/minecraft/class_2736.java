// Stand-in for the game's ScoreboardDisplayS2CPacket (class_2736): an objective shown in a slot.
package net.minecraft;

public record class_2736(class_8646 slot, String name) implements class_2596<class_634> {
    public class_8646 method_11806() { return slot; }
    public String method_11804() { return name; }
}
