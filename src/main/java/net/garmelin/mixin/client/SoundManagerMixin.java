/*
 * Setting a return value on this cancellable HEAD callback ends the play method early with
 * field_60956 as its result, instead of letting the rest of the method start the sound.
 */
package net.garmelin.mixin.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1113;
import net.minecraft.class_1140;
import net.minecraft.class_1144;
import net.minecraft.class_2960;
import net.garmelin.automation.AhAutomation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Mutes every sound whose id path contains "villager" while {@link AhAutomation} is
 * running a task.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_1144.class)
public class SoundManagerMixin {

    @Inject(method = "method_4873", at = @At("HEAD"), cancellable = true)
    private void garmelin$muteVillager(class_1113 sound,
                                          CallbackInfoReturnable<class_1140.class_11518> cir) {
        // Outside automation, and for a null sound, every sound plays unchanged.
        if (sound == null || !AhAutomation.isActive()) return;
        try {
            class_2960 id = sound.method_4775();
            // Only the id path is checked, as a substring, so any namespace and any path
            // containing "villager" anywhere in it is matched.
            if (id != null && id.method_12832().contains("villager")) {
                cir.setReturnValue(class_1140.class_11518.field_60956);
            }
        } catch (Throwable ignored) {} // never let mute logic throw in play()
    }
}
