// Stand-in for the game's InGameHud (class_329): the action bar, the chat, the tab list and the
// scoreboard sidebar.
package net.minecraft;

import java.util.Map;

public class class_329 {
    private final class_310 client;
    private final class_338 chatHud = new class_338();
    private final class_355 playerListHud = new class_355();
    public class_2561 overlayMessage;

    class_329(class_310 client) { this.client = client; }

    public class_338 method_1743() { return chatHud; }
    public class_355 method_1750() { return playerListHud; }

    public void method_1758(class_2561 message, boolean tinted) { overlayMessage = message; }

    public void method_1753(class_332 context, class_9779 tickCounter) {
        if (client.field_1687 == null) return;
        class_266 objective = client.field_1687.method_8428().method_1189(class_8646.field_45157);
        if (objective != null) method_1757(context, objective);
    }

    /** The game's own sidebar: the objective's name, then each score holder with its team's prefix and suffix. */
    public void method_1757(class_332 context, class_266 objective) {
        class_327 font = client.field_1772;
        int x = context.method_51421() - 100, y = context.method_51443() / 3;
        context.method_51439(font, objective.method_1114(), x, y, -1, false);
        class_269 sb = objective.method_1117();
        for (Map.Entry<String, Integer> e : sb.scores.getOrDefault(objective.method_1113(), Map.of()).entrySet()) {
            class_268 team = sb.teamOf(e.getKey());
            class_5250 line = class_2561.method_43473();
            if (team != null) line.method_10852(team.method_1144());
            line.method_27693(e.getKey());
            if (team != null) line.method_10852(team.method_1136());
            y += 9;
            context.method_51439(font, line, x, y, -1, false);
        }
    }
}
