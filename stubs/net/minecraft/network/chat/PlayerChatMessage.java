// Stand-in für Minecraft 26.x (net.minecraft.network.chat.PlayerChatMessage): Absender, Signatur, Text und Filterzustand einer Spielernachricht.
package net.minecraft.network.chat;

import java.util.UUID;

public final class PlayerChatMessage {
    private final UUID sender;
    private final MessageSignature signature;
    private final String content;
    private final Component unsignedContent;
    private final boolean fullyFiltered;

    public PlayerChatMessage(UUID sender, MessageSignature signature, String content,
                             Component unsignedContent, boolean fullyFiltered) {
        this.sender = sender;
        this.signature = signature;
        this.content = content;
        this.unsignedContent = unsignedContent;
        this.fullyFiltered = fullyFiltered;
    }

    /** Unsignierte Nachricht eines Spielers, nicht gefiltert. */
    public static PlayerChatMessage unsigned(UUID sender, String content) {
        return new PlayerChatMessage(sender, null, content, null, false);
    }

    public UUID sender() { return sender; }
    public MessageSignature signature() { return signature; }
    public String signedContent() { return content; }
    public Component unsignedContent() { return unsignedContent; }
    public boolean isFullyFiltered() { return fullyFiltered; }

    public Component decoratedContent() {
        return unsignedContent != null ? unsignedContent : Component.literal(content);
    }
}
