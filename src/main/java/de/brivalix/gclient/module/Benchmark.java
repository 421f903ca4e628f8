/*
 * Runs scripted FPS measurements through SelfTest's step queue and writes the averages to a text
 * file. steps and fpsSteps only enqueue steps. A setup step saves the frame-limit options and
 * switches off every non-system module. measure adds one setup step, six sampling steps and one
 * result step per scenario, and a final step restores the options and calls report. The saved
 * options, particleSpam and RESULTS are static and shared by both sequences, so a second setup
 * before the first restore would overwrite the saved values.
 */
package de.brivalix.gclient.module;

import de.brivalix.gclient.SelfTest;
import de.brivalix.gclient.compat.Compat;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.InactivityFpsLimit;
import net.minecraft.client.Minecraft;

/** FPS-Benchmark: Mobs hinter einer Wand und Partikel-Sturm, jeweils Vanilla vs. BrivaLix.
 *  Ergebnisse in die Datei brivalix-benchmark.txt. */
public final class Benchmark {
    private Benchmark() {}

    /**
     * These module ids are switched together by perf; each must be registered, because perf
     * dereferences the lookup result.
     */
    private static final String[] PERF = {
            "fpsboost", "dynfps", "entityculling", "particles", "blockentities"};

    /**
     * Insertion order is kept, so report lists scenarios in the order they ran. A repeated name
     * overwrites its earlier value, and entries stay for later runs.
     */
    private static final Map<String, Double> RESULTS = new LinkedHashMap<>();
    /**
     * While true, spam fires the particle commands at setup and before each sample.
     */
    private static boolean particleSpam;
    /**
     * These values are saved by the setup step of each sequence and written back by its final
     * step.
     */
    private static int oldLimit;
    private static boolean oldVsync;
    private static InactivityFpsLimit oldInactive;

    /**
     * perf(false, …) turns all five off, perf(true, false) turns on all but fpsboost, and
     * perf(true, true) turns on all five.
     */
    private static void perf(boolean on, boolean boost) {
        for (String id : PERF) ModuleManager.get(id).enabled = on && (boost || !id.equals("fpsboost"));
    }

    public static void steps(final Minecraft mc) {
        // Aufbau: flache Umgebung, Wand, dahinter viele Mobs
        SelfTest.addStep(() -> {
            SelfTest.setLockView(true);
            // FPS-Limit und VSync aus, ungebremst messen
            oldLimit = mc.options.framerateLimit().get();
            oldVsync = mc.options.enableVsync().get();
            mc.options.framerateLimit().set(260);
            mc.options.enableVsync().set(false);
            oldInactive = mc.options.inactivityFpsLimit().get();
            mc.options.inactivityFpsLimit().set(InactivityFpsLimit.MINIMIZED);
            // nur Messmodule an: FPS-Zähler, sonst alles aus
            for (Module m : ModuleManager.all())
                if (m.category != Module.Category.SYSTEM) m.enabled = false;
            // Only SYSTEM modules keep their state, and the FPS counter is switched back on
            // afterwards so it can show readings.
            ModuleManager.get("fps").enabled = true;
            cmd(mc, "gamemode creative @a");
            cmd(mc, "time set day");
            cmd(mc, "weather clear");
            cmd(mc, "kill @e[type=!player]");
        }, 40);
        SelfTest.addStep(() -> {
            // flache Arena
            cmd(mc, "execute as @p at @s run fill ~-24 ~-2 ~-5 ~24 ~-2 ~-30 minecraft:grass_block");
            cmd(mc, "execute as @p at @s run fill ~-24 ~-1 ~-5 ~24 ~14 ~-30 minecraft:air");
            // hohe Wand bei Spieler-Z-4
            cmd(mc, "execute as @p at @s run fill ~-24 ~-1 ~-4 ~24 ~14 ~-4 minecraft:stone");
        }, 20);
        SelfTest.addStep(() -> {
            // Schweine hinter der Wand
            int n = 0;
            // x takes 19 values (-18 to 18 by 2) and z takes 11 (-8 to -28 by -2), so n ends at
            // 209 pigs, all beyond the wall at z -4.
            for (int x = -18; x <= 18; x += 2)
                for (int z = -8; z >= -28; z -= 2) {
                    // NoAI and Silent keep the pigs still and quiet, so each measurement sees the
                    // same scene.
                    cmd(mc, "execute as @p at @s run summon minecraft:pig ~" + x + " ~-1 ~" + z
                            + " {NoAI:1b,Silent:1b}");
                    n++;
                }
            SelfTest.log("Schweine hinter der Wand: " + n);
        }, 60);
        // Messung 1: Vanilla (Performance-Module aus)
        measure(mc, "Mobs hinter Wand - Vanilla", () -> perf(false, false));
        // Messung 2: Performance-Module an
        measure(mc, "Mobs hinter Wand - BrivaLix", () -> perf(true, false));
        // Messung 3: BrivaLix + FPS-Boost
        measure(mc, "Mobs hinter Wand - BrivaLix + FPS-Boost", () -> perf(true, true));
        SelfTest.addShot(mc);
        // Wand weg, Gegenprobe: versteckte Mobs müssen wieder auftauchen
        SelfTest.addStep(() -> {
            // The culling modules stay on (without fpsboost) while the wall is replaced by air, so
            // the next log shows the hidden count with nothing to hide.
            perf(true, false);
            cmd(mc, "execute as @p at @s run fill ~-24 ~-1 ~-4 ~24 ~14 ~-4 minecraft:air");
        }, 60);
        SelfTest.addStep(() -> SelfTest.log(
                "GEGENPROBE ohne Wand: versteckt/s = " + Performance.culledEntities + " (soll ~0 sein)"), 1);
        SelfTest.addShot(mc);

        // Partikel-Sturm: vor/nach Limit, auf der offenen Fläche
        SelfTest.addStep(() -> {
            // The pigs are removed and the flag is set, so the following scenes differ from the
            // wall scenes only by the particle storm.
            perf(false, false);
            cmd(mc, "kill @e[type=minecraft:pig]");
            particleSpam = true;
        }, 40);
        measure(mc, "Partikel-Sturm - Vanilla", () -> perf(false, false));
        SelfTest.addShot(mc);
        measure(mc, "Partikel-Sturm - BrivaLix (Limit 200/Tick)", () -> perf(true, false));
        // Partikel-Menge is set to 2 for the next measurement; the final step resets it to 0.
        SelfTest.addStep(() -> ModuleManager.get("particles").s("Partikel-Menge").value = 2, 5);
        measure(mc, "Partikel-Sturm - BrivaLix (50%, Limit 200)", () -> perf(true, false));
        SelfTest.addShot(mc);

        // Stops the particle storm, switches the performance modules off, restores the saved
        // options and writes the report.
        SelfTest.addStep(() -> {
            particleSpam = false;
            ModuleManager.get("particles").s("Partikel-Menge").value = 0;
            perf(false, false);
            mc.options.framerateLimit().set(oldLimit);
            mc.options.enableVsync().set(oldVsync);
            mc.options.inactivityFpsLimit().set(oldInactive);
            report();
        }, 40);
    }

