// Stand-in für Minecraft 26.x (net.minecraft.client.input.MouseButtonEvent): Mausklick in
// GUI-Koordinaten; Taste 1 = links, 3 = rechts.
package net.minecraft.client.input;

public record MouseButtonEvent(double x, double y, int button) {
    public MouseButtonInfo buttonInfo() { return new MouseButtonInfo(button, 0); }
}
