// Stand-in for the game's PlayerScreenHandler (class_1723): the player's own inventory, id 0. Its
// first nine slots are the crafting result, the 2 by 2 grid and the armour; the main inventory
// follows at 9 to 35 and the hotbar at 36 to 44.
package net.minecraft;

public class class_1723 extends class_1703 {
    public class_1723(class_1661 inventory) {
        super(null, 0);
        class_1277 craftingAndArmour = new class_1277(9);
        for (int i = 0; i < 9; i++) addSlot(new class_1735(craftingAndArmour, i, 0, 0));
        addPlayerSlots(inventory, 84);
    }
}