    private static void cmd(Minecraft mc, String c) { SelfTest.command(mc, c); }

    /** FPS-Benchmark in der Landschaft mit hoher Sicht (16 Chunks) aus dem Zuschauermodus:
     *  Vanilla, Performance-Module, HUD-Kosten und die FPS-Boost-Stufen. */
    public static void fpsSteps(final Minecraft mc) {
        // An array, because the lambdas need effectively final locals; it carries the old render
        // and simulation distance from the setup step to the final step.
        int[] old = new int[2];
        SelfTest.addStep(() -> {
            SelfTest.setLockView(true);
            oldLimit = mc.options.framerateLimit().get();
            oldVsync = mc.options.enableVsync().get();
            oldInactive = mc.options.inactivityFpsLimit().get();
            mc.options.framerateLimit().set(260);
            mc.options.enableVsync().set(false);
            mc.options.inactivityFpsLimit().set(InactivityFpsLimit.MINIMIZED);
            // Sicht- und Simulationsweite merken und hochsetzen
            old[0] = mc.options.renderDistance().get();
            old[1] = mc.options.simulationDistance().get();
            // The distances are raised to 16 and 12 chunks and restored from old at the end.
            mc.options.renderDistance().set(16);
            mc.options.simulationDistance().set(12);
            for (Module m : ModuleManager.all())
                if (m.category != Module.Category.SYSTEM) m.enabled = false;
            ModuleManager.get("fps").enabled = true;
            cmd(mc, "gamemode spectator @a");
            cmd(mc, "time set day");
            cmd(mc, "weather clear");
            // Lifts the player 25 blocks, in spectator mode, for a view over the terrain.
            cmd(mc, "execute as @p at @s run tp @s ~ ~25 ~");
            SelfTest.log("Backend: " + mc.getWindow().getClass().getSimpleName() + " / Option "
                    + Compat.graphicsBackend());
        }, 300);
        measure(mc, "Landschaft - Vanilla (Sicht 16)", () -> perf(false, false));
        measure(mc, "Landschaft - BrivaLix Performance", () -> perf(true, false));
        measure(mc, "Landschaft - alle HUD-Mods an", () -> {
            for (Module m : ModuleManager.all())
                if (m.isHud()) m.enabled = true;
            // The cost map and frame count are cleared here, so the cost report logged in the next
            // step starts from this measurement.
            HudRenderer.COST.clear();
            HudRenderer.frames = 0L;
        });
        SelfTest.addStep(() -> SelfTest.log("HUD-KOSTEN pro Frame: " + HudRenderer.costReport()), 1);
        // The same scene minus the minimap, to separate the minimap's share.
        measure(mc, "Landschaft - alle HUD-Mods ohne Minimap", () -> ModuleManager.get("minimap").enabled = false);
        SelfTest.addStep(() -> {
            for (Module m : ModuleManager.all())
                if (m.isHud()) m.enabled = false;
            // fps is switched on again after every HUD module goes off, so the counter stays on
            // for the level runs whatever isHud returns for it.
            ModuleManager.get("fps").enabled = true;
        }, 20);
        // jede FPS-Boost-Stufe einzeln messen
        for (int lvl = 0; lvl < 4; lvl++) {
            // l is an effectively final copy of lvl for the lambdas; levels 0 to 3 map to the
            // names Leicht to Extrem.
            int l = lvl;
            String[] levelNames = {"Leicht", "Mittel", "Stark", "Extrem"};
            SelfTest.addStep(() -> {
                ModuleManager.get("fpsboost").s("Stufe").value = l;
                // The level is set first, then all five performance modules, fpsboost included,
                // are switched on.
                perf(true, true);
            }, 200);
            // The setup is empty because the step before already applied the level.
            measure(mc, "Landschaft - FPS-Boost " + levelNames[l], () -> {});
        }
        SelfTest.addShot(mc);
        SelfTest.addStep(() -> {
            perf(false, false);
            mc.options.renderDistance().set(old[0]);
            mc.options.simulationDistance().set(old[1]);
            mc.options.framerateLimit().set(oldLimit);
            mc.options.enableVsync().set(oldVsync);
            mc.options.inactivityFpsLimit().set(oldInactive);
            cmd(mc, "gamemode creative @a");
            report();
        }, 60);
    }

