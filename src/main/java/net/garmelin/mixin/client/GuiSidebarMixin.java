/*
 * Suppresses the vanilla scoreboard sidebar while SidebarRenderer.active() reports true, so only
 * the replacement sidebar is visible.
 */
package net.garmelin.mixin.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_266;
import net.minecraft.class_329;
import net.minecraft.class_332;
import net.garmelin.hud.SidebarRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

// Cancels Gui.displayScoreboardSidebar when our replacement sidebar is active.
@Environment(EnvType.CLIENT)
@Mixin(class_329.class)
public class GuiSidebarMixin {

    @Inject(method = "method_1757", at = @At("HEAD"), cancellable = true)
    private void garmelin$sidebar(class_332 guiGraphics, class_266 objective, CallbackInfo ci) {
        // Cancelling at HEAD skips the whole vanilla sidebar draw for this frame; when inactive,
        // vanilla runs normally.
        if (SidebarRenderer.active()) ci.cancel();
    }
}
