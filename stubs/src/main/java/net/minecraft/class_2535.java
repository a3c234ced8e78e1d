// Stand-in for the game's ClientConnection (class_2535). No connection is made: what the client
// sends is kept in `sent`, as the stand-in server's record, and a line said in chat comes back
// from that server as a public chat line. Packets from the server arrive through method_10770.
package net.minecraft;

import io.netty.channel.ChannelHandlerContext;
import java.util.ArrayList;
import java.util.List;

public class class_2535 {
    public final List<class_2596<?>> sent = new ArrayList<>();
    class_634 listener;

    public void method_10770(ChannelHandlerContext context, class_2596<?> packet) {
        listener.apply(packet);
    }

    public void method_10743(class_2596<?> packet) {
        sent.add(packet);
        if (packet instanceof class_2797 chat && listener.client.field_1724 != null) {
            String name = listener.client.field_1724.method_5477().getString();
            method_10770(null, new class_7439(class_2561.method_43470(name + ": " + chat.chatMessage()), false));
        }
    }
}
