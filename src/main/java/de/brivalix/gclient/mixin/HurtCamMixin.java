/*
 * Weakens or removes the camera tilt that plays when the player is hurt, controlled by the
 * "nohurtcam" module's "Stärke" value. The head injection chooses a scale factor or cancels the
 * tilt outright. The argument modifier then multiplies each rotation angle by that factor.
 */
package de.brivalix.gclient.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import de.brivalix.gclient.module.Module;
import de.brivalix.gclient.module.ModuleManager;

import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(GameRenderer.class)
public abstract class HurtCamMixin {

    /**
     * This factor is shared by both injectors and reset to 1 at the start of every call. With the
     * module off, or while dying, angles therefore pass through unscaled.
     */
    @Unique private static float gg$factor = 1f;

    @Inject(method = "bobHurt", at = @At("HEAD"), cancellable = true)
    private void brivalix$noHurtCam(CameraRenderState cam, PoseStack poseStack, CallbackInfo ci) {
        gg$factor = 1f;
        if (!ModuleManager.on("nohurtcam")) return;
        // Beim Sterben bleibt der Effekt unverändert.
        boolean dying = cam.entityRenderState != null && cam.entityRenderState.isDeadOrDying;
        if (dying) return;
        Module m = ModuleManager.get("nohurtcam");
        int v = m.v("Stärke");
        if (v == 0) { ci.cancel(); return; }  // komplett aus → ganzen Winkel-Block überspringen
        // A Stärke of 2 gives a factor of 0.5, which halves each tilt angle.
        gg$factor = v * 0.25f;                // je Stärke-Stufe 25 % der Rotation
    }

    // Skaliert die Rotationswinkel in bobHurt mit dem Stärke-Faktor.
    @ModifyArg(method = "bobHurt",
            at = @At(value = "INVOKE",
                    target = "Lcom/mojang/blaze3d/vertex/PoseStack;rotateDegrees(Lcom/mojang/math/Axis;F)V"),
            index = 1, require = 0)
    private float brivalix$scaleHurt(float deg) {
        return deg * gg$factor;
    }
}
