// Stand-in for the game's SoundEvents (class_3417): the sounds the mod plays.
package net.minecraft;

public final class class_3417 {
    public static final class_3414 field_15008 = new class_3414(class_2960.method_60656("entity.villager.no"));
    public static final class_3414 field_15015 = new class_3414(class_2960.method_60656("ui.button.click"));

    private class_3417() {}
}
