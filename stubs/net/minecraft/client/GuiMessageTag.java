// Stand-in für Minecraft 26.x (net.minecraft.client.GuiMessageTag): Markierung einer Chatzeile; hier ohne Inhalt,
// nur als Parametertyp von ChatComponent.addMessage.
package net.minecraft.client;

public class GuiMessageTag {
}
