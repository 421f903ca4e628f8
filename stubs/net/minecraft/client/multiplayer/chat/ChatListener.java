// Stand-in für Minecraft 26.x (ChatListener): verarbeitet eingehende Chat-Nachrichten sofort (keine
// Warteschlange) und legt sichtbare in den Chat (Mixin-Ziele showMessageToPlayer, handlePlayerChatMessage,
// handleChatMessageError, handleDisguisedChatMessage, handleMessage, queueSize).
package net.minecraft.client.multiplayer.chat;

import com.mojang.authlib.GameProfile;
import java.time.Instant;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.ChatType;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MessageSignature;
import net.minecraft.network.chat.PlayerChatMessage;

/**
 * Each incoming message runs at once instead of being queued behind the chat delay, so queueSize
 * is always zero.
 */
public class ChatListener {
    private final Minecraft minecraft;

    public ChatListener(Minecraft minecraft) { this.minecraft = minecraft; }

    public void handlePlayerChatMessage(PlayerChatMessage message, GameProfile sender, ChatType.Bound bound,
                                        Component decorated) {
        handleMessage(null, () -> showMessageToPlayer(bound, message, decorated, sender, false, Instant.now()));
    }

    public void handleDisguisedChatMessage(Component message, ChatType.Bound bound) {
        handleMessage(null, () -> {
            minecraft.gui.hud.getChat().addMessage(message);
            return true;
        });
    }

    public void handleChatMessageError(UUID sender, MessageSignature signature, ChatType.Bound bound) {}

    private boolean showMessageToPlayer(ChatType.Bound bound, PlayerChatMessage message, Component decorated,
                                        GameProfile sender, boolean onlyShowSecure, Instant received) {
        // onlyShowSecure and received are ignored here, unlike Minecraft.
        if (minecraft.isBlocked(message.sender()) || message.isFullyFiltered()) return false;
        if (minecraft.player != null && !minecraft.player.chatAbilities().canReceivePlayerMessages()) return false;
        minecraft.gui.hud.getChat().addMessage(decorated);
        return true;
    }

    private void handleMessage(MessageSignature signature, BooleanSupplier handler) { handler.getAsBoolean(); }

    public long queueSize() { return 0; }
}
