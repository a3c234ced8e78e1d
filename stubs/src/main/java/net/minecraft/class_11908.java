// Stand-in for the game's KeyInput (class_11908): a key press (32 is Space, 256 Escape, 257
// Enter, 259 Backspace).
package net.minecraft;

public record class_11908(int comp_4795) {
}
