package net.garmelin.home;

import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1263;
import net.minecraft.class_1713;
import net.minecraft.class_1735;
import net.minecraft.class_2561;
import net.garmelin.screen.ShopScreen;

/**
 * The Homes menu: a chest-style grid driven by {@link HomeDriver}. Clicks on
 * shop slots go to the driver; player-inventory clicks pass through.
 */
@Environment(EnvType.CLIENT)
public class HomeGuiScreen extends ShopScreen {

    public HomeGuiScreen(class_2561 title, class_1263 shop, int rows, Map<Integer, Runnable> actions) {
        super(title, shop, rows, actions);
    }

    @Override
    protected void method_2383(class_1735 slot, int slotId, int button,
                               class_1713 type) {
        // Ids from 0 to shopSize() - 1 are the shop grid. Negative ids and player-inventory ids go
        // to forwardInventoryClick.
        if (slotId >= 0 && slotId < shopSize()) {
            HomeDriver.handleSlot(slotId, button, type);
            return;
        }
        forwardInventoryClick(slot, slotId, button, type);
    }

    @Override
    public void method_25419() {
        HomeDriver.close();
        // The driver is closed first, then the screen is cleared rather than returning to any
        // earlier screen.
        if (field_22787 != null) field_22787.method_1507(null);
    }
}
