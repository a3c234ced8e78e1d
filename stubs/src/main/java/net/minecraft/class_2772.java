// Stand-in for the game's PlayerListHeaderS2CPacket (class_2772): the tab list's header and footer.
package net.minecraft;

public record class_2772(class_2561 comp_2282, class_2561 comp_2283) implements class_2596<class_634> {
}
