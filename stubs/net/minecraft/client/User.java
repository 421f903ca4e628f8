// Stand-in für Minecraft 26.x (net.minecraft.client.User): hält Name, Profil-UUID und Zugangstoken
// des angemeldeten Kontos; die Felder setzt der Host.
package net.minecraft.client;

import java.util.UUID;

public class User {
    public String name;
    public UUID profileId;
    public String accessToken;

    public User(String name, UUID profileId, String accessToken) {
        this.name = name;
        this.profileId = profileId;
        this.accessToken = accessToken;
    }

    public String getName() {
        return name;
    }

    public UUID getProfileId() {
        return profileId;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
