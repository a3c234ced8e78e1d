// Stand-in for the game's PlayerEntity (class_1657): its inventory and open container.
package net.minecraft;

public class class_1657 extends class_1297 {
    private final class_1661 inventory = new class_1661(this);
    public final class_1723 field_7498 = new class_1723(inventory);
    public class_1703 field_7512 = field_7498;

    public class_1657(String name) { super(name); }

    public class_1661 method_31548() { return inventory; }

    public void method_7353(class_2561 message, boolean overlay) {}
}
