/*
 * Replaces the name text the entity renderer has already computed for a player with a recolored
 * copy from ChatFormatter.playerName, working on the return value after vanilla has built it.
 */
package net.garmelin.mixin.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_2561;
import net.minecraft.class_897;
import net.garmelin.GarmeLin;
import net.garmelin.ServerGuard;
import net.garmelin.chat.ChatFormatter;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Recolors the above-head name tag of players via {@link ChatFormatter#playerName}.
 * Gated by {@code CONFIG.customNameTags} and on-server so other servers are untouched.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_897.class)
public class EntityRendererMixin {

    @Inject(method = "method_62426", at = @At("RETURN"), cancellable = true)
    private void garmelin$recolorNameTag(class_1297 entity, CallbackInfoReturnable<class_2561> cir) {
        if (GarmeLin.CONFIG == null || !GarmeLin.CONFIG.customNameTags) return;
        // Non-player entities keep vanilla's name unchanged.
        if (!(entity instanceof class_1657)) return;
        if (!ServerGuard.isOnDonut()) return;
        class_2561 name = cir.getReturnValue();
        if (name == null) return;
        // If formatting throws, vanilla's return value stays set, so a failing name never breaks
        // rendering.
        try { cir.setReturnValue(ChatFormatter.playerName(name)); } catch (Throwable ignored) {}
    }
}
