// Stand-in für Minecraft 26.x (LanguageManager): hält nur den gewählten Sprachcode.
package net.minecraft.client.resources.language;

public class LanguageManager {
    /**
     * Defaults to German; Minecraft defaults to en_us.
     */
    public String selected = "de_de";

    public String getSelected() { return selected; }
}
