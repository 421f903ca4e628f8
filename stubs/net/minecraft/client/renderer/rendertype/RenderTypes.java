// Stand-in für Minecraft 26.x (RenderTypes): Fabriken der Entity-Render-Typen, die die Mod nutzt.
package net.minecraft.client.renderer.rendertype;

import net.minecraft.resources.Identifier;

public final class RenderTypes {
    private RenderTypes() {}

    public static RenderType entitySolid(Identifier tex) { return new RenderType("entity_solid", tex); }
    public static RenderType entityCutout(Identifier tex) { return new RenderType("entity_cutout", tex); }
    public static RenderType entityTranslucent(Identifier tex) { return new RenderType("entity_translucent", tex); }
    public static RenderType eyes(Identifier tex) { return new RenderType("eyes", tex); }
    /**
     * The u and v scroll offsets are dropped; Minecraft builds them into the render type.
     */
    public static RenderType energySwirl(Identifier tex, float u, float v) { return new RenderType("energy_swirl", tex); }
}
