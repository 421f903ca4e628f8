package de.brivalix.gclient.mixin;

import com.mojang.blaze3d.platform.FramerateLimitTracker;

import de.brivalix.gclient.module.Performance;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Dynamischer FPS-Cap: {@code getFramerateLimit} liefert den über
 * {@link Performance#frameLimit(int)} angepassten Wert.
 */
@Mixin(FramerateLimitTracker.class)
public abstract class FramerateMixin {

    @Inject(method = "getFramerateLimit", at = @At("RETURN"), cancellable = true)
    private void brivalix$dynamicFps(CallbackInfoReturnable<Integer> cir) {
        int v = cir.getReturnValueI();
        int n = Performance.frameLimit(v);
        if (n != v) cir.setReturnValue(n);
    }
}
