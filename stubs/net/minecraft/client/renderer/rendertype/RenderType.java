// Stand-in für Minecraft 26.x (RenderType): Name und Textur eines Render-Typs.
package net.minecraft.client.renderer.rendertype;

import net.minecraft.resources.Identifier;

public record RenderType(String name, Identifier texture) {
}
