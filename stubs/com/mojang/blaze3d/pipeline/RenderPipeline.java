// Stand-in für Minecraft 26.x (com.mojang.blaze3d.pipeline.RenderPipeline): nur ein Name.
package com.mojang.blaze3d.pipeline;

public record RenderPipeline(String name) {
}
