/*
 * Tests the waypoint actions, death points, the waypoint HUD line and the minimap. Actions run
 * through the setting's Runnable as the menu would, and results are read from list(), from the
 * saved JSON via saved() and from drawn text; the minimap is checked pixel by pixel in its dynamic
 * texture, then its marker fills and labels in a frame.
 */
package de.brivalix.hud;

import static de.brivalix.hud.H.*;
import static org.junit.jupiter.api.Assertions.*;

import de.brivalix.TestHost;
import java.nio.file.Files;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.MapColor;
import org.junit.jupiter.api.Test;

/** Wegpunkte (Aktionen, Todespunkt, HUD) und Minimap (Scan in die Textur, Overlays). */
class MapTest {

    static void action(String name) {
        m("waypoints").s(name).action.run();
    }

    /** Gespeicherte Wegpunkte aus brivalix.json, ohne Leerraum. */
    static String saved() throws Exception {
        String json = Files.readString(TestHost.configDir.resolve("brivalix.json"));
        int i = json.indexOf("\"waypoints\": [");
        // Cuts from the "waypoints" key to the first "]" after it, which is the array's end only
        // while no entry contains "]"; an empty list reads "waypoints":[].
        return json.substring(i, json.indexOf("]", i) + 1).replaceAll("\\s+", "");
    }

    @Test
    void aktionenUndTodespunkt() throws Exception {
        LocalPlayer p = TestHost.boot(0.5, 64, 0.5).player;
        action("Wegpunkt hier setzen");
        p.setPos(10.5, 70, -4.5);
        action("Wegpunkt hier setzen");
        assertEquals("Wegpunkt 1 0/64/0 minecraft:overworld, Wegpunkt 2 10/70/-5 minecraft:overworld", list());
        // Message 1 is the second system message, the one for Wegpunkt 2.
        assertTrue(p.systemMessages.get(1).getString().endsWith("Wegpunkt §dWegpunkt 2 §fgesetzt bei §710 / 70 / -5"));
        assertTrue(saved().contains("Wegpunkt2"));
        action("Letzten Wegpunkt löschen");
        assertEquals("Wegpunkt 1 0/64/0 minecraft:overworld", list());
        action("Alle Wegpunkte löschen");
        assertEquals("\"waypoints\":[]", saved());
        for (int i = 0; i < 3; i++) { // sterben bei 10/70/-5, -4/60/7, dann mit Todespunkt aus
            if (i == 2) set("waypoints", "Todespunkt setzen", 0);
            p.setHealth(0);
            TestHost.tick(2);
            p.respawn();
            TestHost.tick(1);
            // Moving after respawn sets where the next death happens: i = 1 dies at -3.5/60/7.5,
            // floored to -4/60/7.
            p.setPos(-3.5, 60, 7.5 + i);
        }
        // A single death point remains: the second death replaced the first, and the third, with
        // the setting off, added none.
        assertEquals("Todespunkt -4/60/7 minecraft:overworld", list());
        assertTrue(saved().contains("Todespunkt"));
        m("waypoints").resetAll();
        action("Alle Wegpunkte löschen");
    }

    @Test
    void hudZeigtRichtungUndEntfernungDerNaechsten() {
        LocalPlayer p = TestHost.boot(40.5, 64, 0.5).player;
        action("Wegpunkt hier setzen"); // Wegpunkt 1 bei 40/64/0 (40 m östlich)
        ClientLevel overworld = MC.level;
        MC.level = new ClientLevel(Level.NETHER);
        action("Wegpunkt hier setzen"); // Wegpunkt 2 im Nether: nicht angezeigt
        MC.level = overworld;
        p.setPos(0.5, 64, 30.5);
        action("Wegpunkt hier setzen"); // Wegpunkt 3 bei 0/64/30 (30 m südlich)
        p.setPos(0.5, 64, 0.5);
        only("waypoints");
        // Nearest first: facing south, waypoint 3 due south is ahead and waypoint 1 due east is to
        // the left; the Nether waypoint is left out.
        assertEquals("↑ Wegpunkt 3  30m|← Wegpunkt 1  40m", text()); // Blick nach Süden
        p.setYRot(90); // Blick nach Westen
        // Facing west, south is to the left and east is behind.
        assertEquals("← Wegpunkt 3  30m|↓ Wegpunkt 1  40m", text());
        set("waypoints", "Anzahl anzeigen", 0);
        assertEquals("← Wegpunkt 3  30m", text());
        m("waypoints").resetAll();
        action("Alle Wegpunkte löschen");
        assertEquals("Keine Wegpunkte (Taste N)", text());
    }

    static int color(MapColor c, MapColor.Brightness b) {
        return c.calculateARGBColor(b);
    }

    @Test
    void minimapScantWeltInTexturUndZeichnetOverlays() {
        TestHost.boot(0.5, 64, 0.5);
        MC.level.fill(-70, 63, -70, 70, 63, 70, Blocks.GRASS_BLOCK.defaultBlockState());
        MC.level.fill(19, 64, -1, 21, 64, 1, Blocks.STONE.defaultBlockState()); // einen Block höher, 20 m östlich
        only("minimap");
        set("minimap", "Mit Blick drehen", 0); // Norden oben
        set("minimap", "Reichweite", 0); // 32 Blöcke auf 96 px
        TestHost.tick(20);
        frame();
        var img = ((DynamicTexture) MC.getTextureManager()
                .getTexture(Identifier.fromNamespaceAndPath("brivalix", "minimap"))).getPixels();
        int grass = color(MapColor.GRASS, MapColor.Brightness.NORMAL), stone = color(MapColor.STONE, MapColor.Brightness.NORMAL);
        assertEquals(grass, img.getPixel(47, 47)); // Spieler in der Mitte
        assertEquals(grass, img.getPixel(62, 47));
        assertEquals(stone, img.getPixel(77, 47));
        // Höhen-Schatten gegen den Nachbarn im Norden
        assertEquals(color(MapColor.STONE, MapColor.Brightness.HIGH), img.getPixel(77, 46));
        assertEquals(color(MapColor.GRASS, MapColor.Brightness.LOW), img.getPixel(77, 50));
        set("minimap", "Reichweite", 2); // 64 Blöcke: der Stein rückt zur Mitte
        TestHost.tick(20);
        frame();
        // At 0.75 px per block the stone's x 20 is 47 + 15 = 62, and row 48 reaches z 1.83, still
        // stone.
        assertEquals(stone, img.getPixel(62, 48));

        mob(EntityType.ZOMBIE, 10.5, 64, 0.5); // rot
        alex(0.5, 64, -10.5);
        action("Wegpunkt hier setzen");
        MC.player.setPos(5.5, 64, 5.5);
        action("Wegpunkt hier setzen"); // zweite Palettenfarbe
        MC.player.setPos(0.5, 64, 0.5);
        H.G g = frame();
        // One colour is the zombie marker, the other the second waypoint's.
        assertTrue(g.hasColor(0xFFFF4040) && g.hasColor(0xFF40F0FF));
        assertEquals("N|O|S|W", String.join("|", g.drawn));
        set("minimap", "Monster", 0);
        set("minimap", "Wegpunkte", 0);
        set("minimap", "Spielernamen", 1);
        g = frame();
        // With monsters and waypoints off neither colour is filled; names add Alex's label.
        assertFalse(g.hasColor(0xFFFF4040) || g.hasColor(0xFF40F0FF));
        assertEquals("Alex|N|O|S|W", String.join("|", g.drawn));
        action("Alle Wegpunkte löschen");
    }
}
