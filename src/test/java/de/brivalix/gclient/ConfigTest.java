/*
 * Checks that GlowConfig writes brivalix.json in the temporary config folder and restores state
 * from it. The first test sets module, waypoint, cosmetic and colour state, resets it in memory
 * and expects load to bring every value back. The second test writes the file by hand and checks
 * how load filters the emote wheel and maps cosmetic ids and slots.
 */
package de.brivalix.gclient;

import static org.junit.jupiter.api.Assertions.*;

import de.brivalix.TestHost;
import de.brivalix.gclient.config.GlowConfig;
import de.brivalix.gclient.cosmetic.CosmeticType;
import de.brivalix.gclient.emote.Emote;
import de.brivalix.gclient.emote.EmoteManager;
import de.brivalix.gclient.module.Module;
import de.brivalix.gclient.module.ModuleManager;
import de.brivalix.gclient.module.Waypoints;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.Test;

/** brivalix.json im Temp-Konfigordner: Rundreise und die Regeln beim Laden. */
class ConfigTest {

    @Test
    void savedStateComesBack() {
        Minecraft mc = TestHost.boot(10, 65, 20);
        Module clock = ModuleManager.get("clock");
        clock.enabled = true; clock.x = 40; clock.y = 50;
        clock.s("Format").value = 1;
        ModuleManager.get("fps").setScale(1.5f);
        Waypoints.addHere(mc, "Basis");
        GlowConfig.equip(CosmeticType.WINGS, "wings_bat");
        GlowConfig.setColor("wings_bat", 0x112233);   // speichert

        // Values are reset only in memory, so the asserts below can pass only if load reads them
        // back from the file.
        clock.enabled = false; clock.x = 0; clock.s("Format").value = 0;
        ModuleManager.get("fps").setScale(1f);
        Waypoints.list.clear();
        GlowConfig.equipped.clear();
        GlowConfig.colors.clear();
        GlowConfig.load();

        assertTrue(clock.enabled);
        assertEquals(40, clock.x);
        assertEquals(1, clock.s("Format").value);
        assertEquals(1.5f, ModuleManager.get("fps").scale);
        assertEquals("Basis", Waypoints.list.get(0).name);
        assertEquals("wings_bat", GlowConfig.equippedId(CosmeticType.WINGS));
        assertEquals(0x112233, GlowConfig.color("wings_bat"));
    }

    @Test
    void loadDropsUnknownEmotesAndMigratesCosmetics() throws Exception {
        TestHost.boot();
        Path file = TestHost.configDir.resolve("brivalix.json");
        // The file holds a cosmetic under the BACK slot and an emote wheel containing an unknown
        // name and a repeated DAB.
        Files.writeString(file, "{\"cosmetics\":{\"CAPE\":\"cape_cherry\",\"BACK\":\"wings_angel\"},"
                + "\"emoteWheel\":[\"DAB\",\"GIBTSNICHT\",\"DAB\",\"WINKEN\"]}");
        GlowConfig.load();
        // The unknown name and the second DAB are dropped, and the surviving entries keep their
        // order.
        assertEquals(List.of(Emote.DAB, Emote.WINKEN), EmoteManager.wheel);
        // cape_cherry comes back as cape_anim_cherry, and the BACK entry ends up in the WINGS slot
        // rather than under BACK.
        assertEquals("cape_anim_cherry", GlowConfig.equippedId(CosmeticType.CAPE));
        assertNull(GlowConfig.equippedId(CosmeticType.BACK));
        assertEquals("wings_angel", GlowConfig.equippedId(CosmeticType.WINGS));

        // A cape id with no known counterpart falls back to cape_anim_glow.
        Files.writeString(file, "{\"cosmetics\":{\"CAPE\":\"cape_unbekannt\"}}");
        GlowConfig.load();
        assertEquals("cape_anim_glow", GlowConfig.equippedId(CosmeticType.CAPE));
    }
}
