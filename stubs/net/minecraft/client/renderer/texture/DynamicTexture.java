// Stand-in für Minecraft 26.x (DynamicTexture): hält ein NativeImage; upload() zählt nur die Uploads.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;
import java.util.function.Supplier;

public class DynamicTexture extends AbstractTexture {
    private final Supplier<String> label;
    private final NativeImage pixels;
    public int uploads;

    public DynamicTexture(Supplier<String> label, NativeImage image) {
        this.label = label;
        this.pixels = image;
    }

    public DynamicTexture(Supplier<String> label, int width, int height, boolean clear) {
        this(label, new NativeImage(width, height, clear));
    }

    public NativeImage getPixels() { return pixels; }
    /**
     * Only counts calls; Minecraft copies the pixels to the GPU texture.
     */
    public void upload() { uploads++; }
    public String label() { return label.get(); }
}
