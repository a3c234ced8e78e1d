/*
 * Builds name tags with class_897.method_62426 and reads the colour of a character through
 * Play.colorAt. A player's tag is expected to be recoloured and another entity's not. Nothing
 * changes when customNameTags is off or the client is connected to another server.
 */
package net.garmelin.mixin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import net.garmelin.GarmeLin;
import net.garmelin.Play;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_2561;
import net.minecraft.class_897;

/** Job 9: the name tag the entity renderer builds is recoloured for players only. */
class NameTagTest {
    /**
     * Colour at character index 0 of the built tag, or null when that part carries none.
     */
    private static Integer tagColour(class_1297 entity) { return Play.colorAt(new class_897().method_62426(entity), 0); }

    @Test
    void aPlayersNameTagIsRecolouredAndAnotherEntitysIsNot() {
        Play.fresh();
        assertEquals(0xA2A9B5, tagColour(new class_1657("Steve")));
        class_2561 tag = new class_897().method_62426(new class_1657("Steve\u2605"));
        // Index 5 is the star after 'Steve', which stays uncoloured here.
        assertEquals(null, Play.colorAt(tag, 5), "a symbol configured without a colour keeps its own");
        assertEquals(null, tagColour(new class_1297("Zombie")));
        // The colour code just before %player_name% (&#123456, after &l&c<) decides the name
        // colour.
        GarmeLin.CONFIG.chat.format = "&l&c<&#123456%player_name%&a> %message%";
        assertEquals(0x123456, tagColour(new class_1657("Steve")), "the colour before %player_name% in the public template");
    }

    @Test
    void offTheServerOrSwitchedOffThePlayersNameTagIsUnchanged() {
        Play.fresh();
        GarmeLin.CONFIG.customNameTags = false;
        assertEquals(null, tagColour(new class_1657("Steve")), "switched off");
        Play.fresh();
        Play.mc().connect("play.other.net");
        assertEquals(null, tagColour(new class_1657("Steve")), "off server");
        Play.fresh();
    }
}
