/*
 * Marks the inventory player preview while it is drawn and turns that preview about its vertical
 * axis. The head and return hooks bracket the preview call, so PreviewSpin.inGui is true only
 * during that call, which lets other hooks tell the preview apart from the world. The argument
 * hook adds PreviewSpin.yaw to the pose that is passed to the entity draw call.
 */
package de.brivalix.gclient.mixin;

import de.brivalix.gclient.gui.PreviewSpin;

import net.minecraft.client.gui.screens.inventory.InventoryScreen;

import org.joml.Quaternionf;
import org.joml.Quaternionfc;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Spielervorschau im Inventar: markiert die GUI-Darstellung (PreviewSpin.inGui)
 *  und dreht die Pose-Quaternion um PreviewSpin.yaw. */
@Mixin(InventoryScreen.class)
public class InventoryEntityMixin {

    @Inject(method = "extractEntityInInventoryFollowsMouse", at = @At("HEAD"), require = 0)
    private static void gg$guiStart(CallbackInfo ci) { PreviewSpin.inGui = true; }

    @Inject(method = "extractEntityInInventoryFollowsMouse", at = @At("RETURN"), require = 0)
    private static void gg$guiEnd(CallbackInfo ci) { PreviewSpin.inGui = false; }

    /**
     * Index 3 is the first of the two quaternion parameters in the target signature.
     */
    @ModifyArg(method = "extractEntityInInventoryFollowsMouse",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/client/gui/GuiGraphicsExtractor;entity(Lnet/minecraft/client/renderer/entity/state/EntityRenderState;FLorg/joml/Vector3fc;Lorg/joml/Quaternionfc;Lorg/joml/Quaternionfc;IIII)V"),
            index = 3, require = 0)
    private static Quaternionfc gg$spin(Quaternionfc pose) {
        float yaw = PreviewSpin.yaw;
        // A zero yaw returns the original object, so nothing is allocated while the preview is not
        // turned.
        if (yaw == 0.0f) return pose;
        // The pose is copied into a new Quaternionf before rotateY, so the caller's quaternion
        // stays unchanged.
        return new Quaternionf(pose).rotateY(yaw);
    }
}
