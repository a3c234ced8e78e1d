// Stand-in for Fabric API's PacketSender: handed to the join event; nothing is sent through it.
package net.fabricmc.fabric.api.networking.v1;

public interface PacketSender {
}
