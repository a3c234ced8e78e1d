// Stand-in for the game's ClientPlayerInteractionManager (class_636): slot clicks go to the server.
package net.minecraft;

public class class_636 {
    private final class_310 client;

    class_636(class_310 client) { this.client = client; }

    public void method_2906(int syncId, int slotId, int button, class_1713 actionType, class_1657 player) {
        // The game drops a click for a container that is not the one open.
        if (syncId != player.field_7512.field_7763) return;
        client.method_1562().method_52787(new class_2813(syncId, slotId, button, actionType));
    }
}
