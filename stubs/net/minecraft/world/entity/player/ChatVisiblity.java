// Stand-in für Minecraft 26.x (net.minecraft.world.entity.player.ChatVisiblity): Chat-Sichtbarkeit (Schreibweise wie bei Mojang).
package net.minecraft.world.entity.player;

public enum ChatVisiblity {
    FULL, SYSTEM, HIDDEN
}
