// Stand-in for the game's GenericContainerScreenHandler (class_1707): rows of nine slots above the
// player's inventory.
package net.minecraft;

public class class_1707 extends class_1703 {
    private final int rows;

    public class_1707(class_3917<?> type, int syncId, class_1661 playerInventory, class_1263 inventory, int rows) {
        super(type, syncId);
        this.rows = rows;
        for (int r = 0; r < rows; r++)
            for (int c = 0; c < 9; c++) addSlot(new class_1735(inventory, r * 9 + c, 8 + c * 18, 18 + r * 18));
        addPlayerSlots(playerInventory, 103 + (rows - 4) * 18);
    }

    public int getRows() { return rows; }
}
