// Stand-in für Minecraft 26.x (net.minecraft.world.effect.MobEffect): Trankeffekt mit Anzeigename und Farbe.
package net.minecraft.world.effect;

import net.minecraft.network.chat.Component;

public class MobEffect {
    private final String displayName;
    private final int color;

    public MobEffect(String displayName, int color) {
        this.displayName = displayName;
        this.color = color;
    }

    public Component getDisplayName() { return Component.literal(displayName); }

    /** RGB ohne Alpha. */
    public int getColor() { return color; }

    @Override public String toString() { return displayName; }
}
