// Stand-in für Minecraft 26.x (AvatarRenderer): Renderer des Spielermodells (Mixin-Ziele <init>,
// setupRotations, extractRenderState, shouldShowName).
package net.minecraft.client.renderer.entity.player;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Avatar;

public class AvatarRenderer extends LivingEntityRenderer<Avatar, AvatarRenderState, PlayerModel> {
    public AvatarRenderer(EntityRendererProvider.Context context, boolean slim) {
        super(context, new PlayerModel(LayerDefinition.create(PlayerModel.createMesh(), 64, 64).bakeRoot(), slim));
    }

    @Override public AvatarRenderState createRenderState() { return new AvatarRenderState(); }

    @Override public Identifier getTextureLocation(LivingEntityRenderState state) {
        // Always the wide default texture; Minecraft returns the texture of the skin in the state.
        return Identifier.fromNamespaceAndPath("minecraft", "textures/entity/player/wide/steve.png");
    }

    @Override
    public void extractRenderState(Avatar entity, AvatarRenderState state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        state.id = entity.getId();
        state.isSpectator = entity.isSpectator();
        state.nameTag = shouldShowName(entity, 0) ? entity.getDisplayName() : null;
    }

    protected void setupRotations(AvatarRenderState state, PoseStack poseStack, float bodyRot, float scale) {
        // Only the base yaw turn; Minecraft also handles swimming, gliding and other poses here.
        poseStack.mulPose(com.mojang.math.Axis.YP.rotationDegrees(180.0f - bodyRot));
    }

    protected boolean shouldShowName(Avatar entity, double distanceSq) {
        // Ignores distanceSq, which Minecraft checks against a range.
        return entity != Minecraft.getInstance().getCameraEntity() && !entity.isInvisible();
    }
}
