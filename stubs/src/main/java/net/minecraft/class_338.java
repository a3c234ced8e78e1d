// Stand-in for the game's ChatHud (class_338): keeps the chat lines.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_338 {
    public final List<class_2561> messages = new ArrayList<>();

    public void method_44811(class_2561 message) { messages.add(message); }
}
