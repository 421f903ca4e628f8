// Stand-in für Minecraft 26.x (net.minecraft.client.gui.screens.ChatScreen): Chat-Eingabe, die mit
// einem vorgegebenen Text öffnet; hält ihn nur.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class ChatScreen extends Screen {
    /** Host: der vorgegebene Text der Eingabe. */
    public final String initial;
    private final boolean isDraft;

    public ChatScreen(String initial, boolean isDraft) {
        super(Component.literal("Chat"));
        this.initial = initial;
        this.isDraft = isDraft;
    }
}
