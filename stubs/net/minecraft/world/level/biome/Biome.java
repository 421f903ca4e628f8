// Stand-in für Minecraft 26.x (net.minecraft.world.level.biome.Biome): Biom-Wert ohne Inhalt; der Name steckt im Holder.
package net.minecraft.world.level.biome;

public final class Biome {
    public static final Biome INSTANCE = new Biome();

    private Biome() {}
}
