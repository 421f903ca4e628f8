// Stand-in für Minecraft 26.x (AvatarRenderState): Zeichen-Zustand eines Spielermodells
// (Entity-Id, Skin, Umhang-Werte, Hut-/Umhang-Sichtbarkeit).
package net.minecraft.client.renderer.entity.state;

import net.minecraft.world.entity.player.PlayerSkin;

public class AvatarRenderState extends HumanoidRenderState {
    public int id;
    public PlayerSkin skin;
    public boolean showHat = true;
    public boolean showCape = true;
    public boolean isSpectator;
    public float capeFlap, capeLean, capeLean2;
}
