// Stand-in for the game's ScoreboardScoreUpdateS2CPacket (class_2757).
package net.minecraft;

import java.util.Optional;

public record class_2757(String comp_2122, String comp_2123, int comp_2124, Optional<class_2561> comp_2125)
        implements class_2596<class_634> {
}
