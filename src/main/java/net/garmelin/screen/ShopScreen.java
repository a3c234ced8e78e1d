package net.garmelin.screen;

import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1263;
import net.minecraft.class_1661;
import net.minecraft.class_1707;
import net.minecraft.class_1713;
import net.minecraft.class_1735;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_3917;
import net.minecraft.class_465;

/**
 * The chest-style page every menu of the mod uses: rows of nine slots from a client-side
 * container above the player's inventory. A click on one of its slots runs that slot's action;
 * nothing about the container is sent to the server.
 */
@Environment(EnvType.CLIENT)
public class ShopScreen extends class_465<class_1707> {
    private final int rows;
    private final Map<Integer, Runnable> actions;

    public ShopScreen(class_2561 title, class_1263 container, int rows, Map<Integer, Runnable> actions) {
        this(class_310.method_1551().field_1724.method_31548(), title, container, rows, actions);
    }

    private ShopScreen(class_1661 inv, class_2561 title, class_1263 container, int rows, Map<Integer, Runnable> actions) {
        // Id 0 is the player's own menu, so clicks forwarded from the inventory part go there.
        super(new class_1707(type(rows), 0, inv, container, rows), inv, title);
        this.rows = rows;
        this.actions = actions;
        // Drawn like a chest of this many rows.
        this.field_2779 = 114 + rows * 18;
    }

    private static class_3917<class_1707> type(int rows) {
        return switch (rows) {
            case 1 -> class_3917.field_18664;
            case 2 -> class_3917.field_18665;
            case 3 -> class_3917.field_17326;
            case 4 -> class_3917.field_18666;
            case 5 -> class_3917.field_18667;
            default -> class_3917.field_17327;
        };
    }

    /** Slots 0 to shopSize() - 1 are the page; the player's inventory follows. */
    public int shopSize() { return rows * 9; }

    @Override
    protected void method_2383(class_1735 slot, int slotId, int button, class_1713 type) {
        if (slotId >= 0 && slotId < shopSize()) {
            onShopSlot(slotId, button);
            return;
        }
        forwardInventoryClick(slot, slotId, button, type);
    }

    /** Runs the slot's action, if it has one. */
    protected void onShopSlot(int slotId, int button) {
        Runnable action = actions.get(slotId);
        if (action != null) action.run();
    }

    /**
     * Clicks outside the page take the container screen's default handling, as the same slot of
     * the player's own menu: its nine crafting and armour slots come before the inventory.
     */
    protected void forwardInventoryClick(class_1735 slot, int slotId, int button, class_1713 type) {
        if (slot == null) { super.method_2383(null, slotId, button, type); return; }
        int own = slotId - shopSize() + 9;
        super.method_2383(field_22787.field_1724.field_7498.method_7611(own), own, button, type);
    }

    /** The page is client-side only, so closing it tells the server nothing. */
    @Override
    public void method_25419() {
        if (field_22787 != null) field_22787.method_1507(null);
    }
}
