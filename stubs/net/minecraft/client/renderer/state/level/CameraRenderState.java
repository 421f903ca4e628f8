// Stand-in für Minecraft 26.x (CameraRenderState): Zustand der Kamera-Entity fürs Zeichnen.
package net.minecraft.client.renderer.state.level;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

public class CameraRenderState {
    public LivingEntityRenderState entityRenderState;
    /** Schaden-Wackeln 0..1. */
    public float hurtTime;
}
