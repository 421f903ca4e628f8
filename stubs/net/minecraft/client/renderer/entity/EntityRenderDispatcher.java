// Stand-in für Minecraft 26.x (net.minecraft.client.renderer.entity.EntityRenderDispatcher): entscheidet, ob ein Entity
// gezeichnet wird; hier immer ja (Mixin-Ziel shouldRender).
package net.minecraft.client.renderer.entity;

import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.world.entity.Entity;

public class EntityRenderDispatcher {
    public <E extends Entity> boolean shouldRender(E entity, Frustum frustum, double camX, double camY, double camZ) {
        return true;
    }
}
