// Stand-in for Fabric API's ClientReceiveMessageEvents: the game asks ALLOW_GAME before it shows a
// game message (chat line or action bar); one false drops the message.
package net.fabricmc.fabric.api.client.message.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_2561;

public final class ClientReceiveMessageEvents {
    public static final Event<AllowGame> ALLOW_GAME = Event.create(ls -> (m, o) -> ls.stream().allMatch(l -> l.allowReceiveGameMessage(m, o)));

    private ClientReceiveMessageEvents() {}

    @FunctionalInterface
    public interface AllowGame {
        boolean allowReceiveGameMessage(class_2561 message, boolean overlay);
    }
}
