// Stand-in for the game's ScreenHandler (class_1703): the slots of an open container.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_1703 {
    public final int field_7763;
    public final List<class_1735> field_7761 = new ArrayList<>();
    private final class_3917<?> type;

    protected class_1703(class_3917<?> type, int syncId) { this.type = type; this.field_7763 = syncId; }

    public class_1735 method_7611(int index) { return field_7761.get(index); }

    public class_3917<?> method_17358() {
        if (type == null) throw new UnsupportedOperationException("Unable to construct this menu by type");
        return type;
    }

    protected class_1735 addSlot(class_1735 slot) {
        slot.id = field_7761.size();
        field_7761.add(slot);
        return slot;
    }

    /** Adds the player's 27 inventory slots, then the hotbar, from the given top. */
    protected void addPlayerSlots(class_1661 inv, int top) {
        for (int r = 0; r < 3; r++)
            for (int c = 0; c < 9; c++) addSlot(new class_1735(inv, 9 + r * 9 + c, 8 + c * 18, top + r * 18));
        for (int c = 0; c < 9; c++) addSlot(new class_1735(inv, c, 8 + c * 18, top + 58));
    }
}
