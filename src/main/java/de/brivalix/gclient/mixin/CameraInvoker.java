package de.brivalix.gclient.mixin;

import net.minecraft.client.Camera;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/** Zugriff auf {@code Camera.setRotation} für Freelook. */
@Mixin(Camera.class)
public interface CameraInvoker {
    @Invoker("setRotation")
    void brivalix$setRotation(float yRot, float xRot);
}
