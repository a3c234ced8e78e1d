// Stand-in for the game's RegistryKey (class_5321).
package net.minecraft;

public record class_5321<T>(class_2960 id) {
    public class_2960 method_29177() { return id; }
}
