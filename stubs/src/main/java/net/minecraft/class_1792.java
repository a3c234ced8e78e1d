// Stand-in for the game's Item (class_1792).
package net.minecraft;

public class class_1792 {
    @Override public String toString() {
        class_2960 id = class_7923.field_41178.method_10221(this);
        return id == null ? "item" : id.method_12832();
    }
}
