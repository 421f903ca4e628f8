// Stand-in für Minecraft 26.x (VideoSettingsScreen): leere Optionsseite "Grafikeinstellungen".
package net.minecraft.client.gui.screens.options;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Lists no graphics options and ignores the minecraft argument.
 */
public class VideoSettingsScreen extends OptionsSubScreen {
    public VideoSettingsScreen(Screen lastScreen, Minecraft minecraft, Options options) {
        super(lastScreen, options, Component.literal("Grafikeinstellungen"));
    }
}
