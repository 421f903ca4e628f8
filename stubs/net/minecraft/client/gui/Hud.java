// Stand-in für Minecraft 26.x (das HUD in Gui.hud): hält den Chat, die Actionbar-Meldung und den Ausblend-Zustand
// (privates Feld isHidden, per Reflexion setzbar wie im Spiel mit F1).
package net.minecraft.client.gui;

import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.network.chat.Component;

public class Hud {
    private final ChatComponent chat = new ChatComponent();
    private boolean isHidden;

    public ChatComponent getChat() { return chat; }
    public boolean isHidden() { return isHidden; }

    /** Host: die zuletzt gesetzte Actionbar-Meldung. */
    public Component overlayMessage;

    public void setOverlayMessage(Component message, boolean animateColor) { overlayMessage = message; }
}
