// Stand-in for the game's GameMode (class_1934).
package net.minecraft;

public enum class_1934 {
    field_9215("survival");

    private final String name;

    class_1934(String name) { this.name = name; }

    public String method_8381() { return name; }
}
