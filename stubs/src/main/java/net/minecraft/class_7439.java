// Stand-in for the game's GameMessageS2CPacket (class_7439): a chat line, or an action-bar text.
package net.minecraft;

public record class_7439(class_2561 content, boolean overlay) implements class_2596<class_634> {
}
