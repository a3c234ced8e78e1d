/*
 * Forces a GUI scale through the mod menu's General & features screen and checks the option read
 * via method_42474 and the window's scale factor. A value above zero overwrites both, while 0
 * leaves a value the test set itself untouched.
 */
package net.garmelin.config.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import net.garmelin.Play;
import net.garmelin.config.Desk;
import net.minecraft.class_7172;

/** Job 19: a forced GUI scale. */
@ExtendWith(Desk.class)
class GuiScaleTest {
    private static void force(String scale) {
        Desk.modMenu(null);
        Desk.press("General & features", "Open");
        Desk.fill("Forced GUI scale (0=off)", scale);
        Play.esc();
        Play.esc();
        // The tick after both escapes is the point where the forced value is applied.
        Play.tick();
    }

    @Test
    void aScaleAboveZeroIsSetOnTheNextTickAndZeroLeavesThePlayersOwn() {
        class_7172<Integer> option = Play.mc().field_1690.method_42474();
        force("2");
        assertEquals(2, option.method_41724());
        assertEquals(2, Play.mc().method_22683().getScaleFactor());
        option.method_41748(3);
        Play.mc().method_15993();
        force("0");
        assertEquals(3, option.method_41724());
        assertEquals(3, Play.mc().method_22683().getScaleFactor());
    }
}
