// Stand-in für Minecraft 26.x (net.minecraft.world.entity.player.PlayerModelType): schmales oder breites Spielermodell.
package net.minecraft.world.entity.player;

public enum PlayerModelType {
    SLIM, WIDE
}
