// Stand-in für Minecraft 26.x (net.minecraft.client.player.LocalPlayer): der eigene Spieler mit Verbindung (ClientPacketListener),
// gesammelten Systemnachrichten, Chat-Rechten und respawn() (volles Leben, keine Effekte). Nur die Member, die die Mod aufruft.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.User;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.multiplayer.chat.ChatAbilities;
import net.minecraft.network.chat.Component;

public class LocalPlayer extends AbstractClientPlayer {
    public ClientPacketListener connection;
    /** Alle Nachrichten aus sendSystemMessage, in Reihenfolge. */
    public final List<Component> systemMessages = new ArrayList<>();
    /** Anzahl der respawn()-Aufrufe. */
    public int respawns;

    public LocalPlayer(ClientLevel level, GameProfile profile, ClientPacketListener connection) {
        super(level, profile);
        this.connection = connection;
        // The game's constructor does neither of these steps; here the player registers itself.
        if (connection.getPlayerInfo(profile.id()) == null) connection.addPlayer(new PlayerInfo(profile));
        if (level != null) level.addEntity(this);
    }

    public LocalPlayer(ClientLevel level, GameProfile profile) {
        this(level, profile, new ClientPacketListener());
    }

    /** Profil aus Minecraft.getUser(), Verbindung aus Minecraft.getConnection() (sonst eine neue). */
    public LocalPlayer(ClientLevel level) {
        this(level, profileOf(Minecraft.getInstance().getUser()),
                Minecraft.getInstance().getConnection() != null ? Minecraft.getInstance().getConnection() : new ClientPacketListener());
    }

    private static GameProfile profileOf(User u) {
        return new GameProfile(u.getProfileId(), u.getName());
    }

    /**
     * This only records the message; the game shows it in the chat.
     */
    public void sendSystemMessage(Component message) { systemMessages.add(message); }

    public ChatAbilities chatAbilities() { return Minecraft.getInstance().computeChatAbilities(); }

    /** Wie nach dem Wiederbeleben: volles Leben, keine Effekte, keine Treffer-Zeit. */
    public void respawn() {
        respawns++;
        setHealth(getMaxHealth());
        removeAllEffects();
        hurtTime = 0;
        stopUsingItem();
        getFoodData().setFoodLevel(20);
    }
}
