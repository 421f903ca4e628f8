// Stand-in für Minecraft 26.x (net.minecraft.client.gui.screens.TitleScreen): leerer Titelbildschirm.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class TitleScreen extends Screen {
    public TitleScreen() { super(Component.literal("Minecraft")); }
}
