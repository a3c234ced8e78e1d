// Stand-in for the game's ClientPlayNetworkHandler (class_634): sends commands, chat and packets,
// and applies the server's packets to the client. A command that the client's own command
// dispatcher knows runs on the client, as Fabric API's client commands do.
package net.minecraft;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;

public class class_634 {
    final class_310 client;
    private final class_2535 connection;
    private final Map<UUID, class_640> players = new LinkedHashMap<>();

    public class_634(class_310 client, class_2535 connection) {
        this.client = client;
        this.connection = connection;
        connection.listener = this;
    }

    public class_2535 getConnection() { return connection; }

    public void method_45730(String command) {
        try {
            // Any CommandSyntaxException sends the command to the server; Fabric API forwards only
            // unknown commands and shows the errors of known client ones.
            ClientCommandManager.getActiveDispatcher().execute(command, new FabricClientCommandSource() {});
            return;
        } catch (CommandSyntaxException notClientSide) {
            // Not a client command: it goes to the server.
        }
        method_52787(new class_7472(command));
    }

    public void method_45729(String message) { method_52787(new class_2797(message)); }

    public void method_52787(class_2596<?> packet) { connection.method_10743(packet); }

    public class_640 method_73471(String name) {
        for (class_640 e : players.values()) if (e.method_2966().name().equals(name)) return e;
        return null;
    }

    void apply(class_2596<?> packet) {
        class_329 hud = client.field_1705;
        if (packet instanceof class_7439 m) {
            // Only the allow event fires here; Fabric API also fires its modify and receive events
            // for game messages.
            if (!ClientReceiveMessageEvents.ALLOW_GAME.invoker().allowReceiveGameMessage(m.content(), m.overlay())) return;
            if (m.overlay()) hud.method_1758(m.content(), false);
            else hud.method_1743().method_44811(m.content());
        } else if (packet instanceof class_2772 t) {
            hud.method_1750().method_1925(t.comp_2282());
            hud.method_1750().method_1924(t.comp_2283());
        } else if (packet instanceof class_3944 o) {
            class_3917<?> type = o.method_17593();
            // Every type opens as a generic container; the game builds the handler that its type
            // names.
            class_1707 handler = new class_1707(type, o.method_17592(), client.field_1724.method_31548(),
                    new class_1277(type.rows * 9), type.rows);
            client.field_1724.field_7512 = handler;
            client.method_1507(new class_476(handler, client.field_1724.method_31548(), o.method_17594()));
        } else if (packet instanceof class_2649 inv) {
            class_1703 handler = client.field_1724.field_7512;
            // A packet for sync id 0 is dropped while another container is open; the game always
            // applies it to the player's own inventory.
            if (handler.field_7763 != inv.syncId()) return;
            for (int i = 0; i < inv.contents().size() && i < handler.field_7761.size(); i++)
                handler.method_7611(i).method_7673(inv.contents().get(i));
        } else if (packet instanceof class_2703 list) {
            for (class_2703.class_2705 e : list.method_46329()) {
                class_640 entry = list.method_46327().contains(class_2703.class_5893.field_29136)
                        ? players.computeIfAbsent(e.comp_1106(), id -> new class_640(e.comp_1107()))
                        : players.get(e.comp_1106());
                if (entry != null && list.method_46327().contains(class_2703.class_5893.field_29139))
                    entry.displayName = e.comp_1111();
            }
        } else if (packet instanceof class_7828 rm) {
            rm.comp_1105().forEach(players::remove);
        } else if (client.field_1687 != null) {
            applyScoreboard(client.field_1687.method_8428(), packet);
        }
    }

    private static void applyScoreboard(class_269 sb, class_2596<?> packet) {
        if (packet instanceof class_2751 o) {
            if (o.method_11837() == 1) sb.removeObjective(o.method_11835());
            else sb.addObjective(o.method_11835(), o.method_11836()).displayName = o.method_11836();
        } else if (packet instanceof class_2736 d) {
            sb.setObjectiveSlot(d.method_11806(), sb.getObjective(d.method_11804()));
        } else if (packet instanceof class_2757 s) {
            sb.setScore(s.comp_2122(), s.comp_2123(), s.comp_2124());
        } else if (packet instanceof class_9006 r) {
            sb.resetScore(r.comp_2120(), r.comp_2121());
        } else if (packet instanceof class_5900 t) {
            if (t.method_34176() == 1) { sb.removeTeam(t.method_34177()); return; }
            class_268 team = t.method_34176() == 0 ? sb.addTeam(t.method_34177()) : sb.getTeam(t.method_34177());
            if (team == null) return;
            t.method_34179().ifPresent(p -> { team.setPrefix(p.method_34187()); team.setSuffix(p.method_34188()); });
            if (t.method_34176() == 4) team.members.removeAll(t.method_34178());
            else if (t.method_34176() != 2) team.members.addAll(t.method_34178());
        }
    }

}
