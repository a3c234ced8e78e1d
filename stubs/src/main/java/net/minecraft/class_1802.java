// Stand-in for the game's Items (class_1802): the items the mod names; all of them are in the item
// registry of class_7923.
package net.minecraft;

public final class class_1802 {
    public static final class_1792 field_8162 = get("air");
    public static final class_1792 field_8077 = get("barrier");
    public static final class_1792 field_8407 = get("paper");
    public static final class_1792 field_8879 = get("gray_stained_glass_pane");

    private class_1802() {}

    private static class_1792 get(String id) { return class_7923.field_41178.method_17966(class_2960.method_60656(id)).orElseThrow(); }
}
