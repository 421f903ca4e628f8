// Stand-in für Minecraft 26.x (KeyBindsScreen): leere Optionsseite "Tastenbelegung".
package net.minecraft.client.gui.screens.options.controls;

import net.minecraft.client.Options;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.options.OptionsSubScreen;
import net.minecraft.network.chat.Component;

/**
 * Lists no key bindings, unlike Minecraft's.
 */
public class KeyBindsScreen extends OptionsSubScreen {
    public KeyBindsScreen(Screen lastScreen, Options options) {
        super(lastScreen, options, Component.literal("Tastenbelegung"));
    }
}
