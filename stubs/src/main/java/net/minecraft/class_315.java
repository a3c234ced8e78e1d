// Stand-in for the game's GameOptions (class_315): only the GUI scale (0 is automatic).
package net.minecraft;

public class class_315 {
    private final class_7172<Integer> guiScale = new class_7172<>(0);

    public class_7172<Integer> method_42474() { return guiScale; }
}
