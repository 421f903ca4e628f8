// Stand-in für Minecraft 26.x (net.minecraft.network.protocol.game.ClientboundDisguisedChatPacket): Text und Chat-Art eines verdeckten Chat-Pakets.
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.ChatType;
import net.minecraft.network.chat.Component;

public record ClientboundDisguisedChatPacket(Component message, ChatType.Bound chatType) {
}
