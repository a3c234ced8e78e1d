package net.garmelin.log;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2596;
import net.minecraft.class_2960;
import net.minecraft.class_3917;
import net.minecraft.class_3944;
import net.minecraft.class_7923;
import net.garmelin.GarmeLin;
import net.garmelin.ServerGuard;

/**
 * Debug-only DONUT packet tracer.
 * Logs inbound server->client packets (scoreboard and tab packets are handed to
 * their own loggers) and, when enabled, outbound client->server packets.
 * Movement/keep-alive spam is filtered unless logAllPackets is on.
 */
@Environment(EnvType.CLIENT)
public final class PacketLog {
    private PacketLog() {}

    /** Packet classes we never print (high-frequency noise). */
    private static final String[] SPAM = {
        "MoveEntity", "TeleportEntity", "EntityPositionSync", "SetEntityMotion",
        "RotateHead", "SetEntityData", "UpdateAttributes", "SetTime",
        "KeepAlive", "LevelChunkWithLight", "LightUpdate", "ChunkBatch",
        "SectionBlocksUpdate", "BlockUpdate", "SetChunkCacheCenter",
        "ForgetLevelChunk", "BlockEntityData", "UpdateMobEffect",
        "AddEntity", "RemoveEntities", "Animate", "TakeItemEntity",
        "SetEntityLink", "SetEquipment", "Sound", "BundleDelimiter",
        "SetPassengers", "BlockChangedAck", "SetCarriedItem",
        "PlayerPosition", "PlayerLook", "PlayerRotation", "Swing",
        "MovePlayer", "PlayerInput", "ClientTickEnd"
    };

    public static void recordInbound(class_2596<?> p) {
        if (p == null) return;
        // Both gates run before the routing below, so with devMode off or ServerGuard.isOnDonut()
        // false, ScoreboardLog and TabLog never receive packets either.
        if (!ServerGuard.isOnDonut() || !GarmeLin.CONFIG.devMode) return;
        // Scoreboard/tab packets have their OWN dedicated logs (ScoreboardLog /
        // TabLog) — don't duplicate them here.
        if (ScoreboardLog.handles(p)) { ScoreboardLog.log(p); return; }
        if (TabLog.handles(p))        { TabLog.log(p); return; }
        if (!GarmeLin.CONFIG.logPackets) return; // master off -> skip the noisy rest
        log("▼ IN ", p);
    }

    public static void recordOutbound(class_2596<?> p) {
        if (p == null) return;
        if (!ServerGuard.isOnDonut() || !GarmeLin.CONFIG.devMode
                || !GarmeLin.CONFIG.logOutbound) return;
        log("▲ OUT", p);
    }

    private static void log(String dir, class_2596<?> p) {
        String cls = p.getClass().getName();
        // The match is a substring test on the fully qualified name, so a short entry such as
        // "Sound" or "Swing" hides any class whose name contains it. logAllPackets skips the list
        // entirely.
        if (!GarmeLin.CONFIG.logAllPackets && isSpam(cls)) return;
        String name = p.getClass().getSimpleName();

        // OPEN CONTAINER: dump the window title + menu type + container id.
        if (p instanceof class_3944 open) {
            GarmeLin.LOGGER.info("[PKT {}] {}  ->  {}", dir, name, openScreenDetail(open));
        } else {
            GarmeLin.LOGGER.info("[PKT {}] {}", dir, name);
        }
    }

    /**
     * Each lookup has its own catch, so a failed type lookup still lets the title print. A string
     * is always returned, e.g. containerId=2 type=<error> title="<null>".
     */
    private static String openScreenDetail(class_3944 open) {
        String type;
        try {
            class_3917<?> h = open.method_17593();
            class_2960 id = class_7923.field_41187.method_10221(h);
            type = id == null ? "<unregistered>" : id.toString();
        } catch (Throwable t) { type = "<error>"; }
        String title;
        try {
            title = open.method_17594() == null ? "<null>" : open.method_17594().getString();
        } catch (Throwable t) { title = "<unavailable>"; }
        return "containerId=" + open.method_17592() + " type=" + type + " title=\"" + title + "\"";
    }

    /**
     * This is a case-sensitive linear scan over SPAM. The first hit wins.
     */
    private static boolean isSpam(String className) {
        for (String s : SPAM) if (className.contains(s)) return true;
        return false;
    }
}
