// Stand-in für Minecraft 26.x (net.minecraft.client.multiplayer.ClientPacketListener): Spielerliste (vom Host gefüllt),
// gesendete Chatzeilen/Befehle und empfangene Chat-Pakete werden in Listen gehalten. Nur die Member, die die Mod aufruft.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.protocol.game.ClientboundDisguisedChatPacket;
import net.minecraft.network.protocol.game.ClientboundPlayerChatPacket;

public class ClientPacketListener {
    private final Map<UUID, PlayerInfo> players = new LinkedHashMap<>();
    /** Was der Client als Chat bzw. Befehl gesendet hat (Host/Tests lesen es). */
    public final List<String> sentChat = new ArrayList<>();
    public final List<String> sentCommands = new ArrayList<>();
    /** Empfangene Chat-Pakete (Mixin-Ziele handlePlayerChat / handleDisguisedChat). */
    public final List<Object> receivedChat = new ArrayList<>();

    /** Host: Spieler in die Liste eintragen. */
    public void addPlayer(PlayerInfo info) { players.put(info.getProfile().id(), info); }

    public void removePlayer(UUID id) { players.remove(id); }

    public PlayerInfo getPlayerInfo(UUID id) { return players.get(id); }

    public PlayerInfo getPlayerInfo(String name) {
        for (PlayerInfo p : players.values()) if (p.getProfile().name().equals(name)) return p;
        return null;
    }

    public Collection<PlayerInfo> getOnlinePlayers() { return players.values(); }

    public Map<UUID, PlayerInfo> getSeenPlayers() { return players; }

    public void sendChat(String message) { sentChat.add(message); }

    public void sendCommand(String command) { sentCommands.add(command); }

    /**
     * This only records the packet; the game passes it to the chat listener for display.
     */
    public void handlePlayerChat(ClientboundPlayerChatPacket packet) { receivedChat.add(packet); }

    public void handleDisguisedChat(ClientboundDisguisedChatPacket packet) { receivedChat.add(packet); }
}
