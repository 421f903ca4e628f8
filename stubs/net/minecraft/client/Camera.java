// Stand-in für Minecraft 26.x (net.minecraft.client.Camera): hält Rotation und liefert das FOV aus
// den Optionen; alignWithEntity übernimmt die Blickrichtung der Kamera-Entity über setRotation
// (Mixin-Ziele setRotation(FF)V, alignWithEntity, calculateFov(F)F).
package net.minecraft.client;

import net.minecraft.world.entity.Entity;

public class Camera {
    private float yRot, xRot;

    public void alignWithEntity(float partialTicks) {
        Entity e = Minecraft.getInstance().getCameraEntity();
        if (e != null) setRotation(e.getYRot(), e.getXRot());
    }

    protected void setRotation(float yRot, float xRot) {
        this.yRot = yRot;
        this.xRot = xRot;
    }

    public float calculateFov(float partialTicks) {
        return Minecraft.getInstance().options.fov().get().floatValue();
    }

    public float yRot() { return yRot; }
    public float xRot() { return xRot; }
}
