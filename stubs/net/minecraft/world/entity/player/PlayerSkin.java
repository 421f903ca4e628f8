// Stand-in für Minecraft 26.x (net.minecraft.world.entity.player.PlayerSkin): Körper-, Umhang- und Elytra-Textur plus Modellart.
package net.minecraft.world.entity.player;

import net.minecraft.core.ClientAsset;

public record PlayerSkin(ClientAsset.Texture body, ClientAsset.Texture cape, ClientAsset.Texture elytra,
                         PlayerModelType model, boolean secure) {
}
