// Stand-in für Minecraft 26.x (net.minecraft.client.model.player.PlayerModel): Menschenmodell des Spielers.
package net.minecraft.client.model.player;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;

/**
 * Has no sleeve, jacket or trouser layers, unlike Minecraft's.
 */
public class PlayerModel extends HumanoidModel<AvatarRenderState> {
    public final boolean slim;

    public PlayerModel(ModelPart root, boolean slim) {
        super(root);
        this.slim = slim;
    }
}
