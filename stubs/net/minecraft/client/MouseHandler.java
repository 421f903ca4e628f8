// Stand-in für Minecraft 26.x (net.minecraft.client.MouseHandler): hält die Mausposition in
// Fensterpixeln (Felder xpos/ypos setzt der Host) und rechnet sie in GUI-Koordinaten um.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

public class MouseHandler {
    public double xpos, ypos;

    public double getScaledXPos(Window w) { return xpos * w.getGuiScaledWidth() / Math.max(1, w.getScreenWidth()); }
    public double getScaledYPos(Window w) { return ypos * w.getGuiScaledHeight() / Math.max(1, w.getScreenHeight()); }
}
