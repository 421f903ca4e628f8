/*
 * Lowers or hides the on-screen fire overlay according to the lowfire module's Feuer level. The
 * head hook either cancels the draw or pushes and shifts the pose stack. The return hook pops the
 * stack under the same conditions, which keeps pushes and pops paired.
 */
package de.brivalix.gclient.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import de.brivalix.gclient.module.Module;
import de.brivalix.gclient.module.ModuleManager;

import net.minecraft.client.renderer.ScreenEffectRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Verschiebt das Feuer-Overlay auf dem Bildschirm nach unten oder blendet es aus (Stufe 3). */
@Mixin(ScreenEffectRenderer.class)
public abstract class LowFireMixin {

    @Inject(method = "submitFire", at = @At("HEAD"), cancellable = true)
    private static void brivalix$lowFireStart(PoseStack poseStack, SubmitNodeCollector collector,
                                               TextureAtlasSprite sprite, CallbackInfo ci) {
        Module m = ModuleManager.get("lowfire");
        if (m == null || !m.enabled) return;
        // Level 3 skips the overlay entirely, so no pose is pushed.
        if (m.v("Feuer") == 3) { ci.cancel(); return; }
        poseStack.pushPose();
        // The downward shift grows with the level: 0 gives 0.08, 1 gives 0.16 and 2 gives 0.24.
        poseStack.translate(0.0f, -(0.08f + m.v("Feuer") * 0.08f), 0.0f);
    }

    @Inject(method = "submitFire", at = @At("RETURN"))
    private static void brivalix$lowFireEnd(PoseStack poseStack, SubmitNodeCollector collector,
                                             TextureAtlasSprite sprite, CallbackInfo ci) {
        Module m = ModuleManager.get("lowfire");
        // This check mirrors the head hook, so a pop happens only when a push did; with level 3 or
        // the module off, nothing was pushed.
        if (m != null && m.enabled && m.v("Feuer") != 3) poseStack.popPose();
    }
}
