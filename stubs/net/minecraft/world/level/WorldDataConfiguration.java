// Stand-in für Minecraft 26.x (net.minecraft.world.level.WorldDataConfiguration): Datenpaket-Auswahl einer Welt (nur DEFAULT).
package net.minecraft.world.level;

public final class WorldDataConfiguration {
    public static final WorldDataConfiguration DEFAULT = new WorldDataConfiguration();

    private WorldDataConfiguration() {}
}
