/*
 * Runs the client in the "menus" self-test mode from the title screen to shutdown. It checks that
 * every state the run touches is restored in memory and in brivalix.json. After the self-test
 * creates its world, the test changes cosmetics, the minimap flag and waypoints. It then ticks and
 * renders up to 3000 times, collecting screen class names. Finally it compares the log steps,
 * screens, screenshot count and saved config.
 */
package de.brivalix.selftest;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.brivalix.TestHost;
import de.brivalix.gclient.config.GlowConfig;
import de.brivalix.gclient.module.Module;
import de.brivalix.gclient.module.ModuleManager;
import de.brivalix.gclient.module.Waypoints;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.screens.TitleScreen;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.condition.EnabledIfEnvironmentVariable;

/**
 * Selbsttest im Modus "menus" (surefire setzt GG_SELFTEST=menus): vom Titelbildschirm über die
 * selbst angelegte Testwelt und alle Menü-Schritte bis FERTIG und Minecraft.stop().
 */
@EnabledIfEnvironmentVariable(named = "GG_SELFTEST", matches = "menus")
class SelfTestMenusTest {

    @Test
    void menusLaufStelltZustandWiederHerUndBeendet() throws Exception {
        // Set before boot so the client already has it at startup.
        System.setProperty("brivalix.selftest", "");
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true, StandardCharsets.UTF_8));
        Minecraft mc = TestHost.boot();
        mc.disconnect(new TitleScreen(), false); // wie "--title": ohne Welt
        // Added before the self-test records its starting state, so it is the only waypoint
        // expected to survive.
        Waypoints.list.add(new Waypoints.Waypoint("Heim", 1, 64, 2, "overworld", 0xFF40F0FF));
        Module minimap = ModuleManager.get("minimap");
        boolean minimapOn = minimap.enabled;
        Set<String> screens = new TreeSet<>();
        Map<String, String> worn;
        try {
            TestHost.tick(100);
            // Exactly 100 ticks pass on the title screen; the world appears on tick 101.
            assertNull(mc.player, "wartet 100 Ticks auf dem Titelbildschirm");
            TestHost.tick(1);
            assertNotNull(mc.player, "Testwelt angelegt");
            TestHost.tick(5); // der Test hat seinen Ausgangszustand gemerkt
            // Copied after the self-test has noted its starting state; this is the reference for
            // the restore checks.
            worn = new HashMap<>(GlowConfig.equipped);
            // was andere Schritte unterwegs verändern
            GlowConfig.equipped.put("HAT", "hat_cowboy");
            // Inverted so a restore is detectable whichever value the minimap had.
            minimap.enabled = !minimapOn;
            Waypoints.list.add(new Waypoints.Waypoint("Test-Ziel", 9, 64, 9, "overworld", 0xFF40F0FF));
            // Each round ticks once and renders one frame. The TreeSet de-duplicates and sorts the
            // screen names.
            for (int i = 0; i < 3000 && mc.running; i++) {
                TestHost.tick(1);
                TestHost.frame();
                if (mc.gui.screen() != null) screens.add(mc.gui.screen().getClass().getSimpleName());
            }
        } finally {
            System.setOut(out);
            out.print(buf.toString(StandardCharsets.UTF_8));
        }
        assertFalse(mc.running, "Minecraft.stop() gerufen");
        // substring(22) strips the 22-character prefix "[BrivaLix-Selbsttest] ".
        List<String> log = buf.toString(StandardCharsets.UTF_8).lines()
                .filter(l -> l.startsWith("[BrivaLix-Selbsttest] ")).map(l -> l.substring(22)).toList();
        assertEquals(List.of("Keine Testwelt - lege 'New World' neu an", "Modus: menus", "Menü Cosmetics",
                "Menü Mods", "Menü Einstellungen", "Optionen Minimap", "Menü Mods / FPS",
                "Optionen Entity Culling", "HUD-Editor", "FERTIG"), log);
        // Compared as a set, so order and repetition of screens do not matter.
        assertEquals(Set.of("GlowScreen", "HudEditorScreen"), screens);
        // Seven steps lie between "Modus: menus" and "FERTIG" in the expected log, one picture
        // each.
        assertEquals(7, Screenshot.taken, "ein Bild je Menü-Schritt");
        assertNull(mc.gui.screen());
        // wiederhergestellt und gespeichert
        assertEquals(worn, GlowConfig.equipped);
        assertEquals(minimapOn, minimap.enabled);
        assertEquals(List.of("Heim"), Waypoints.list.stream().map(w -> w.name).toList());
        // Reads the file from disk, so the restored state must also have been saved, not just set
        // in memory.
        JsonObject saved = JsonParser.parseString(
                Files.readString(TestHost.configDir.resolve("brivalix.json"))).getAsJsonObject();
        // Map.equals ignores the concrete map type, so Gson's map compares equal to the HashMap
        // copy.
        assertEquals(worn, new Gson().fromJson(saved.get("cosmetics"), Map.class));
        assertEquals(minimapOn, saved.getAsJsonObject("modules").getAsJsonObject("minimap").get("enabled").getAsBoolean());
        // Only "Heim" is stored, so "Test-Ziel" was removed before the last save.
        assertEquals(1, saved.getAsJsonArray("waypoints").size());
        assertEquals("Heim", saved.getAsJsonArray("waypoints").get(0).getAsJsonObject().get("name").getAsString());
    }
}
