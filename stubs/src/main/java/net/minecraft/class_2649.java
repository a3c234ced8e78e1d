// Stand-in for the game's InventoryS2CPacket (class_2649): the contents of an open container.
package net.minecraft;

import java.util.List;

public record class_2649(int syncId, List<class_1799> contents) implements class_2596<class_634> {
}
