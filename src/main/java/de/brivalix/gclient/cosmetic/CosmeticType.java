/*
 * Defines the cosmetic placement slots, each with a German display label; the sync code uses the
 * constant names as JSON keys.
 */
package de.brivalix.gclient.cosmetic;

/** Platzierungen. */
public enum CosmeticType {
    CAPE("Capes"),
    WINGS("Flügel"),
    HAT("Hüte"),
    FACE("Gesicht"),
    BANDANA("Bandanas"),
    BACK("Rücken"),
    ACCESSORY("Zubehör"),
    SHIELD("Schilde"),
    SHOES("Schuhe"),
    SUIT("Anzüge"),
    OVERLAY("Overlays"),
    AURA("Auren"),
    PET("Tiere"),
    BUDDY("Buddys");

    /**
     * Label for display only; renaming a constant changes the keys that are uploaded and read
     * back.
     */
    public final String displayName;

    CosmeticType(String displayName) {
        this.displayName = displayName;
    }
}
