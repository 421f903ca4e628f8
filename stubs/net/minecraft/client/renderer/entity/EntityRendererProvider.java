// Stand-in für Minecraft 26.x (EntityRendererProvider): baut einen Renderer aus dem Kontext.
package net.minecraft.client.renderer.entity;

@FunctionalInterface
public interface EntityRendererProvider {
    Object create(Context context);

    /** Kontext beim Anlegen eines Renderers (hier leer). */
    class Context {
    }
}
