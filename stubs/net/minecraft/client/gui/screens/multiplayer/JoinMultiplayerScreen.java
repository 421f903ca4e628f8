// Stand-in für Minecraft 26.x (JoinMultiplayerScreen): leere Serverliste mit Elternbildschirm.
package net.minecraft.client.gui.screens.multiplayer;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class JoinMultiplayerScreen extends Screen {
    public final Screen parent;

    public JoinMultiplayerScreen(Screen parent) {
        super(Component.literal("Mehrspieler"));
        this.parent = parent;
    }
}
