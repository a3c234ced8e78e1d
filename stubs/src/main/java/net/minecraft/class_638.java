// Stand-in for the game's ClientWorld (class_638): its scoreboard and dimension.
package net.minecraft;

public class class_638 {
    private final class_269 scoreboard = new class_269();
    private final class_5321<class_638> key = new class_5321<>(class_2960.method_60656("overworld"));

    public class_269 method_8428() { return scoreboard; }
    public class_5321<class_638> method_27983() { return key; }
}
