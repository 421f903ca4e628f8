// Stand-in für Minecraft 26.x (LivingEntityRenderState): Zeichen-Zustand eines Lebewesens.
package net.minecraft.client.renderer.entity.state;

public class LivingEntityRenderState extends EntityRenderState {
    public float bodyRot, yRot, xRot;
    public boolean isDeadOrDying;
}
