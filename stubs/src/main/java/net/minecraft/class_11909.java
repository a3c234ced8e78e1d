// Stand-in for the game's Click (class_11909): a mouse click at gui coordinates.
package net.minecraft;

public record class_11909(double comp_4798, double comp_4799, int button) {
}
