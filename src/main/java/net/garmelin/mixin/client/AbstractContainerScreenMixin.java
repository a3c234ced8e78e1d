package net.garmelin.mixin.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1713;
import net.minecraft.class_1735;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_465;
import net.garmelin.dialog.ProfileSkip;
import net.garmelin.shop.ShardShopHook;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Client-side hooks on the container screen. Each one swallows its own failures so a broken hook
 * cannot stop the screen from working.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_465.class)
public class AbstractContainerScreenMixin {

    /**
     * Skips the container screen's tick while the client has no player (e.g. during a
     * disconnect or server switch).
     */
    @Inject(method = "method_25393", at = @At("HEAD"), cancellable = true)
    private void garmelin$guardNullPlayer(CallbackInfo ci) {
        if (class_310.method_1551().field_1724 == null) ci.cancel();
    }

    /**
     * Injected at TAIL so the tooltip is drawn after everything the screen itself renders, and
     * stays on top.
     */
    @Inject(method = "method_25394", at = @At("TAIL"))
    private void garmelin$shardBackTooltip(class_332 gfx, int mouseX, int mouseY, float partialTick, CallbackInfo ci) {
        ShardShopHook.renderOverlayTooltip((class_437) (Object) this, gfx, mouseX, mouseY);
    }

    // Scrub the profile pane's items before the screen is rendered.
    @Inject(method = "method_25394", at = @At("HEAD"))
    private void garmelin$scrubProfilePane(class_332 gfx, int mouseX, int mouseY, float partialTick, CallbackInfo ci) {
        // HEAD runs before the screen draws anything, so scrubbed items are never visible, not
        // even for one frame.
        ProfileSkip.scrub((class_465<?>) (Object) this);
    }

    // Swallow clicks on locked profile pane slots so nothing can be picked up or moved.
    @Inject(method = "method_2383", at = @At("HEAD"), cancellable = true)
    private void garmelin$swallowProfilePaneClick(class_1735 slot, int slotId, int button,
                                                    class_1713 actionType, CallbackInfo ci) {
        // A null slot has nothing to lock, so the click goes through unchanged.
        if (slot == null) return;
        // Any failure while reading the menu lets the click through rather than breaking input.
        try {
            class_465<?> self = (class_465<?>) (Object) this;
            // The menu's container id and the slot index together identify a locked slot.
            int cid = self.method_17577().field_7763;
            if (ProfileSkip.isLockedSlot(cid, slot.field_7874)) ci.cancel();
        } catch (Throwable ignored) {}
    }

}
