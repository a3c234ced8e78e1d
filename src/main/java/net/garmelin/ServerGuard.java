package net.garmelin;

import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_642;

/** Tells whether the client is on the target server, so every feature stays off elsewhere. */
@Environment(EnvType.CLIENT)
public final class ServerGuard {
    private ServerGuard() {}

    /** True while connected to donutsmp.net or one of its subdomains, with or without a port. */
    public static boolean isOnDonut() {
        class_310 mc = class_310.method_1551();
        if (mc == null || mc.method_1562() == null) return false;
        class_642 entry = mc.method_1558();
        if (entry == null || entry.field_3761 == null) return false;
        String host = entry.field_3761.trim().toLowerCase(Locale.ROOT);
        int colon = host.indexOf(':');
        if (colon >= 0) host = host.substring(0, colon);
        // A trailing dot is the same host in its fully qualified form.
        if (host.endsWith(".")) host = host.substring(0, host.length() - 1);
        return host.equals("donutsmp.net") || host.endsWith(".donutsmp.net");
    }
}
