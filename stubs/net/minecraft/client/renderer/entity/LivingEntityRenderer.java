// Stand-in für Minecraft 26.x (LivingEntityRenderer): hält Modell und Schichten (Mixin-Ziele addLayer,
// extractRenderState, getRenderType mit INVOKE getTextureLocation); submit reicht jede Schicht ein.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;

public abstract class LivingEntityRenderer<T extends LivingEntity, S extends LivingEntityRenderState, M extends EntityModel<? super S>>
        extends EntityRenderer<T, S> implements RenderLayerParent<S, M> {
    protected M model;
    /** Host: die angehängten Schichten in Reihenfolge. */
    public final List<RenderLayer<S, M>> layers = new ArrayList<>();

    protected LivingEntityRenderer(EntityRendererProvider.Context context, M model) {
        super(context);
        this.model = model;
    }

    @Override public M getModel() { return model; }

    protected final boolean addLayer(RenderLayer<S, M> layer) { return layers.add(layer); }

    public abstract Identifier getTextureLocation(LivingEntityRenderState state);

    protected RenderType getRenderType(S state) { return RenderTypes.entityCutout(getTextureLocation(state)); }

    @Override
    public void extractRenderState(T entity, S state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        // bodyRot stays unset and yRot is the raw entity yaw here, while Minecraft interpolates
        // both and stores yRot relative to the body.
        state.yRot = entity.getYRot();
        state.xRot = entity.getXRot();
        state.isDeadOrDying = entity.isDeadOrDying();
    }

    /** Host: alle Schichten für diesen Zustand einreichen. */
    public void submit(S state, PoseStack poseStack, SubmitNodeCollector collector, int light) {
        // Only the layers are submitted here; Minecraft also submits the model itself before its
        // layers.
        for (RenderLayer<S, M> layer : layers) layer.submit(poseStack, collector, light, state, state.yRot, state.xRot);
    }
}
