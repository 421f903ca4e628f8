// Stand-in für Minecraft 26.x (net.minecraft.world.level.levelgen.presets.WorldPresets): liefert die normalen Welt-Dimensionen.
package net.minecraft.world.level.levelgen.presets;

import net.minecraft.core.HolderLookup;
import net.minecraft.world.level.levelgen.WorldDimensions;

public final class WorldPresets {
    private WorldPresets() {}

    /**
     * Ignores registries; Minecraft derives dimensions from them.
     */
    public static WorldDimensions createNormalWorldDimensions(HolderLookup.Provider registries) {
        return new WorldDimensions("minecraft:normal");
    }
}
