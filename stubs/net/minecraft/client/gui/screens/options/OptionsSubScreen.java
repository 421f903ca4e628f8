// Stand-in für Minecraft 26.x (OptionsSubScreen): leere Optionsseite mit Elternbildschirm; Schließen
// kehrt zum Elternbildschirm zurück.
package net.minecraft.client.gui.screens.options;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class OptionsSubScreen extends Screen {
    protected final Screen lastScreen;
    protected final Options options;

    public OptionsSubScreen(Screen lastScreen, Options options, Component title) {
        super(title);
        this.lastScreen = lastScreen;
        this.options = options;
    }

    @Override public void onClose() { Minecraft.getInstance().gui.setScreen(lastScreen); }
}
