// Stand-in für Minecraft 26.x (OverlayTexture): der Wert "kein Overlay".
package net.minecraft.client.renderer.texture;

public final class OverlayTexture {
    private OverlayTexture() {}

    public static final int NO_OVERLAY = 10 << 16;
}
