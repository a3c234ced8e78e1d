/*
 * Menu screen for the leaderboard flow that passes every slot click, whatever the mouse button, to
 * LeaderboardDriver.handleSlot.
 */
package net.garmelin.leaderboard;

import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1263;
import net.minecraft.class_2561;
import net.garmelin.screen.ShopScreen;

/**
 * ShopScreen subclass used for the leaderboard menus; slot clicks and
 * closing are handed to {@link LeaderboardDriver}.
 */
@Environment(EnvType.CLIENT)
public class LeaderboardGuiScreen extends ShopScreen {
    public LeaderboardGuiScreen(class_2561 title, class_1263 shop, int rows, Map<Integer, Runnable> actions) {
        super(title, shop, rows, actions);
    }
    @Override protected void onShopSlot(int slotId, int button) {
        LeaderboardDriver.handleSlot(slotId);
    }
    /**
     * Closing ends the whole leaderboard flow and then clears the client's screen; the parent's
     * method is not called.
     */
    @Override public void method_25419() {
        LeaderboardDriver.close();
        if (field_22787 != null) {
            field_22787.method_1507(null);
        }
    }
}
