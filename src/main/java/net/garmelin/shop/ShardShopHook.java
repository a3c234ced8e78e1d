package net.garmelin.shop;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents;
import net.minecraft.class_1703;
import net.minecraft.class_1799;
import net.minecraft.class_2815;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_465;
import net.garmelin.GarmeLin;
import net.garmelin.screen.ShopScreen;

import org.jetbrains.annotations.Nullable;

/**
 * Attaches our back pane to the next container GUI the server opens after an
 * armed command (e.g. /shardshop). The pane is drawn on top of the container
 * every frame and clicking it returns to our shop main page. The container's
 * slot array is never rewritten.
 */
@Environment(EnvType.CLIENT)
public final class ShardShopHook {

    private ShardShopHook() {}

    /**
     * Deadline in wall-clock milliseconds. 0 means disarmed, because the current time is always
     * past it. Only a container screen that finishes init before this deadline gets the overlay.
     */
    private static long armedUntil = 0L;
    /** Container screen with our back pane overlaid (null if no overlay active). */
    @Nullable private static class_437 overlayScreen = null;
    /** The overlay back-pane stack for this screen, recreated per open. */
    @Nullable private static class_1799 overlayPane = null;
    private static int overlayRows;
    private static int overlayImageHeight;

    public static void register() {
        // Watch for armed container GUI opens; attach overlay.
        ScreenEvents.AFTER_INIT.register((client, screen, w, h) -> {
            if (System.currentTimeMillis() >= armedUntil) return;
            if (!(screen instanceof class_465<?> handled)) return;
            // If it's our own shop screen, leave it alone
            if (screen instanceof ShopScreen) return;

            // Disarm before attaching, so a second container opened inside the same timeout window
            // is left untouched.
            armedUntil = 0L;
            if (GarmeLin.CONFIG != null
                    && GarmeLin.CONFIG.devMode
                    && GarmeLin.CONFIG.logging.logShardShop)
                GarmeLin.LOGGER.info("[SHARD] ShardShop GUI intercepted — attaching back pane");

            class_1703 handler = handled.method_17577();
            // Everything except the 36 player-inventory slots, at least one row
            int containerSlots = Math.max(9, handler.field_7761.size() - 36);
            int rows = Math.max(1, containerSlots / 9);
            // Layout height used for vertical centring. With 3 rows it is 114 + 54 = 168.
            int imageHeight = 114 + rows * 18;

            // The listeners below read these statics each time they run. A later armed open
            // overwrites them for every screen hooked so far.
            overlayScreen = screen;
            overlayPane = ShopRegistry.backPane();
            overlayRows = rows;
            overlayImageHeight = imageHeight;

            // Per-frame overlay render via AfterRender.
            ScreenEvents.afterRender(screen)
                    .register((s, gfx, mx, my, td) -> {
                        int sx = slotX(s);
                        int sy = slotY(s);
                        gfx.method_51427(overlayPane, sx, sy);
                        gfx.method_51431(client.field_1772, overlayPane, sx, sy);
                    });

            // Click interception — returns FALSE (no pass-through) when back slot clicked.
            ScreenMouseEvents.allowMouseClick(screen)
                    .register((s, click) -> {
                        int sx = slotX(s);
                        int sy = slotY(s);
                        // Half-open 18x18 hit box whose top-left corner is the pane position.
                        if (click.comp_4798() >= sx && click.comp_4798() < sx + 18
                                && click.comp_4799() >= sy && click.comp_4799() < sy + 18) {
                            if (GarmeLin.CONFIG != null
                                    && GarmeLin.CONFIG.devMode
                                    && GarmeLin.CONFIG.logging.logShardShop)
                                GarmeLin.LOGGER.info("[SHARD] Back pressed — returning to /shop");
                            returnToShop(client);
                            // False cancels the click, so this click never reaches the container's
                            // own handling.
                            return false;
                        }
                        return true;    // pass through to server for other slots
                    });
        });
    }

    private static int slotX(class_437 s) {
        // Left edge of a 176-wide centred layout plus 8. For example, width 480 gives 152 + 8 =
        // 160.
        return (s.field_22789 - 176) / 2 + 8;   // centered container
    }

    private static int slotY(class_437 s) {
        // Top of the last container row. For example, height 300 with 3 rows gives (300 - 168) / 2
        // + 18 + 36 = 120.
        return (s.field_22790 - overlayImageHeight) / 2 + 18 + (overlayRows - 1) * 18;
    }

    /** Render the overlay pane's tooltip when the cursor hovers it. */
    public static void renderOverlayTooltip(class_437 screen, class_332 gfx, int mouseX, int mouseY) {
        // Draws only for the screen that currently holds the overlay. After returnToShop clears
        // the statics, nothing matches.
        if (screen == null || screen != overlayScreen || overlayPane == null) return;
        int sx = slotX(screen);
        int sy = slotY(screen);
        if (mouseX >= sx && mouseX < sx + 18 && mouseY >= sy && mouseY < sy + 18) {
            gfx.method_51446(class_310.method_1551().field_1772, overlayPane, mouseX, mouseY);
        }
    }

    /** Sends /shardshop to the server and arms the interceptor for the next container GUI. */
    public static void openServerShardShop() {
        runCommandWithBack("shardshop");
    }

    /**
     * Arms the back-pane interceptor for the next container GUI and sends the
     * given command to the server. Used for custom entries that declare a
     * command + a back button.
     */
    public static void runCommandWithBack(String command) {
        // A null or empty command neither arms nor sends.
        if (command == null || command.isEmpty()) return;
        class_310 mc = class_310.method_1551();
        // Falls back to 4000 ms when the config is not loaded.
        long timeout = GarmeLin.CONFIG != null
                ? GarmeLin.CONFIG.shop.shardArmTimeoutMs : 4000L;
        armedUntil = System.currentTimeMillis() + timeout;
        // Strips one leading slash; the command is sent without it.
        String cmd = command.startsWith("/") ? command.substring(1) : command;
        // With no connection nothing is sent, but the hook stays armed until the deadline.
        if (mc.method_1562() != null) mc.method_1562().method_45730(cmd);
    }

    /**
     * Called when the overlay's back slot is clicked. Closes the server-side
     * container and reopens our shop main page.
     */
    private static void returnToShop(class_310 client) {
        // Cleared first, so the tooltip check stops matching this screen.
        overlayScreen = null;
        overlayPane = null;
        if (client.field_1724 != null && client.method_1562() != null) {
            // The id is read before the handler field is reassigned below. Reading it afterwards
            // would give the other handler's id.
            int containerId = client.field_1724.field_7512.field_7763;
            client.method_1562().method_52787(new class_2815(containerId));
            client.field_1724.field_7512 = client.field_1724.field_7498;
        }
        client.method_1507(ShopRegistry.mainPage());
    }
}
