package de.brivalix.gclient.mixin;

import de.brivalix.gclient.module.Freelook;

import net.minecraft.client.Camera;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Dreht die Kamera im Freelook-Modus unabhängig vom Spieler: Yaw/Pitch kommen direkt aus dem
 * Freelook-Zustand. In der 3-Personen-Vorderansicht wird Yaw um 180° gedreht und Pitch gespiegelt.
 */
@Mixin(Camera.class)
public abstract class CameraMixin {

    @Redirect(method = "alignWithEntity",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/client/Camera;setRotation(FF)V"))
    private void brivalix$freelook(Camera cam, float yRot, float xRot) {
        if (Freelook.active) {
            boolean front = Minecraft.getInstance().options.getCameraType() == CameraType.THIRD_PERSON_FRONT;
            float y = Freelook.yaw + (front ? 180f : 0f);
            float x = front ? -Freelook.pitch : Freelook.pitch;
            ((CameraInvoker) cam).brivalix$setRotation(y, x);
        } else {
            ((CameraInvoker) cam).brivalix$setRotation(yRot, xRot);
        }
    }

}
