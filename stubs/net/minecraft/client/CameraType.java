// Stand-in für Minecraft 26.x (net.minecraft.client.CameraType): die drei Kamera-Perspektiven.
package net.minecraft.client;

/**
 * Unlike vanilla, this enum has no cycle() for stepping through the perspectives.
 */
public enum CameraType {
    FIRST_PERSON(true, false),
    THIRD_PERSON_BACK(false, false),
    THIRD_PERSON_FRONT(false, true);

    private final boolean firstPerson, mirrored;

    CameraType(boolean firstPerson, boolean mirrored) {
        this.firstPerson = firstPerson;
        this.mirrored = mirrored;
    }

    public boolean isFirstPerson() { return firstPerson; }
    public boolean isMirrored() { return mirrored; }
}
