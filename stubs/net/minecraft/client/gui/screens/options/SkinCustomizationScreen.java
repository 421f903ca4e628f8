// Stand-in für Minecraft 26.x (SkinCustomizationScreen): leere Optionsseite "Skin-Anpassung".
package net.minecraft.client.gui.screens.options;

import net.minecraft.client.Options;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Shows no options, unlike Minecraft's skin-part toggles.
 */
public class SkinCustomizationScreen extends OptionsSubScreen {
    public SkinCustomizationScreen(Screen lastScreen, Options options) {
        super(lastScreen, options, Component.literal("Skin-Anpassung"));
    }
}
