// Stand-in for the game's PlayerInventory (class_1661): a player's 36 main and hotbar slots.
package net.minecraft;

public class class_1661 extends class_1277 {
    public class_1661(class_1657 player) { super(36); }
}
