// Stand-in für Minecraft 26.x (ChatOptionsScreen): leere Optionsseite "Chat-Einstellungen".
package net.minecraft.client.gui.screens.options;

import net.minecraft.client.Options;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class ChatOptionsScreen extends OptionsSubScreen {
    public ChatOptionsScreen(Screen lastScreen, Options options) {
        // Literal title; the game's is translated.
        super(lastScreen, options, Component.literal("Chat-Einstellungen"));
    }
}
