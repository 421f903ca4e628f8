// Stand-in für Minecraft 26.x (UvMapping): bildet Textur-Koordinaten ab.
package net.minecraft.client.renderer.texture;

public interface UvMapping {
    float getU(float u);
    float getV(float v);
}
