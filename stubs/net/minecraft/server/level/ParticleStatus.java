// Stand-in für Minecraft 26.x (net.minecraft.server.level.ParticleStatus): Partikel-Stufen der Optionen.
package net.minecraft.server.level;

public enum ParticleStatus {
    ALL, DECREASED, MINIMAL
}
