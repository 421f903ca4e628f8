// Stand-in für Minecraft 26.x (net.minecraft.client.gui.screens.PauseScreen): leeres Pausenmenü.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class PauseScreen extends Screen {
    public PauseScreen(boolean showPauseMenu) { super(Component.literal("Spielmenü")); }
}
