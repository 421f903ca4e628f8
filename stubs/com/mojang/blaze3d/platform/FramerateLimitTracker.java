// Stand-in für Minecraft 26.x (com.mojang.blaze3d.platform.FramerateLimitTracker): liefert das
// FPS-Limit aus den Optionen (Mixin-Ziel getFramerateLimit).
package com.mojang.blaze3d.platform;

import net.minecraft.client.Minecraft;

public class FramerateLimitTracker {
    public int getFramerateLimit() {
        // Options value only; Minecraft lowers it when minimized.
        return Minecraft.getInstance().options.framerateLimit().get();
    }
}
