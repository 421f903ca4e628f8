// Stand-in für Minecraft 26.x (net.minecraft.world.Difficulty): Schwierigkeitsgrade.
package net.minecraft.world;

public enum Difficulty {
    PEACEFUL, EASY, NORMAL, HARD
}
