// Stand-in für Minecraft 26.x (SoundOptionsScreen): leere Optionsseite "Musik und Geräusche".
package net.minecraft.client.gui.screens.options;

import net.minecraft.client.Options;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class SoundOptionsScreen extends OptionsSubScreen {
    public SoundOptionsScreen(Screen lastScreen, Options options) {
        super(lastScreen, options, Component.literal("Musik und Geräusche"));
    }
}
