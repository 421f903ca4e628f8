/*
 * Drives CosmeticSync against the test cosmetics service from outside, reading what the service
 * stored for the own profile and what the client fetched for other players. The upload test checks
 * that each change restarts a wait of at least 2.5 seconds before the current state is sent. It
 * also checks that, with the friends system off and the service's tokens dropped, the upload still
 * gets through after a session join under the own profile. The fetch test puts peers into the
 * level as player entities and checks that their cosmetics and colours arrive, that a later fetch
 * waits five seconds, and that offline-account UUIDs are skipped.
 */
package de.brivalix.friends;

import static de.brivalix.friends.Peer.json;
import static de.brivalix.friends.Ui.*;
import static org.junit.jupiter.api.Assertions.*;

import de.brivalix.TestHost;
import de.brivalix.gclient.config.GlowConfig;
import de.brivalix.gclient.cosmetic.CosmeticLayer;
import de.brivalix.gclient.cosmetic.CosmeticSync;
import de.brivalix.gclient.cosmetic.CosmeticType;
import de.brivalix.gclient.cosmetic.Cosmetics;
import de.brivalix.gclient.friends.Friends;
import de.brivalix.gclient.module.ModuleManager;

import com.google.gson.JsonObject;
import com.mojang.authlib.GameProfile;
import com.mojang.authlib.minecraft.MinecraftSessionService;

import java.util.UUID;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;

import org.junit.jupiter.api.Test;

/** Cosmetics über CosmeticSync.tick gegen den Ersatz-Dienst: eigene hochladen, die anderer Spieler holen. */
class CosmeticSyncTest {

    /**
     * Null until the service holds an upload for the own profile id, which is why the first wait
     * tests it for null.
     */
    static JsonObject stored() {
        return TestHost.cosmetics.of(MC.getUser().getProfileId().toString());
    }

    /**
     * Waits out wall-clock time through until, labelled with the duration (e.g. "1200 ms"),
     * instead of sleeping.
     */
    static void ticksFor(long ms) {
        long end = System.currentTimeMillis() + ms;
        until(ms + " ms", () -> System.currentTimeMillis() >= end);
    }

    /**
     * The peer's UUID string and name become the entity's profile, and adding it to the level is
     * what exposes the peer to fetching.
     */
    static AbstractClientPlayer inLevel(Peer p) {
        AbstractClientPlayer e = new AbstractClientPlayer(MC.level, new GameProfile(UUID.fromString(p.uuid), p.name));
        MC.level.addEntity(e);
        return e;
    }

    @Test
    void uploadFollowsTheLastChangeAfterTwoAndAHalfSeconds() {
        TestHost.boot();
        until("erster Upload", () -> Friends.connected() && stored() != null);
        assertEquals("cape_anim_glow", stored().get("CAPE").getAsString());

        GlowConfig.equip(CosmeticType.HAT, "hat_cowboy");
        ticksFor(1200);
        long last = System.currentTimeMillis();
        // The colour change lands 1200 ms after the equip, so measuring from it shows the delay
        // restarts: with the equip at 0 and the change at 1200, the upload comes no earlier than
        // 3700.
        GlowConfig.setColor("hat_cowboy", 0x3366ff);
        until("Upload", () -> stored().has("HAT"));
        assertTrue(System.currentTimeMillis() - last >= 2500, "zu früh: " + (System.currentTimeMillis() - last));
        assertEquals("hat_cowboy", stored().get("HAT").getAsString());
        // Colours are stored per slot under colors as six hex digits with no prefix, so 0x3366ff
        // gives "3366ff".
        assertEquals("3366ff", stored().getAsJsonObject("colors").get("HAT").getAsString());

        // Token vom Dienst verworfen (Freunde aus, also keine neue Anmeldung): Upload über den Sitzungsbeitritt
        ModuleManager.client().s("Freunde-System").next();
        TestHost.friends.forgetTokens();
        // Counting the joins first lets the check below look only at joins made for this upload.
        int joins = MinecraftSessionService.JOINS.size();
        GlowConfig.equip(CosmeticType.WINGS, "wings_bat");
        until("Upload per Beitritt", () -> stored().has("WINGS"));
        assertTrue(MinecraftSessionService.JOINS.stream().skip(joins)
                .anyMatch(j -> j.profileId().equals(MC.getUser().getProfileId())));
        ModuleManager.client().s("Freunde-System").next();
    }

    @Test
    void fetchesOthersInTheLevelAtMostEveryFiveSeconds() {
        TestHost.boot();
        Peer ann = Peer.join("Ann"), ben = Peer.join("Ben");
        Peer olaf = Peer.join("Olaf", UUID.nameUUIDFromBytes("OfflinePlayer:Olaf".getBytes()));
        ann.wear(json("HAT", "hat_cowboy", "WINGS", "wings_bat"), json("HAT", "00ff00"));
        ben.wear(json("PET", "pet_fox"), json());
        olaf.wear(json("HAT", "hat_halo"), json());
        UUID a = UUID.fromString(ann.uuid), b = UUID.fromString(ben.uuid), o = UUID.fromString(olaf.uuid);
        AbstractClientPlayer annE = inLevel(ann);
        inLevel(olaf);

        long start = System.currentTimeMillis();   // der Abruf mit Ann beginnt frühestens jetzt
        until("Ann geholt", () -> CosmeticSync.remote(a, CosmeticType.HAT) != null);
        assertEquals("wings_bat", CosmeticSync.remote(a, CosmeticType.WINGS).id);
        assertEquals(0x00ff00, CosmeticSync.remoteColor(a, CosmeticType.HAT));
        assertEquals(-1, CosmeticSync.remoteColor(a, CosmeticType.WINGS));

        inLevel(ben);
        until("Ben geholt", () -> CosmeticSync.remote(b, CosmeticType.PET) != null);
        assertTrue(System.currentTimeMillis() - start >= 5000, "zu früh: " + (System.currentTimeMillis() - start));
        assertNull(CosmeticSync.remote(o, CosmeticType.HAT));   // v3-UUID (Offline-Konto) wird nicht geholt

        AvatarRenderState st = new AvatarRenderState();
        st.id = annE.getId();
        // Resolution works from the render state's entity id alone and returns the very objects
        // Cosmetics.get holds.
        assertSame(Cosmetics.get("hat_cowboy"), CosmeticLayer.resolver(st).apply(CosmeticType.HAT));
        assertSame(Cosmetics.get("wings_bat"), CosmeticLayer.resolver(st).apply(CosmeticType.WINGS));
    }
}
