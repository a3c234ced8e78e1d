package net.garmelin.mixin.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_437;
import net.minecraft.class_465;
import net.garmelin.GarmeLin;
import net.garmelin.automation.AhAutomation;
import net.garmelin.dialog.DialogUtil;
import net.garmelin.dialog.ProfileSkip;
import net.garmelin.home.HomeDriver;
import net.garmelin.home.HomeGuiScreen;
import net.garmelin.home.TextInputScreen;
import net.garmelin.leaderboard.LeaderboardDriver;
import net.garmelin.leaderboard.LeaderboardGuiScreen;
import net.garmelin.log.ScreenLogger;
import net.garmelin.screen.ShopScreen;
import net.garmelin.settings.SettingsDriver;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.glfw.GLFW;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_310.class)
public class MinecraftMixin {

    /**
     * forceScreen writes this field directly. Calling the screen setter again would re-run the
     * HEAD and TAIL hooks below.
     */
    @Shadow @Nullable public class_437 field_1755;

    /** Cursor position captured at HEAD — before vanilla's setScreen processing. */
    @Unique private double garmelin$cursorX;
    @Unique private double garmelin$cursorY;
    /** Whether garmelin$cursorX/Y hold a valid cursor position from HEAD. */
    @Unique private boolean garmelin$cursorValid;
    /** Screen that was current at HEAD — used for AH ignore fallback. */
    @Unique private class_437 garmelin$prevScreen;

    @Inject(method = "method_1507", at = @At("HEAD"))
    private void garmelin$head(final @Nullable class_437 screen, CallbackInfo ci) {
        // Logged before any early return, so every transition is recorded.
        ScreenLogger.onSetScreen(screen);
        // Capture pre-transition screen reference
        garmelin$prevScreen = field_1755;
        // Capture the cursor before vanilla's setScreen runs, unless the mouse is grabbed.
        class_310 mc = (class_310) (Object) this;
        // A grabbed mouse is not captured, and the values from the last capture are kept.
        if (mc.field_1729.method_1613()) return;
        // GLFW writes its results into one-element arrays.
        double[] px = new double[1], py = new double[1];
        GLFW.glfwGetCursorPos(mc.method_22683().method_4490(), px, py);
        garmelin$cursorX = px[0];
        garmelin$cursorY = py[0];
        garmelin$cursorValid = true;
    }

