// Stand-in für Minecraft 26.x (net.minecraft.network.chat.ChatType): Chat-Art und die gebundene Form (Bound) mit Absendername.
package net.minecraft.network.chat;

import java.util.Optional;

import net.minecraft.core.Holder;

public final class ChatType {
    public static final Holder<ChatType> CHAT = Holder.direct(new ChatType("chat"));

    private final String name;

    public ChatType(String name) { this.name = name; }

    public static Bound bind(Holder<ChatType> type, Component name) {
        return new Bound(type, name, Optional.empty());
    }

    @Override public String toString() { return name; }

    /** Chat-Art samt Absendername (und optional Empfänger). */
    public record Bound(Holder<ChatType> chatType, Component name, Optional<Component> targetName) {
    }
}
