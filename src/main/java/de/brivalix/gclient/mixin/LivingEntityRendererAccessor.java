/*
 * Exposes LivingEntityRenderer's addLayer through an invoker, so code outside the renderer can
 * attach an extra render layer to a renderer instance.
 */
package de.brivalix.gclient.mixin;

import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(LivingEntityRenderer.class)
public interface LivingEntityRendererAccessor {
    @Invoker("addLayer")
    boolean brivalix$addLayer(RenderLayer<?, ?> layer);
}
