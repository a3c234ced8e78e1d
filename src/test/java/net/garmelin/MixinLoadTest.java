package net.garmelin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import org.junit.jupiter.api.Test;

import net.minecraft.class_2561;
import net.minecraft.class_2583;

/** The loader applies the mod's mixins: a chat line reaching the chat HUD comes out reformatted. */
class MixinLoadTest {
    @Test
    void chatLineIsReformattedWhenItReachesTheChatHud() {
        Play.fresh();
        Play.chatLine(class_2561.method_43470("Steve: hi"));
        class_2561 shown = Play.mc().field_1705.method_1743().messages.get(0);
        assertEquals("Steve: hi", shown.getString());
        assertNotEquals(class_2583.field_24360, shown.method_10866(), "the public chat template colours the line");
    }
}
