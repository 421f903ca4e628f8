// Stand-in für Minecraft 26.x (net.minecraft.client.renderer.RenderPipelines): benannte Pipelines.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderPipeline;

/**
 * Holds only two of Minecraft's pipelines.
 */
public final class RenderPipelines {
    private RenderPipelines() {}

    public static final RenderPipeline GUI = new RenderPipeline("gui");
    public static final RenderPipeline GUI_TEXTURED = new RenderPipeline("gui_textured");
}
