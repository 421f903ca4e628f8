// Stand-in für Minecraft 26.x (net.minecraft.client.gui.components.ChatComponent): hält die
// Chat-Nachrichten (älteste zuerst), je Liste höchstens 100 (Mixin-Ziele addMessageToQueue /
// addMessageToDisplayQueue mit der Konstante 100; addMessage mit Signatur und Markierung).
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.GuiMessageTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MessageSignature;

public class ChatComponent {
    /** Host: alle behaltenen Nachrichten, älteste zuerst. */
    public final List<Component> messages = new ArrayList<>();
    /** Host: die angezeigten Zeilen, älteste zuerst. */
    public final List<Component> displayed = new ArrayList<>();

    public void addClientSystemMessage(Component message) { addMessage(message); }

    public void addMessage(Component message) {
        addMessage(message, null, null);
    }

    public void addMessage(Component message, MessageSignature signature, GuiMessageTag tag) {
        addMessageToDisplayQueue(message);
        addMessageToQueue(message);
    }

    /**
     * Stores whole messages here; Minecraft first wraps each message into lines of chat width.
     */
    private void addMessageToDisplayQueue(Component message) {
        displayed.add(message);
        while (displayed.size() > 100) displayed.remove(0);
    }

    private void addMessageToQueue(Component message) {
        messages.add(message);
        while (messages.size() > 100) messages.remove(0);
    }
}
