// Stand-in für Minecraft 26.x (net.minecraft.client.input.MouseButtonInfo): Maustaste (1 = links, 3 = rechts) und Modifikatoren.
package net.minecraft.client.input;

public record MouseButtonInfo(int button, int modifiers) {
}
