/*
 * Vanilla's entity render decision can only be narrowed, from visible to hidden, using the
 * client's distance and occlusion culling.
 */
package de.brivalix.gclient.mixin;

import de.brivalix.gclient.module.Performance;

import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Entity-Culling: was Vanilla zeichnen würde, fällt weg, wenn es zu weit weg oder hinter einer Wand ist. */
@Mixin(EntityRenderDispatcher.class)
public class EntityCullingMixin {

    /**
     * Injecting at RETURN means vanilla's result is already computed; cancellable is needed so
     * setReturnValue can override it.
     */
    @Inject(method = "shouldRender(Lnet/minecraft/world/entity/Entity;Lnet/minecraft/client/renderer/culling/Frustum;DDD)Z",
            at = @At("RETURN"), cancellable = true, require = 0)
    private void brivalix$cullEntity(Entity entity, Frustum frustum, double camX, double camY, double camZ,
                                     CallbackInfoReturnable<Boolean> cir) {
        // Performance.cullEntity runs only when vanilla said true, so entities vanilla already
        // rejects are never checked and never made visible.
        if (cir.getReturnValueZ() && Performance.cullEntity(entity, camX, camY, camZ)) cir.setReturnValue(false);
    }
}
