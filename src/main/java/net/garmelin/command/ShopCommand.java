/*
 * Registers the client-side shop command and opens the shop's main page. When the combat lock is
 * on and the player is in combat, it refuses with a sound and a red chat message instead. register
 * must be called during client setup. The command is offered only while ServerGuard.isOnDonut()
 * holds and the config has shopEnabled set, but open() can also be called directly, and then only
 * the combat lock is checked.
 */
package net.garmelin.command;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.minecraft.class_1109;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_3417;
import net.garmelin.GarmeLin;
import net.garmelin.ServerGuard;
import net.garmelin.automation.CombatTracker;
import net.garmelin.shop.ShopRegistry;

/** Client-side /shop: opens the shop GUI. */
@Environment(EnvType.CLIENT)
public final class ShopCommand {

    private ShopCommand() {}

    public static void register() {
        // The requires predicate reads the live config and server state rather than values
        // captured here, so toggling shopEnabled needs no re-registration; a null CONFIG hides the
        // command.
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, access) ->
                dispatcher.register(ClientCommandManager.literal("shop")
                        .requires(src -> ServerGuard.isOnDonut() && GarmeLin.CONFIG != null && GarmeLin.CONFIG.shopEnabled)
                        .executes(ctx -> { open(); return 1; })));
    }

    public static void open() {
        if (GarmeLin.CONFIG != null && GarmeLin.CONFIG.shopCombatLock && CombatTracker.inCombat()) { denyInCombat(); return; }
        if (GarmeLin.CONFIG != null && GarmeLin.CONFIG.devMode && GarmeLin.CONFIG.logging.logShopNavigation) GarmeLin.LOGGER.info("[SHOP] Opening main page");
        class_310 mc = class_310.method_1551();
        // The page is built and shown inside execute, so both happen on the client thread, and
        // mainPage() runs then rather than when open() is called.
        mc.execute(() -> class_310.method_1551().method_1507(ShopRegistry.mainPage()));
    }

    private static void denyInCombat() {
        class_310 mc = class_310.method_1551();
        mc.execute(() -> {
            mc.method_1483().method_4873(class_1109.method_4758(class_3417.field_15008, 1.0F));
            // The player can be null, and then only the sound plays.
            if (mc.field_1724 != null) mc.field_1724.method_7353(class_2561.method_43470("You cannot do this in combat.").method_27692(class_124.field_1061), false);
        });
    }
}
