/*
 * Block entities are drawn only when both the renderer's own visibility check and the client's
 * distance setting allow it, by wrapping the single shouldRender call inside
 * tryExtractRenderState.
 */
package de.brivalix.gclient.mixin;

import de.brivalix.gclient.module.Performance;

import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/** Block-Entity-Distanz: Truhen, Schilder usw. jenseits der eingestellten Distanz nicht zeichnen. */
@Mixin(BlockEntityRenderDispatcher.class)
public class BlockEntityCullingMixin {

    /**
     * With require = 0 the mixin still loads if the target call is not found, and block entities
     * are then drawn as vanilla decides.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    @Redirect(method = "tryExtractRenderState",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/client/renderer/blockentity/BlockEntityRenderer;shouldRender(Lnet/minecraft/world/level/block/entity/BlockEntity;Lnet/minecraft/world/phys/Vec3;)Z"),
            require = 0)
    private boolean brivalix$cullBlockEntity(BlockEntityRenderer renderer, BlockEntity be, Vec3 cameraPos) {
        // The vanilla check runs first, and && stops early, so Performance.cullBlockEntity is only
        // asked about block entities that would otherwise be drawn.
        return renderer.shouldRender(be, cameraPos) && !Performance.cullBlockEntity(be, cameraPos);
    }
}