    /** Eine Messung: Setup ausführen, dann 6 FPS-Proben im Abstand von 20 Ticks, Mittelwert ins Ergebnis. */
    private static void measure(Minecraft mc, String name, Runnable setup) {
        // Each call gets its own list, used only by the lambdas it enqueues, so samples of
        // different scenarios never mix.
        List<Integer> samples = new ArrayList<>();
        // The setup runs first, then one particle burst, so the first sample already measures the
        // storm.
        SelfTest.addStep(() -> { setup.run(); spam(mc); SelfTest.log("Messe: " + name); }, 40);
        for (int i = 0; i < 6; i++)
            SelfTest.addStep(() -> { spam(mc); samples.add(mc.getFps()); }, 20);
        SelfTest.addStep(() -> {
            // A plain mean of the readings; for example 120, 118, 122, 120, 119 and 121 give
            // 120.0. An empty list gives 0.
            double avg = samples.stream().mapToInt(Integer::intValue).average().orElse(0);
            RESULTS.put(name, avg);
            // The culled and dropped counts are printed as read from Performance at this moment;
            // they are not reset here.
            SelfTest.log(String.format("ERGEBNIS %-46s %6.1f FPS  %s  (pro Sekunde versteckt: %d Mobs, %d Partikel verworfen)",
                    name, avg, samples, Performance.culledEntities, Performance.droppedParticles));
        }, 1);
    }

    private static void spam(Minecraft mc) {
        if (!particleSpam) return;
        // Four commands of 1500 force-mode particles each give 6000 per call, spread around a
        // point 3 blocks up and 8 toward negative z from the player.
        for (int i = 0; i < 4; i++)
            cmd(mc, "execute as @p at @s run particle minecraft:campfire_cosy_smoke ~ ~3 ~-8 6 3 6 0.01 1500 force");
    }

    private static void report() {
        StringBuilder sb = new StringBuilder("BrivaLix Client - FPS-Benchmark\n\n");
        // Names are padded to 48 columns and values shown with one decimal, for example 120.0 FPS.
        RESULTS.forEach((k, v) -> sb.append(String.format("%-48s %7.1f FPS%n", k, v)));
        SelfTest.log("\n" + sb);
        // A write failure is logged instead of thrown, so the report still appears in the log.
        try {
            // The path is relative, so the file is written to the working directory; writeString
            // replaces any earlier file.
            Files.writeString(Path.of("brivalix-benchmark.txt"), sb.toString(), StandardCharsets.UTF_8);
        } catch (Exception e) { SelfTest.log("Benchmark-Datei: " + e); }
    }
}
