// Stand-in für Minecraft 26.x (net.minecraft.network.protocol.game.ClientboundPlayerChatPacket): Daten eines Spieler-Chat-Pakets.
package net.minecraft.network.protocol.game;

import java.util.UUID;

import net.minecraft.network.chat.ChatType;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MessageSignature;

/**
 * Plain String body, no filter mask, unlike Minecraft.
 */
public record ClientboundPlayerChatPacket(int globalIndex, UUID sender, int index, MessageSignature signature,
                                          String body, Component unsignedContent, ChatType.Bound chatType) {
}
