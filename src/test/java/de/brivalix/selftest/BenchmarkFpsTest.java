/*
 * Runs the client in the "fps" self-test mode and checks its benchmark report and console output.
 * Each tick it sets a synthetic frame rate computed from which modules are enabled. System.out is
 * captured while at most 6000 ticks run, then restored and echoed. Afterwards the rows of
 * brivalix-benchmark.txt are parsed and compared with the values that formula gives for each
 * scenario.
 */
package de.brivalix.selftest;

import static org.junit.jupiter.api.Assertions.*;

import de.brivalix.TestHost;
import de.brivalix.gclient.module.Module;
import de.brivalix.gclient.module.ModuleManager;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.TitleScreen;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.condition.EnabledIfEnvironmentVariable;

/**
 * Selbsttest im Modus "fps" (eigene surefire-Ausführung mit GG_SELFTEST=fps und eigenem
 * Arbeitsordner): Messungen aus getFps(), ERGEBNIS-Zeilen und brivalix-benchmark.txt.
 */
@EnabledIfEnvironmentVariable(named = "GG_SELFTEST", matches = "fps")
class BenchmarkFpsTest {

    @Test
    void fpsMessungSchreibtBericht() throws Exception {
        // Set before TestHost.boot() so the property is already there when the client starts.
        System.setProperty("brivalix.selftest", "");
        Path report = Path.of("brivalix-benchmark.txt"); // Arbeitsordner, wie der Code es hat
        // Removes a report left by an earlier run, so only this run's file can pass the assertions
        // below.
        Files.deleteIfExists(report);
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // Autoflush and UTF-8 keep every printed line in the buffer with umlauts intact for the
        // later decode.
        System.setOut(new PrintStream(buf, true, StandardCharsets.UTF_8));
        Minecraft mc = TestHost.boot();
        mc.disconnect(new TitleScreen(), false);
        Module boost = ModuleManager.get("fpsboost"), culling = ModuleManager.get("entityculling"),
                minimap = ModuleManager.get("minimap");
        try {
            // Ends as soon as the self-test stops the client; 6000 is an upper bound so a stuck
            // run still terminates.
            for (int i = 0; i < 6000 && mc.running; i++) {
                // was der Host meldet: Culling und FPS-Boost (je Stufe mehr) bringen FPS, die Minimap kostet
                mc.fps = 60 + (culling.enabled ? 5 : 0) - (minimap.enabled ? 20 : 0)
                        + (boost.enabled ? 30 + 10 * boost.s("Stufe").value : 0);
                TestHost.tick(1);
            }
        } finally {
            // Restored in finally, so a failing run still shows the captured log on the real
            // console.
            System.setOut(out);
            out.print(buf.toString(StandardCharsets.UTF_8));
        }
        assertFalse(mc.running);
        Map<String, Double> rows = new LinkedHashMap<>();
        // Multiline pattern: the row name starts with "Landschaft" and the value has one decimal
        // with dot or comma, e.g. "60,0 FPS".
        Matcher m = Pattern.compile("(?m)^(Landschaft.*?)\\s+(\\d+[.,]\\d) FPS$").matcher(Files.readString(report));
        while (m.find()) rows.put(m.group(1), Double.parseDouble(m.group(2).replace(',', '.')));
        assertEquals(List.of("Landschaft - Vanilla (Sicht 16)", "Landschaft - BrivaLix Performance",
                "Landschaft - alle HUD-Mods an", "Landschaft - alle HUD-Mods ohne Minimap",
                "Landschaft - FPS-Boost Leicht", "Landschaft - FPS-Boost Mittel",
                "Landschaft - FPS-Boost Stark", "Landschaft - FPS-Boost Extrem"), List.copyOf(rows.keySet()));
        // Traced through the formula: 60 means all off; 65 is culling alone (60+5); 45 adds the
        // minimap (65-20); 95/105/115/125 are culling plus boost at Stufe 0..3, e.g.
        // 60+5+30+10*2=115.
        assertEquals(List.of(60.0, 65.0, 45.0, 65.0, 95.0, 105.0, 115.0, 125.0), List.copyOf(rows.values()));
        String log = buf.toString(StandardCharsets.UTF_8);
        // One ERGEBNIS line for each of the eight report rows.
        assertEquals(8, log.lines().filter(l -> l.startsWith("[BrivaLix-Selbsttest] ERGEBNIS ")).count());
        // Six samples, all 115, are expected for the Stark scenario.
        assertTrue(log.lines().anyMatch(l -> l.contains("ERGEBNIS Landschaft - FPS-Boost Stark")
                && l.contains("[115, 115, 115, 115, 115, 115]")), log);
        assertTrue(log.contains("[BrivaLix-Selbsttest] FERTIG"));
    }
}
