/*
 * Boots the client through its entry point and checks what it registers and what the HUD draws. It
 * covers the key bindings, the HUD element and ticking, then the FPS and coordinates text on
 * screen.
 */
package de.brivalix.gclient;

import static org.junit.jupiter.api.Assertions.*;

import de.brivalix.TestHost;

import java.util.Map;
import java.util.stream.Collectors;

import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;

import org.junit.jupiter.api.Test;

/** Start über den Einstiegspunkt: Tasten, HUD-Element, Ticks und das gezeichnete HUD. */
class StartTest {

    @Test
    void entrypointRegistersKeysAndHudAndTicks() {
        Minecraft mc = TestHost.boot();
        // Maps each registered key's name to its default key code. toMap throws if two mappings
        // share a name.
        Map<String, Integer> keys = KeyMappingHelper.REGISTERED.stream()
                .collect(Collectors.toMap(KeyMapping::getName, k -> k.getKey().getValue()));
        // Comparing against Map.of demands exactly these five bindings, with no extra registered
        // key.
        assertEquals(Map.of("key.brivalix.menu", 229, "key.brivalix.emote", 5, "key.brivalix.zoom", 6,
                "key.brivalix.waypoint", 17, "key.brivalix.freelook", 226), keys);
        assertTrue(HudElementRegistry.ELEMENTS.containsKey(Identifier.fromNamespaceAndPath("brivalix", "hud")));
        TestHost.tick(5);
        assertNotNull(mc.player);
    }

    @Test
    void hudShowsFpsAndCoordinatesOfThePlayer() {
        Minecraft mc = TestHost.boot(120, 70, -35);
        // FPS is set directly on the client, and one tick lets the HUD draw before its text is
        // read.
        mc.fps = 144;
        TestHost.tick(1);
        String hud = TestHost.text();
        assertTrue(hud.contains("144 FPS"), hud);
        // The coordinates are exactly those passed to boot, separated by two spaces.
        assertTrue(hud.contains("X 120  Y 70  Z -35"), hud);
    }
}
