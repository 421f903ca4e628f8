// Stand-in für Minecraft 26.x (net.minecraft.client.Screenshot): schreibt nichts, zählt nur die Aufnahmen.
package net.minecraft.client;

public final class Screenshot {
    private Screenshot() {}

    /** Host: Anzahl der angeforderten Screenshots. */
    public static int taken;

    public static void grab(Minecraft mc, boolean silent) { taken++; }
}
