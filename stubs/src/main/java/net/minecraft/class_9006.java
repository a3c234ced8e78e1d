// Stand-in for the game's ScoreboardScoreResetS2CPacket (class_9006): a null objective resets all.
package net.minecraft;

public record class_9006(String comp_2120, String comp_2121) implements class_2596<class_634> {
}
