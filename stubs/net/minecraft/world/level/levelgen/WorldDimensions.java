// Stand-in für Minecraft 26.x (net.minecraft.world.level.levelgen.WorldDimensions): die Dimensionen einer neuen Welt (nur ein Name).
package net.minecraft.world.level.levelgen;

public record WorldDimensions(String preset) {
}
