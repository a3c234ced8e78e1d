// Stand-in for the game's CommandExecutionC2SPacket (class_7472): a command sent to the server.
package net.minecraft;

public record class_7472(String command) implements class_2596<Object> {
}
