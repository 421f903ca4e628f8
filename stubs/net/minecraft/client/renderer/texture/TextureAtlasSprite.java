// Stand-in für Minecraft 26.x (TextureAtlasSprite): ein Bild im Atlas (nur Name).
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.Identifier;

public record TextureAtlasSprite(Identifier name) {
}
