// Stand-in for the game's Slot (class_1735): one stack of an inventory, placed in a screen.
package net.minecraft;

public class class_1735 {
    public final class_1263 inventory;
    public final int field_7874;
    public final int x, y;
    public int id;

    public class_1735(class_1263 inventory, int index, int x, int y) {
        this.inventory = inventory; this.field_7874 = index; this.x = x; this.y = y;
    }

    public class_1799 method_7677() { return inventory.method_5438(field_7874); }
    public void method_7673(class_1799 stack) { inventory.method_5447(field_7874, stack); }
}
