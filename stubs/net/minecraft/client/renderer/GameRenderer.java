// Stand-in für Minecraft 26.x (net.minecraft.client.renderer.GameRenderer): nur das Wackeln bei
// Schaden (Mixin-Ziel bobHurt mit INVOKE PoseStack.rotateDegrees(Axis, float)).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import net.minecraft.client.renderer.state.level.CameraRenderState;

public class GameRenderer {
    public final CameraRenderState cameraRenderState = new CameraRenderState();

    private void bobHurt(CameraRenderState camera, PoseStack poseStack) {
        float hurt = camera.hurtTime;
        if (hurt <= 0) return;
        float angle = (float) Math.sin(hurt * hurt * hurt * Math.PI) * 14.0f;
        poseStack.rotateDegrees(Axis.ZP, -angle);
    }
}
