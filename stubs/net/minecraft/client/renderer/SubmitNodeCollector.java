// Stand-in für Minecraft 26.x (net.minecraft.client.renderer.SubmitNodeCollector): zeichnet nichts,
// merkt sich nur die eingereichten Modellteile (Host/Test kann sie zählen).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.texture.UvMapping;

public class SubmitNodeCollector {
    /** Host: eingereichte Teile mit ihrem Render-Typ. */
    public final List<Submitted> parts = new ArrayList<>();

    public record Submitted(ModelPart part, RenderType renderType, int light, int overlay) {}

    public void submitModelPart(ModelPart part, PoseStack poseStack, RenderType renderType, int light, int overlay,
                                UvMapping uvMapping) {
        parts.add(new Submitted(part, renderType, light, overlay));
    }
}
