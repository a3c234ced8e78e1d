/*
 * Customizes the tab list: the header and footer arguments are swapped for text built by
 * TabRenderer, and each player's display name is recolored by ChatFormatter.playerName. All three
 * hooks depend on active(), so with the config missing, the tab-list option off or the server
 * check failing, the vanilla list is shown; any exception also falls back to the original text.
 */
package net.garmelin.mixin.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_355;
import net.minecraft.class_640;
import net.garmelin.GarmeLin;
import net.garmelin.ServerGuard;
import net.garmelin.chat.ChatFormatter;
import net.garmelin.hud.LiveData;
import net.garmelin.tab.TabRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Environment(EnvType.CLIENT)
@Mixin(class_355.class)
public class PlayerTabOverlayMixin {

    @ModifyVariable(method = "method_1925", at = @At("HEAD"), argsOnly = true)
    private class_2561 garmelin$header(class_2561 original) {
        if (!active() || original == null) return original;
        try { return TabRenderer.buildHeader(original); }
        catch (Throwable t) { return original; }
    }

    @ModifyVariable(method = "method_1924", at = @At("HEAD"), argsOnly = true)
    private class_2561 garmelin$footer(class_2561 original) {
        // The ping is captured before the active() check, so LiveData receives the footer even
        // when the custom tab list is off; original may be null here.
        LiveData.captureFooterPing(original);
        if (!active() || original == null) return original;
        // Unlike the header, the rebuilt footer does not take the original text as input.
        try { return TabRenderer.buildFooter(); }
        catch (Throwable t) { return original; }
    }

    /**
     * Recolors tab-list player names via {@link ChatFormatter#playerName}. Purely client-side.
     *
     * <p>SAFETY: wrapped in try/catch — failures are logged and the original name is kept.
     */
    @Inject(method = "method_1918", at = @At("RETURN"), cancellable = true)
    private void garmelin$recolorName(class_640 info, CallbackInfoReturnable<class_2561> cir) {
        if (!active()) return; // not on donut → untouched
        class_2561 orig = cir.getReturnValue();
        if (orig == null) return;
        try {
            String s = orig.getString();
            // Empty names skip recoloring and keep vanilla's value.
            if (s == null || s.isEmpty()) return;
            cir.setReturnValue(ChatFormatter.playerName(orig));
        } catch (Throwable t) {
            // The failure leaves vanilla's return value in place; safeStr keeps the log line
            // itself from throwing a second time.
            GarmeLin.LOGGER.warn("[TABNAME] playerName failed for '{}': {}", safeStr(orig), t.toString());
        }
    }

    private static String safeStr(class_2561 c) { try { return c.getString(); } catch (Throwable t) { return "?"; } }

    private static boolean active() {
        return GarmeLin.CONFIG != null && GarmeLin.CONFIG.customTabList && ServerGuard.isOnDonut();
    }
}
