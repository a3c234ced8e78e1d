/*
 * Rewrites each chat message by replacing the argument of the chat component's add-message method
 * before that method runs. A death/kill reformat is tried first, then the general chat formatter;
 * any unmet condition or exception leaves the original message in place.
 */
package net.garmelin.mixin.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_338;
import net.garmelin.GarmeLin;
import net.garmelin.ServerGuard;
import net.garmelin.chat.ChatFormatter;
import net.garmelin.chat.DeathFormatter;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Reformats chat messages as they are added to the chat component.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_338.class)
public class ChatComponentMixin {

    @ModifyVariable(method = "method_44811", at = @At("HEAD"), argsOnly = true)
    private class_2561 garmelin$format(class_2561 message) {
        // Nothing is rewritten before the config has loaded or when the server check fails.
        if (message == null || GarmeLin.CONFIG == null || !ServerGuard.isOnDonut()) {
            return message;
        }
        // Death/kill chat is reformatted regardless of the chat-formatter toggle.
        try {
            // A null result means the message is not a death line, so the general formatter gets a
            // turn.
            class_2561 death = DeathFormatter.format(message);
            if (death != null) return death;
        } catch (Throwable ignored) {}
        if (!GarmeLin.CONFIG.chat.enabled) {
            return message;
        }
        try {
            return ChatFormatter.format(message);
        } catch (Throwable t) {
            return message;
        }
    }
}
