/*
 * Mirrors client network traffic into PacketLog by injecting at the start of the connection's
 * receive and send methods; packets are only observed and are never altered or cancelled.
 */
package net.garmelin.mixin.client;

import io.netty.channel.ChannelHandlerContext;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2535;
import net.minecraft.class_2596;
import net.garmelin.log.PacketLog;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Passes every packet received and sent by the client connection to {@link PacketLog}.
 * The outbound hook is optional ({@code require = 0}).
 */
@Environment(EnvType.CLIENT)
@Mixin(class_2535.class)
public class ConnectionMixin {

    @Inject(method = "method_10770", at = @At("HEAD"))
    private void garmelin$onInbound(ChannelHandlerContext context, class_2596<?> packet,
                                       CallbackInfo ci) {
        PacketLog.recordInbound(packet);
    }

    /**
     * With require = 0, a missing target method makes this injection silently skip instead of
     * failing mixin application, so only inbound logging would remain.
     */
    @Inject(method = "method_10743", at = @At("HEAD"), require = 0)
    private void garmelin$onOutbound(class_2596<?> packet, CallbackInfo ci) {
        PacketLog.recordOutbound(packet);
    }
}
