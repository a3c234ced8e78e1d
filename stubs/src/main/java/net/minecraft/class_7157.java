// Stand-in for the game's CommandRegistryAccess (class_7157).
package net.minecraft;

public interface class_7157 {
}
