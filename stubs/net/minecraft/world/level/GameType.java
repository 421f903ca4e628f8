// Stand-in für Minecraft 26.x (net.minecraft.world.level.GameType): Spielmodi.
package net.minecraft.world.level;

public enum GameType {
    SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR
}
