// Stand-in for the game's ChatMessageC2SPacket (class_2797): a line said in chat.
package net.minecraft;

public record class_2797(String chatMessage) implements class_2596<Object> {
}
