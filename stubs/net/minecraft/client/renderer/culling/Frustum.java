// Stand-in für Minecraft 26.x (net.minecraft.client.renderer.culling.Frustum): Sichtkegel der Kamera; hier ohne Inhalt,
// nur als Parametertyp von EntityRenderDispatcher.shouldRender.
package net.minecraft.client.renderer.culling;

public class Frustum {
}
