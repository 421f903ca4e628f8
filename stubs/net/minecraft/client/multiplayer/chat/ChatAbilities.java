// Stand-in für Minecraft 26.x (ChatAbilities): die Menge der Einschränkungen; ohne Einschränkung
// darf der Spieler Nachrichten empfangen und senden.
package net.minecraft.client.multiplayer.chat;

import java.util.EnumSet;
import java.util.Set;
import java.util.stream.Stream;

public final class ChatAbilities {
    private final Set<ChatRestriction> restrictions;

    private ChatAbilities(Set<ChatRestriction> restrictions) { this.restrictions = restrictions; }

    public Stream<ChatRestriction> restrictions() { return restrictions.stream(); }
    public boolean canReceivePlayerMessages() { return restrictions.isEmpty(); }
    public boolean canSendMessages() { return restrictions.isEmpty(); }

    public static class Builder {
        private final Set<ChatRestriction> restrictions = EnumSet.noneOf(ChatRestriction.class);

        public Builder addRestriction(ChatRestriction r) { restrictions.add(r); return this; }
        public ChatAbilities build() { return new ChatAbilities(EnumSet.copyOf(restrictions)); }
    }
}
