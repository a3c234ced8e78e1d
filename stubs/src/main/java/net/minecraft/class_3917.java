// Stand-in for the game's ScreenHandlerType (class_3917): the generic chest layouts, by rows.
package net.minecraft;

public final class class_3917<T extends class_1703> {
    public static final class_3917<class_1707> field_18664 = new class_3917<>(1);
    public static final class_3917<class_1707> field_18665 = new class_3917<>(2);
    public static final class_3917<class_1707> field_17326 = new class_3917<>(3);
    public static final class_3917<class_1707> field_18666 = new class_3917<>(4);
    public static final class_3917<class_1707> field_18667 = new class_3917<>(5);
    public static final class_3917<class_1707> field_17327 = new class_3917<>(6);

    /**
     * The game's type holds a handler factory, not a row count.
     */
    final int rows;

    private class_3917(int rows) { this.rows = rows; }
}
