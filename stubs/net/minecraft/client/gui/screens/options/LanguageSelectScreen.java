// Stand-in für Minecraft 26.x (LanguageSelectScreen): leere Optionsseite "Sprache".
package net.minecraft.client.gui.screens.options;

import net.minecraft.client.resources.language.LanguageManager;
import net.minecraft.client.Options;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class LanguageSelectScreen extends OptionsSubScreen {
    /**
     * languageManager is ignored; the game lists its languages.
     */
    public LanguageSelectScreen(Screen lastScreen, Options options, LanguageManager languageManager) {
        super(lastScreen, options, Component.literal("Sprache"));
    }
}
