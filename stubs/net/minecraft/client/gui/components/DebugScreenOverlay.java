// Stand-in für Minecraft 26.x (net.minecraft.client.gui.components.DebugScreenOverlay): meldet, ob
// der F3-Bildschirm offen ist (liest Minecraft.debugEntries).
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;

public class DebugScreenOverlay {
    public boolean showDebugScreen() { return Minecraft.getInstance().debugEntries.isOverlayVisible(); }
}
