// Stand-in für Minecraft 26.x (EntityRenderState): Zeichen-Zustand einer Entity (einfache Felder).
package net.minecraft.client.renderer.entity.state;

import net.minecraft.network.chat.Component;

public class EntityRenderState {
    public double x, y, z;
    public float ageInTicks;
    public boolean isInvisible;
    public Component nameTag;
}
