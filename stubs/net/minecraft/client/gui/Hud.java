// Stand-in für Minecraft 26.x (das HUD in Gui.hud): hält den Chat und den Ausblend-Zustand
// (privates Feld isHidden, per Reflexion setzbar wie im Spiel mit F1).
package net.minecraft.client.gui;

import net.minecraft.client.gui.components.ChatComponent;

public class Hud {
    private final ChatComponent chat = new ChatComponent();
    private boolean isHidden;

    public ChatComponent getChat() { return chat; }
    public boolean isHidden() { return isHidden; }
}
