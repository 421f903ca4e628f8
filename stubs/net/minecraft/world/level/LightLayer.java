// Stand-in für Minecraft 26.x (net.minecraft.world.level.LightLayer): Himmels- und Blocklicht.
package net.minecraft.world.level;

public enum LightLayer {
    SKY, BLOCK
}
