// Stand-in for the game's PlayerScreenHandler (class_1723): the player's own inventory, id 0.
package net.minecraft;

public class class_1723 extends class_1703 {
    public class_1723(class_1661 inventory) {
        super(null, 0);
        addPlayerSlots(inventory, 84);
    }
}
