// Stand-in für Minecraft 26.x (net.minecraft.world.InteractionHand): Haupt- oder Zweithand.
package net.minecraft.world;

public enum InteractionHand {
    MAIN_HAND, OFF_HAND
}
