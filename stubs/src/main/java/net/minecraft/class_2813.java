// Stand-in for the game's ClickSlotC2SPacket (class_2813): a slot click sent to the server.
package net.minecraft;

public record class_2813(int syncId, int slot, int button, class_1713 actionType) implements class_2596<Object> {
}
