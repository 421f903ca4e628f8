// Stand-in für Minecraft 26.x (AccessibilityOptionsScreen): leere Optionsseite "Barrierefreiheit".
package net.minecraft.client.gui.screens.options;

import net.minecraft.client.Options;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class AccessibilityOptionsScreen extends OptionsSubScreen {
    public AccessibilityOptionsScreen(Screen lastScreen, Options options) {
        // Literal title; the game's is translated.
        super(lastScreen, options, Component.literal("Barrierefreiheit"));
    }
}
