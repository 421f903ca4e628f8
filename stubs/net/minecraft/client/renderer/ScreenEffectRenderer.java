// Stand-in für Minecraft 26.x (ScreenEffectRenderer): das Feuer-Overlay (Mixin-Ziel submitFire);
// es verschiebt die Pose und reicht nichts ein.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

public class ScreenEffectRenderer {
    private static void submitFire(PoseStack poseStack, SubmitNodeCollector collector, TextureAtlasSprite sprite) {
        poseStack.pushPose();
        poseStack.translate(0.0f, -0.3f, 0.0f);
        poseStack.popPose();
    }
}