    @Inject(method = "method_1507", at = @At("TAIL"))
    private void garmelin$tail(final @Nullable class_437 screen, CallbackInfo ci) {
        class_310 mc = (class_310) (Object) this;
        // A null screen makes safeTitle throw internally, which gives an empty title.
        String title = safeTitle(screen);

        // Report every opened container (other than our shop screen) to the profile pane skip.
        if (screen instanceof class_465<?> container && !(screen instanceof ShopScreen)) {
            // Reported before any redirect below, so containers that are then skipped are still
            // recorded.
            ProfileSkip.onContainerOpen(container.method_17577().field_7763);
        }
        // Checked first: the dialog is closed and gameplay resumes before any driver sees it.
        if (SettingsDriver.shouldIgnoreLate(screen)) {
            DialogUtil.close(screen);
            garmelin$forceScreen(mc, null);
            return;
        }
        // Close a profile pane that should be skipped before it is painted.
        if (ProfileSkip.shouldSkip(screen, title)) { ProfileSkip.handle(screen); garmelin$forceScreen(mc, null); return; }

        // Replace the settings dialog with our own GUI (skipped during AH automation).
        if (!AhAutomation.isActive() && SettingsDriver.matches(screen, title)) {
            class_437 gui = SettingsDriver.onDialogOpen(mc, screen);
            if (gui != null) { garmelin$forceScreen(mc, gui); return; }
        }
        if (!AhAutomation.isActive()) {
            // While the leaderboard driver is active, any non-container screen counts as a server
            // dialog even if its title does not match. Our own GUI is excluded so opening it is
            // not routed back.
            boolean lbServerDialog = screen != null && !(screen instanceof class_465)
                    && !(screen instanceof LeaderboardGuiScreen);
            if (LeaderboardDriver.matches(screen, title)
                    || (LeaderboardDriver.isActive() && lbServerDialog)) {
                class_437 gui = LeaderboardDriver.onDialogOpen(mc, screen, title);
                if (gui != null) { garmelin$forceScreen(mc, gui); return; }
            }
        }
        if (!AhAutomation.isActive()) {
            // The same rule applies for homes, with both of our own screens excluded.
            boolean homeServerDialog = screen != null && !(screen instanceof class_465)
                    && !(screen instanceof HomeGuiScreen)
                    && !(screen instanceof TextInputScreen);
            if (HomeDriver.matches(screen, title)
                    || (HomeDriver.isActive() && homeServerDialog)) {
                class_437 gui = HomeDriver.onDialogOpen(mc, screen, title);
                if (gui != null) { garmelin$forceScreen(mc, gui); return; }
            }
        }

        // While waiting for the AH, log containers whose title doesn't match.
        if (AhAutomation.isWaitingForAh() && screen instanceof class_465<?> && !isAhTitle(title)) {
            GarmeLin.LOGGER.info("[AH] waiting-for-AH: unmatched container screen title='{}'", title);
        }
        // AH containers always end here. Ignored ones go back to a prior shop screen, or to
        // gameplay if there was none. During automation the stored confirm screen is shown
        // instead. Otherwise the AH opens normally.
        if (screen instanceof class_465<?> acs && isAhTitle(title)) {
            if (AhAutomation.shouldIgnoreAh()) {
                AhAutomation.onIgnoredAh(mc, acs);
                // Return to the shop screen if it was open before the AH appeared
                class_437 restore = garmelin$shopFallback();
                garmelin$forceScreen(mc, restore);
            } else if (AhAutomation.isActive()) {
                AhAutomation.onAhIntercepted(mc, acs);
                // If no confirm screen is stored, forceScreen(null) returns to gameplay.
                garmelin$forceScreen(mc, AhAutomation.getStoredConfirmScreen());
            }
            return;
        }
        if (AhAutomation.isActive() && screen != null && isConfirmPrompt(title)) {
            AhAutomation.handleConfirmScreen(mc, screen);
            garmelin$forceScreen(mc, AhAutomation.getStoredConfirmScreen());
            return;
        }
        // While automation runs, any other screen is replaced by the stored one. The identity
        // check skips re-forcing it when it is already the target.
        if (AhAutomation.isActive()) {
            class_437 keep = AhAutomation.getStoredConfirmScreen();
            if (keep != null && screen != keep) {
                garmelin$forceScreen(mc, keep);
            }
        }
    }

    /**
     * Forces {@code target} (or {@code null}) as the current screen by writing the screen
     * field directly, then syncs the mouse: with no screen the mouse is grabbed; with a screen
     * it is released and the cursor captured at HEAD is restored.
     *
     * @param target the screen to set, or {@code null} to return to gameplay
     */
    private void garmelin$forceScreen(class_310 mc, @Nullable class_437 target) {
        // A direct write skips the setter's own handling, including the injections in this class.
        field_1755 = target;
        if (target == null) {
            // The mouse is grabbed only if it is not grabbed already.
            if (!mc.field_1729.method_1613()) {
                mc.field_1729.method_1612();
            }
        } else {
            // Release a grabbed mouse and put the cursor back where it was before the
            // screen change, keeping the mouse handler's position in sync.
            boolean wasGrabbed = mc.field_1729.method_1613();
            if (wasGrabbed) {
                mc.field_1729.method_1610();
            }
            if (garmelin$cursorValid) {
                GLFW.glfwSetCursorPos(mc.method_22683().method_4490(),
                        garmelin$cursorX, garmelin$cursorY);
                mc.field_1729.field_1795 = garmelin$cursorX;
                mc.field_1729.field_1794 = garmelin$cursorY;
            }
        }
    }

    /** Returns {@link #garmelin$prevScreen} when it is a shop screen, else null. */
    @Unique
    private class_437 garmelin$shopFallback() {
        return garmelin$prevScreen instanceof ShopScreen ? garmelin$prevScreen : null;
    }

    /**
     * Case-sensitive substring match: "Auction House" matches, "AUCTION" does not.
     */
    private static boolean isAhTitle(String t) {
        return t.contains("ᴀᴜᴄᴛɪᴏɴ") || t.contains("Auction") || t.contains("auction");
    }
    /**
     * Also case-sensitive: "Confirm" does not match, while "Are you sure?" does.
     */
    private static boolean isConfirmPrompt(String t) {
        return t.contains("sure") || t.contains("want to buy")
                || t.contains("confirm") || t.contains("purchase");
    }
    /**
     * Never throws. A null screen, a null title or any failure all give an empty title.
     */
    private static String safeTitle(class_437 s) {
        try { return s.method_25440() == null ? "" : s.method_25440().getString(); }
        catch (Throwable t) { return ""; }
    }
}
