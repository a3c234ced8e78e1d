package net.garmelin.settings;

import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1263;
import net.minecraft.class_2561;
import net.garmelin.screen.ShopScreen;

/**
 * A mirrored settings page rendered as a chest. Slot clicks go to {@link SettingsDriver};
 * closing the screen also closes the driver and the server dialog.
 */
@Environment(EnvType.CLIENT)
public class SettingsGuiScreen extends ShopScreen {

    public SettingsGuiScreen(class_2561 title, class_1263 shop, int rows,
                             Map<Integer, Runnable> actions) {
        super(title, shop, rows, actions);
    }

    @Override
    protected void onShopSlot(int slotId, int button) {
        SettingsDriver.handleSlot(slotId, button);
    }

    /**
     * Closing a page ends the whole session, including the server dialog, before clearing the
     * screen.
     */
    @Override
    public void method_25419() {
        SettingsDriver.close();
        if (field_22787 != null) field_22787.method_1507(null);
    }
}
