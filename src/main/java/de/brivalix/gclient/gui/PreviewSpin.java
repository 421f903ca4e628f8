package de.brivalix.gclient.gui;

/**
 * Zustand der drehbaren Spielerfigur im Cosmetics-Reiter. Statisch, damit die
 * Drehung das Schließen und erneute Öffnen des Menüs übersteht.
 */
public final class PreviewSpin {
    private PreviewSpin() {}

    /** true, solange die Figur in einer GUI gezeichnet wird (InventoryEntityMixin). */
    public static boolean inGui;
    /** Drehung um die Hochachse für die laufende Zeichnung, im Bogenmaß; 0 = keine. */
    public static float yaw;
    /** Gedrehter Winkel in Grad; 0 bedeutet „nicht gedreht“. */
    public static float degrees;
    /** Wird die Figur gerade mit der Maus gedreht? */
    public static boolean dragging;
    /** Bereich der Figur, jedes Bild neu gesetzt. */
    public static int x0, y0, x1, y1;

    /** Liegt der Punkt im Bereich der Figur? */
    public static boolean inside(double x, double y) {
        // The bounds are half-open: x1 and y1 are outside. If x0 equals x1, no point is inside.
        return x >= x0 && x < x1 && y >= y0 && y < y1;
    }
}
