// Stand-in für Minecraft 26.x (net.minecraft.client.gui.components.PlayerFaceExtractor): Kopf eines
// Spielers als Symbol; zeichnet nur eine Fläche.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.world.item.component.ResolvableProfile;

public final class PlayerFaceExtractor {
    private PlayerFaceExtractor() {}

    public static void extractRenderState(GuiGraphicsExtractor g, ResolvableProfile profile, int x, int y, int size) {
        g.fill(x, y, x + size, y + size, 0xFF808080);
    }

    public static void extractRenderState(GuiGraphicsExtractor g, net.minecraft.world.entity.player.PlayerSkin skin, int x, int y, int size) {
        g.fill(x, y, x + size, y + size, 0xFF808080);
    }

    /**
     * color is ignored here; the game tints the face with it.
     */
    public static void extractRenderState(GuiGraphicsExtractor g, net.minecraft.world.entity.player.PlayerSkin skin, int x, int y, int size, int color) {
        g.fill(x, y, x + size, y + size, 0xFF808080);
    }
}
