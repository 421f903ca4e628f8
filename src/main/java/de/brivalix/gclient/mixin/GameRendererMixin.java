package de.brivalix.gclient.mixin;

import de.brivalix.gclient.module.Module;
import de.brivalix.gclient.module.ModuleManager;

import net.minecraft.client.Camera;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Zoom über das Sichtfeld: das FOV wird durch den Zoomfaktor geteilt, der mit der Option
 * "Weich" dem Zielwert zeitabhängig nachgeführt wird.
 */
@Mixin(Camera.class)
public class GameRendererMixin {

    @Unique
    private static float brivalix$zoom = 1f;
    @Unique
    private static long brivalix$last;

    @Inject(method = "calculateFov(F)F", at = @At("RETURN"), cancellable = true, require = 1)
    private void brivalix$zoom(float partialTick, CallbackInfoReturnable<Float> cir) {
        Module m = ModuleManager.get("zoom");
        float target = ModuleManager.zoomTarget();
        long now = System.nanoTime();
        float dt = brivalix$last == 0 ? 0.016f : Math.min(0.1f, (now - brivalix$last) / 1e9f);
        brivalix$last = now;
        boolean smooth = m != null && m.on("Weich");
        brivalix$zoom = smooth ? brivalix$zoom + (target - brivalix$zoom) * Math.min(1f, dt * 12f) : target;
        ModuleManager.currentZoom = brivalix$zoom;
        if (brivalix$zoom > 1.001f) cir.setReturnValue(cir.getReturnValue() / brivalix$zoom);
    }
}
