package net.garmelin.config.gui;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_437;
import net.garmelin.Config;
import net.garmelin.GarmeLin;

@Environment(EnvType.CLIENT)
public class ChatScreen extends EditorScreen {
    public ChatScreen(class_437 parent) {
        super(parent, "Chat Formatting");
        this.subtitle = "%player_name% and %message% are the placeholders";
    }

    @Override
    protected void collect() {
        Config.Chat chat = GarmeLin.CONFIG.chat;

        header("General");
        // This is the same field as the hub's "Chat formatting" toggle, so either screen can flip
        // it.
        toggle("Enabled", () -> chat.enabled, v -> chat.enabled = v);

        header("Output styling");
        colorText("Public chat", () -> chat.format, v -> chat.format = v);
        colorText("/msg received", () -> chat.dmIncoming, v -> chat.dmIncoming = v);
        colorText("/msg sent", () -> chat.dmOutgoing, v -> chat.dmOutgoing = v);

        header("What to listen for");
        note("How the SERVER writes lines, so the mod knows what to reformat. %sender% %recipient% %player_name% = a name, %message% = the rest.");
        // No setter is passed, so edits can only reach the config by changing the list this getter
        // returns.
        stringList("Public chat patterns", () -> chat.chatMatches);
        stringList("DM received patterns", () -> chat.dmIncomingMatches);
        stringList("DM sent patterns", () -> chat.dmOutgoingMatches);

        header("Rank symbol colours");
        note("Maps a rank symbol (+, camera, \u2605 \u2026) to a #RRGGBB colour. Empty = keep server colour.");
        // As with the lists, the map is edited in place through the getter alone.
        stringMap("Symbol colours", "symbol", "#RRGGBB", () -> chat.symbolColors);
    }
}
