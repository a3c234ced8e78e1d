/*
 * Hooks the in-game HUD twice: each action-bar message is passed to CombatTracker and may then be
 * suppressed by AhAutomation, and at the end of the HUD render method SidebarRenderer draws its
 * frame on top.
 */
package net.garmelin.mixin.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_329;
import net.minecraft.class_332;
import net.minecraft.class_9779;
import net.garmelin.automation.AhAutomation;
import net.garmelin.automation.CombatTracker;
import net.garmelin.hud.SidebarRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Priority 2000 is above the default of 1000, so these injections are applied after lower-priority
 * mixins targeting the same class.
 */
@Environment(EnvType.CLIENT)
@Mixin(value = class_329.class, priority = 2000)
public class GuiMixin {

    @Inject(method = "method_1758", at = @At("HEAD"), cancellable = true)
    private void garmelin$actionBar(class_2561 component, boolean animate, CallbackInfo ci) {
        if (component == null) return;
        String text = component.getString();
        CombatTracker.onActionBar(text);
        // A false result hides the message; CombatTracker has already seen it, so tracking still
        // works for hidden text.
        if (!AhAutomation.onChatAllow(text)) ci.cancel();
    }

    @Inject(method = "method_1753", at = @At("RETURN"))
    private void garmelin$renderSidebar(class_332 guiGraphics, class_9779 deltaTracker, CallbackInfo ci) {
        SidebarRenderer.renderEndOfFrame(guiGraphics);
    }
}
