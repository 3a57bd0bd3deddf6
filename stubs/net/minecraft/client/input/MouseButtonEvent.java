// Stand-in for Minecraft's MouseButtonEvent: a press or release at a position in GUI units, with
// GLFW's button number (0 left, 1 right, 2 middle).
package net.minecraft.client.input;

public record MouseButtonEvent(double x, double y, int button) {
}
