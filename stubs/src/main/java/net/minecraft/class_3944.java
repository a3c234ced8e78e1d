// Stand-in for the game's OpenScreenS2CPacket (class_3944): the server opens a container.
package net.minecraft;

public record class_3944(int syncId, class_3917<?> type, class_2561 name) implements class_2596<class_634> {
    public int method_17592() { return syncId; }
    public class_3917<?> method_17593() { return type; }
    public class_2561 method_17594() { return name; }
}
