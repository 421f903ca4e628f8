// Stand-in für Minecraft 26.x (net.minecraft.client.MouseHandler): hält die Mausposition in
// Fensterpixeln (Felder xpos/ypos setzt der Host) und rechnet sie in GUI-Koordinaten um; turnPlayer gibt die
// gesammelte Mausbewegung an player.turn weiter, onScroll das Mausrad an den Bildschirm oder die Hotbar (Mixin-Ziele).
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

public class MouseHandler {
    public double xpos, ypos;
    /** Host: gesammelte Mausbewegung seit dem letzten turnPlayer. */
    public double accumulatedDX, accumulatedDY;

    /**
     * Passes the raw accumulated movement; Minecraft first scales it by the mouse sensitivity
     * option.
     */
    public void turnPlayer(double movementTime) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null) mc.player.turn(accumulatedDX, accumulatedDY);
        accumulatedDX = accumulatedDY = 0;
    }

    public void onScroll(long window, double xOffset, double yOffset) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.gui.screen() != null) {
            mc.gui.screen().mouseScrolled(getScaledXPos(mc.getWindow()), getScaledYPos(mc.getWindow()), xOffset, yOffset);
        } else if (mc.player != null && yOffset != 0) {
            var inv = mc.player.getInventory();
            inv.setSelectedSlot(Math.floorMod(inv.getSelectedSlot() - (int) Math.signum(yOffset), 9));
        }
    }

    public double getScaledXPos(Window w) { return xpos * w.getGuiScaledWidth() / Math.max(1, w.getScreenWidth()); }
    public double getScaledYPos(Window w) { return ypos * w.getGuiScaledHeight() / Math.max(1, w.getScreenHeight()); }
}
