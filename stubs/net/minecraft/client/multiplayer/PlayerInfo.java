// Stand-in für Minecraft 26.x (net.minecraft.client.multiplayer.PlayerInfo): Eintrag der Spielerliste mit Profil, Ping und Skin (einstellbar).
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.ClientAsset;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.PlayerModelType;
import net.minecraft.world.entity.player.PlayerSkin;

public class PlayerInfo {
    public static final PlayerSkin DEFAULT_SKIN = new PlayerSkin(
            new ClientAsset.ResourceTexture(Identifier.withDefaultNamespace("entity/player/wide/steve")),
            null, null, PlayerModelType.WIDE, true);

    private final GameProfile profile;
    private int latency;
    /**
     * Every profile gets the same wide skin, while Minecraft picks a default by UUID and fetches
     * the real one.
     */
    private PlayerSkin skin = DEFAULT_SKIN;

    public PlayerInfo(GameProfile profile) {
        this.profile = profile;
    }

    public GameProfile getProfile() { return profile; }

    public int getLatency() { return latency; }

    public void setLatency(int ms) { latency = ms; }

    public PlayerSkin getSkin() { return skin; }

    public void setSkin(PlayerSkin s) { skin = s; }
}
