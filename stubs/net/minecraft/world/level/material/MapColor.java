// Stand-in für Minecraft 26.x (net.minecraft.world.level.material.MapColor): Kartenfarbe eines Blocks und ihre Helligkeitsstufen.
package net.minecraft.world.level.material;

public final class MapColor {
    /**
     * Only a few of Minecraft's map colors are defined here.
     */
    public static final MapColor NONE = new MapColor(0, 0);
    public static final MapColor GRASS = new MapColor(1, 0x7FB238);
    public static final MapColor SAND = new MapColor(2, 0xF7E9A3);
    public static final MapColor FIRE = new MapColor(4, 0xFF0000);
    public static final MapColor PLANT = new MapColor(7, 0x007C00);
    public static final MapColor SNOW = new MapColor(8, 0xFFFFFF);
    public static final MapColor DIRT = new MapColor(10, 0x976D4D);
    public static final MapColor STONE = new MapColor(11, 0x707070);
    public static final MapColor WATER = new MapColor(12, 0x4040FF);
    public static final MapColor WOOD = new MapColor(13, 0x8F7748);
    public static final MapColor DIAMOND = new MapColor(31, 0x5CDBD5);

    public final int id;
    public final int col;

    private MapColor(int id, int col) {
        this.id = id;
        this.col = col;
    }

    /** Farbe als ARGB, abgedunkelt je nach Helligkeitsstufe. */
    public int calculateARGBColor(Brightness b) {
        if (this == NONE) return 0;
        int m = b.modifier;
        int r = ((col >> 16) & 0xFF) * m / 255;
        int g = ((col >> 8) & 0xFF) * m / 255;
        int bl = (col & 0xFF) * m / 255;
        return 0xFF000000 | (r << 16) | (g << 8) | bl;
    }

    public enum Brightness {
        LOW(0, 180), NORMAL(1, 220), HIGH(2, 255), LOWEST(3, 135);

        public final int id;
        public final int modifier;

        Brightness(int id, int modifier) {
            this.id = id;
            this.modifier = modifier;
        }
    }
}
