/*
 * Performance helpers for the client: a frame-rate cap chosen from window state, distance and
 * line-of-sight culling for entities, distance culling for block entities, random and per-tick
 * particle dropping, and a boost that rewrites game options while keeping their prior values. The
 * render-side checks (frameLimit, cullEntity, cullBlockEntity, dropParticle) each look up their
 * module through ModuleManager and are called from elsewhere. tick must run once per client tick:
 * it resets the particle budget, drops the visibility cache on level change, publishes the
 * per-second counters, logs FPS once a minute and drives boost. boostLevel is shared state; at
 * level 3 and above it tightens the entity and block-entity distance limits. Option values from
 * before the boost are kept in ORIGINAL and written to a properties file, so they can still be
 * restored after a restart.
 */
package de.brivalix.gclient.module;

import com.mojang.blaze3d.platform.Window;

import de.brivalix.gclient.compat.Compat;

import java.nio.file.Files;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;

/**
 * Leistungs-Schutzmechanismen, allesamt in den jeweiligen Modulen konfigurierbar:
 * <ul>
 *   <li>{@code dynfps} – FPS-Obergrenze abhängig von Fokus und Zustand (minimiert/Hintergrund)</li>
 *   <li>{@code entityculling} – Culling per Distanz + Sichtcheck vor Geometrie</li>
 *   <li>{@code blockentities} – Distanz-Culling für Block-Entities (Truhen, Schilder, Köpfe)</li>
 *   <li>{@code particles} – Partikel zufällig bzw. per Tick-Budget verwerfen</li>
 *   <li>{@code fpsboost} – Optionen automatisch auf "schnell" drehen (umkehrbar, gespeichert)</li>
 * </ul>
 */
public final class Performance {

    private Performance() {
    }

    // ====================================================================
    // 1) Dynamische FPS-Obergrenze
    // ====================================================================

    public static final int[] BG_FPS = {5, 10, 15, 30, 60};
    /**
     * These arrays are indexed directly by the matching setting value from m.v(...), so that
     * setting's value must stay inside the array bounds or the lookup throws.
     */
    public static final int[] MIN_FPS = {1, 5, 10};
    public static final int[] MENU_FPS = {0, 30, 60}; // 0 = unverändert

    /** FPS-Limit, das statt {@code maxFps} gelten soll (oder das Original bei aus/Fokus). */
    public static int frameLimit(int vanilla) {
        // Returns the caller's own cap unchanged unless the dynfps module exists and is enabled.
        Module m = ModuleManager.get("dynfps");
        if (m == null || !m.enabled) {
            return vanilla;
        }
        Minecraft mc = Minecraft.getInstance();
        Window w = mc.getWindow();
        // Guards against a window that is not created yet; in that case the vanilla cap stands.
        if (w == null) {
            return vanilla;
        }
        // Minimized is checked before focus, so a minimized window gets MIN_FPS rather than
        // BG_FPS. Math.min means the cap can only be lowered: vanilla 120 with index 1 gives 5.
        if (w.isIconified()) {
            return Math.min(vanilla, MIN_FPS[m.v("Minimiert")]);
        }
        // Unfocused but visible window: for example vanilla 144 with background index 3 gives 30.
        if (!w.isFocused()) {
            return Math.min(vanilla, BG_FPS[m.v("Im Hintergrund")]);
        }
        // A menu value of 0 skips this branch, so the pause screen then keeps the vanilla cap.
        int menu = MENU_FPS[m.v("Im Pausenmenü")];
        if (menu > 0 && Compat.screen() instanceof net.minecraft.client.gui.screens.PauseScreen) {
            return Math.min(vanilla, menu);
        }
        return vanilla;
    }

    // ====================================================================
    // 2) Entity-Culling
    // ====================================================================

    public static final int[] MOB_DIST = {0, 32, 48, 64, 96};   // 0 = unendlich
    public static final int[] ITEM_DIST = {0, 16, 24, 32, 48};

    /**
     * Visibility cache keyed by entity id: slot 0 holds the game time of the last raycast, slot 1
     * holds 1 if the entity was visible then and 0 if not. Entries are never removed one by one;
     * tick clears the whole map.
     */
    private static final java.util.Map<Integer, long[]> VIS = new java.util.HashMap<>();
    /**
     * Compared by identity in tick to spot a level change, which also covers leaving a world
     * (null).
     */
    private static Object lastLevel;

    /** Liefert true, wenn das Entity NICHT gerendert werden soll. */
    public static boolean cullEntity(Entity e, double cx, double cy, double cz) {
        Module m = ModuleManager.get("entityculling");
        if (m == null || !m.enabled) {
            return false;
        }
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            return false;
        }
        // The local player and the camera entity are never culled; otherwise first-person or
        // spectator views could hide themselves.
        if (e == mc.player || e == mc.getCameraEntity()) {
            return false;
        }
        // Leuchtende Entities nie ausblenden
        if (e.isCurrentlyGlowing()) {
            return false;
        }
        // Squared distance to the camera, compared against lim * lim, so no square root is needed.
        double dx = e.getX() - cx, dy = e.getY() - cy, dz = e.getZ() - cz;
        double d2 = dx * dx + dy * dy + dz * dz;

        // 1) Distanz – bei starkem Boost werden die Grenzen automatisch enger gefasst
        int lim = e instanceof ItemEntity ? ITEM_DIST[m.v("Item-Distanz")]
                : e instanceof Mob ? MOB_DIST[m.v("Mob-Distanz")] : 0;
        // Boost level 3 caps items at 24 and mobs at 48. An unlimited setting (0) becomes the cap,
        // and a larger setting is reduced: mob distance 96 becomes 48, while 32 stays 32. Other
        // entity types keep lim 0 and are never distance-culled.
        if (boostLevel >= 3) {
            int cap = e instanceof ItemEntity ? 24 : e instanceof Mob ? 48 : 0;
            if (cap > 0) {
                lim = lim == 0 ? cap : Math.min(lim, cap);
            }
        }
        // The cast to double happens before the multiplication. With lim 32 an entity 33 blocks
        // away (d2 1089 > 1024) is culled.
        if (lim > 0 && d2 > (double) lim * lim) {
            // Counts toward the per-second figure that tick copies into culledEntities.
            culledNow++;
            return true;
        }

        // Entities that pass the distance test are only occlusion-checked when the wall option is
        // on.
        if (!m.on("Hinter Wänden ausblenden")) {
            return false;
        }
        if (e instanceof Player && m.on("Spieler nie ausblenden")) {
            return false;
        }
        // 2) Sichtcheck: hinter festem Block → Bounding-Box-Punkte gegen Kamera raycasten.
        // Nahbereich sowie sehr große Hitboxen auslassen.
        if (d2 < 36.0) {
            return false;
        }
        AABB box = e.getBoundingBox();
        // Boxes wider than 3 on the X axis or taller than 4 skip the raycasts and stay rendered.
        if (box.getXsize() > 3.0 || box.getYsize() > 4.0) {
            return false;
        }
        // Game time is the clock for the cache, so the cadence follows game ticks rather than
        // frames.
        long now = mc.level.getGameTime();
        long[] c = VIS.get(e.getId());
        // Even ids are rechecked every 3 ticks and odd ids every 4, which spreads the raycasts
        // over ticks. For example, id 7 checked at time 100 is next checked at 104 or later.
        if (c == null || now - c[0] >= 3 + (e.getId() & 1)) { // Zeitscheibe: Sichtcheck je Entity nur alle 3–4 Ticks
            // The ray starts at the camera position passed in by the caller, not at the player's
            // position.
            boolean visible = visible(mc, new Vec3(cx, cy, cz), box);
            if (c == null) {
                c = new long[2];
                VIS.put(e.getId(), c);
            }
            c[0] = now;
            c[1] = visible ? 1 : 0;
        }
        // Between checks the cached result is used, so an entity that steps out from behind a wall
        // can stay hidden for up to 3–4 ticks.
        if (c[1] == 0) {
            culledNow++;
            return true;
        }
        return false;
    }

    /**
     * Casts a ray from the camera to up to five points on the box and returns true at the first
     * ray that reaches its point without hitting a block (MISS). Rays use visual block shapes and
     * ignore fluids. The result is false only when all five rays are blocked.
     */
    private static boolean visible(Minecraft mc, Vec3 cam, AABB b) {
        // Kopf zuerst, dann Körpermitte, Füße und Kopf-Ecken
        double mx = (b.minX + b.maxX) / 2, mz = (b.minZ + b.maxZ) / 2;
        Vec3[] pts = {
                new Vec3(mx, b.maxY - 0.05, mz), // Kopf
                new Vec3(mx, (b.minY + b.maxY) / 2, mz), // Körpermitte
                new Vec3(mx, b.minY + 0.1, mz), // Füße
                new Vec3(b.minX, b.maxY - 0.05, b.minZ), // Kopf Ecke
                new Vec3(b.maxX, b.maxY - 0.05, b.maxZ)  // Kopf Ecke
        };
        for (Vec3 p : pts) {
            HitResult hit = mc.level.clip(new ClipContext(cam, p, ClipContext.Block.VISUAL,
                    ClipContext.Fluid.NONE, CollisionContext.empty()));
            if (hit.getType() == HitResult.Type.MISS) {
                return true;
            }
        }
        return false;
    }

    // ====================================================================
    // 2b) Block-Entity-Culling (Distanz)
    // ====================================================================

    public static final int[] BE_DIST = {16, 24, 32, 48, 64};

    /**
     * Published once per second by tick from culledBeNow; culledBeNow is the running count inside
     * the current second.
     */
    public static int culledBlockEntities;
    private static int culledBeNow;

    /** true = Block-Entity nicht rendern. */
    public static boolean cullBlockEntity(net.minecraft.world.level.block.entity.BlockEntity be, Vec3 cam) {
        // This also runs with the module disabled when boostLevel is 3 or more; then a fixed
        // 32-block limit applies.
        Module m = ModuleManager.get("blockentities");
        if (m == null || cam == null || (!m.enabled && boostLevel < 3)) {
            return false;
        }
        // Distance options are 16 to 64 blocks, with no unlimited entry, so an enabled module
        // always culls beyond its distance.
        int d = m.enabled ? BE_DIST[m.v("Distanz")] : 32;
        if (m.enabled && boostLevel >= 3) {
            d = Math.min(d, 32); // Boost begrenzt die Distanz auf höchstens 32
        }
        BlockPos p = be.getBlockPos();
        // Distance is measured from the block centre (+0.5). For example, a block at x 40 with the
        // camera at the same y/z centre gives dx 40, so 1600 > 32² = 1024 and it is culled.
        double dx = p.getX() + 0.5 - cam.x, dy = p.getY() + 0.5 - cam.y, dz = p.getZ() + 0.5 - cam.z;
        if (dx * dx + dy * dy + dz * dz > (double) d * d) {
            culledBeNow++;
            return true;
        }
        return false;
    }

    // ====================================================================
    // 3) Partikel-Schutz
    // ====================================================================

    public static final int[] PARTICLE_MAX = {0, 50, 100, 200, 400}; // 0 = unendlich
    /**
     * Shared generator for the random particle filter.
     */
    private static final java.util.Random RNG = new java.util.Random();
    /**
     * Particles that passed the random filter this tick. tick resets it to 0, which restarts the
     * per-tick budget.
     */
    private static int particlesThisTick;

    // ====================================================================
    // 4) Tick-Statistik (1x/Minute ins Log)
    // ====================================================================

    public static int culledEntities;
    /**
     * Running counts for the current second; tick copies them into the public fields and then
     * zeroes them.
     */
    private static int culledNow;
    public static int droppedParticles;
    private static int droppedNow;
    /**
     * Tick counter; every 20th tick (one second at the normal tick rate) closes a sample.
     */
    private static long statTick;
    /**
     * One FPS sample is added per second; after 60 samples the average is logged and both values
     * reset.
     */
    private static int fpsSum, fpsCount;

    /** true = dieses Partikel nicht spawnen. */
    public static boolean dropParticle() {
        // The random filter runs first. Particles dropped by it do not use up the per-tick budget.
        Module m = ModuleManager.get("particles");
        if (m == null || !m.enabled) {
            return false;
        }
        int amount = m.v("Partikel-Menge"); // 0 = alle durchlassen, 4 = keine; sonst amount von 4 verwerfen
        // For example, amount 2 drops a particle when nextInt(4) is 0 or 1, which is about half of
        // all particles.
        if (amount == 4 || (amount > 0 && RNG.nextInt(4) < amount)) {
            droppedNow++;
            return true;
        }
        int max = PARTICLE_MAX[m.v("Max. pro Tick")];
        // The pre-increment counts only particles that got past the random filter. With max 100,
        // the 101st such particle in a tick and every later one in that tick are dropped.
        if (max > 0 && ++particlesThisTick > max) {
            droppedNow++;
            return true;
        }
        return false;
    }

    /**
     * Starts at MAX_VALUE so that the first sample after each log becomes the minimum.
     */
    private static int fpsMin = Integer.MAX_VALUE;

    /** Pro Tick: Sichtcache bei Weltwechsel leeren, Statistik loggen, Optionen auf Stufe halten. */
    public static void tick(Minecraft mc) {
        // The particle budget is reset first, so every tick starts with a fresh allowance.
        particlesThisTick = 0;
        if (mc.level != lastLevel) {
            VIS.clear();
            lastLevel = mc.level;
        }
        // Bounds the cache when one level keeps producing new entity ids; the whole map is
        // cleared, so visibility is recomputed on the next check.
        if (VIS.size() > 4000) {
            VIS.clear();
        }
        // Zähler jede Sekunde übernehmen, FPS-Statistik 1x/Minute ins Log schreiben
        if (++statTick % 20 == 0) {
            culledEntities = culledNow;
            culledBlockEntities = culledBeNow;
            droppedParticles = droppedNow;
            // The running counters restart for the next second after their values are published.
            culledNow = droppedNow = culledBeNow = 0;
            int fps = mc.getFps();
            fpsSum += fps;
            fpsCount++;
            fpsMin = Math.min(fpsMin, fps);
            // After 60 one-second samples, the average (integer division), the minimum, the
            // graphics backend, the render distance and the boost state are printed.
            if (fpsCount >= 60) { // jede Minute ein Eintrag (60 Messungen à 1 s)
                // Names the server by its address, or reports single player when there is no
                // current server.
                String where = mc.getCurrentServer() != null ? "Server " + mc.getCurrentServer().ip : "Einzelspieler";
                System.out.println(String.format(
                        "[BrivaLix] FPS letzte Minute: Durchschnitt %d, Minimum %d | %s | Sicht %d | Boost %s | %s",
                        fpsSum / fpsCount, fpsMin, Compat.graphicsBackend(), mc.options.renderDistance().get(),
                        boostLevel < 0 ? "aus" : String.valueOf(boostLevel), where));
                fpsSum = 0;
                fpsCount = 0;
                fpsMin = Integer.MAX_VALUE;
            }
        }
        // Boost is evaluated every tick, so toggling the module or its settings takes effect on
        // the next tick.
        boost(mc);
    }

    // ====================================================================
    // 5) FPS-Boost: Optionen schnell drehen, Originalwerte speichern/wiederherstellen
    // ====================================================================

    private static final java.nio.file.Path SAVE = java.nio.file.Path.of("config", "brivalix-fpsboost.properties");
    /**
     * Option values from before the boost, keyed like options(). Only the first value seen per key
     * is recorded, and insertion order is kept for saving and restoring. restoreValues empties the
     * map.
     */
    private static final java.util.Map<String, Object> ORIGINAL = new java.util.LinkedHashMap<>();
    /**
     * Holds the same encoding as want in boost, so any change of stage, VSync or limit option
     * counts as a new state.
     */
    private static int applied = -1; // -1 = Originale, sonst Stufe

    /**
     * Maps the stable string keys used in the save file to the live option instances; the map is
     * rebuilt on each call.
     */
    private static java.util.Map<String, net.minecraft.client.OptionInstance<?>> options(Minecraft mc) {
        net.minecraft.client.Options o = mc.options;
        java.util.Map<String, net.minecraft.client.OptionInstance<?>> m = new java.util.LinkedHashMap<>();
        m.put("particles", o.particles());
        m.put("entityShadows", o.entityShadows());
        m.put("clouds", o.cloudStatus());
        m.put("biomeBlend", o.biomeBlendRadius());
        m.put("vignette", o.vignette());
        m.put("fadeIn", o.chunkSectionFadeInTime());
        m.put("entityDistance", o.entityDistanceScaling());
        m.put("cutoutLeaves", o.cutoutLeaves());
        m.put("improvedTransparency", o.improvedTransparency());
        m.put("ao", o.ambientOcclusion());
        m.put("renderDistance", o.renderDistance());
        m.put("simulationDistance", o.simulationDistance());
        m.put("vsync", o.enableVsync());
        m.put("maxFps", o.framerateLimit());
        m.put("mipmaps", o.mipmapLevels());
        return m;
    }

    /**
     * Set after the first boost call has read the save file, so loading happens once per session.
     */
    private static boolean loaded;

    /**
     * want packs the state into one number: stage + 10 when VSync off is on + 100 when the FPS
     * limit is lifted, or -1 when the module is off. For example, stage 2 with both options on
     * gives 112.
     */
    private static void boost(Minecraft mc) {
        Module m = ModuleManager.get("fpsboost");
        if (m == null) {
            return;
        }
        int want = m.enabled ? m.v("Stufe")
                + (m.on("VSync aus") ? 10 : 0) + (m.on("FPS-Limit aufheben") ? 100 : 0) : -1;
        if (!loaded) { // erst beim ersten Tick laden
            load();
            loaded = true;
            // Saved originals with the module enabled mean the options were already boosted last
            // session. For example, want 112 then sets boostLevel to 2 without reapplying.
            if (!ORIGINAL.isEmpty() && m.enabled) {
                applied = want; // Originale liegen schon gespeichert: Stufe gilt als bereits angewendet
                boostLevel = want % 10;
            } else if (!ORIGINAL.isEmpty()) {
                // applied becomes 0, which differs from want -1, so the comparison below falls
                // through to restore.
                applied = 0; // Boost aus, Originale liegen noch gespeichert: unten zurücksetzen
            }
        }
        // An unchanged state does nothing, so options are not rewritten or saved on every tick.
        if (want == applied) {
            return;
        }
        if (want < 0) {
            restore(mc);
        } else {
            apply(mc, want);
        }
        // Recorded only after apply or restore has run.
        applied = want;
    }

    /** Stufen >= +10: VSync ist aus; >= +100: FPS-Limit ist aufgehoben. */
    private static void apply(Minecraft mc, int lvl) {
        // This puts the user's values back and empties ORIGINAL, so the set calls below record
        // those user values afresh instead of values from an earlier stage.
        restoreValues(mc); // von unterschiedlicher Stufe auf niedrigere wechseln, ohne Originale zu verlieren
        // Decoding example: 112 gives (112/10)%10 = 1, so VSync is off, and noLimit is true; 12
        // turns off only VSync; 102 lifts only the limit.
        boolean noVsync = (lvl / 10) % 10 == 1, noLimit = lvl >= 100;
        // Only the stage number 0–3 remains after this.
        lvl %= 10;
        var o = options(mc);
        if (noVsync) {
            set(o, "vsync", false);
        }
        if (noLimit) {
            set(o, "maxFps", 260);
        }
        // Partikel: Stufe 0 reduziert, sonst minimal
        set(o, "particles", lvl == 0 ? net.minecraft.server.level.ParticleStatus.DECREASED : net.minecraft.server.level.ParticleStatus.MINIMAL);
        set(o, "entityShadows", false);
        set(o, "clouds", lvl == 0 ? net.minecraft.client.CloudStatus.FAST : net.minecraft.client.CloudStatus.OFF);
        set(o, "biomeBlend", lvl == 0 ? 1 : 0);
        set(o, "vignette", false);            // immer
        set(o, "fadeIn", 0.0);                // Section-Fade aus
        // Stages are cumulative: each higher stage also applies the settings of the lower ones.
        if (lvl >= 1) {
            set(o, "entityDistance", lvl == 1 ? 0.75D : 0.5D);
            set(o, "cutoutLeaves", false);
            set(o, "improvedTransparency", false);
        }
        if (lvl >= 2) {
            set(o, "ao", false);
            int rd = lvl >= 3 ? 6 : 8; // Stufe 3 ist aggressiv: kleinere Render-/Sim-Distanz
            int sd = lvl >= 3 ? 5 : 6;
            // Distances are only lowered, never raised. With stage 2, a render distance of 12
            // becomes 8, while 5 stays 5.
            if ((Integer) o.get("renderDistance").get() > rd) {
                set(o, "renderDistance", rd);
            }
            if ((Integer) o.get("simulationDistance").get() > sd) {
                set(o, "simulationDistance", sd);
            }
        }
        if (lvl >= 3) {
            set(o, "mipmaps", 0);
            set(o, "entityDistance", 0.5D);
        }
        // The stage is published for the culling code, then the game options and ORIGINAL are
        // written to disk.
        boostLevel = lvl;
        mc.options.save();
        save();
    }

    /** Aktive Boost-Stufe für Module, die sich anpassen sollen; -1 = aus. */
    public static int boostLevel = -1;

    /**
     * boostLevel is cleared before the values are written back. The save after it writes an empty
     * ORIGINAL, so the next start does not treat the boost as active.
     */
    private static void restore(Minecraft mc) {
        boostLevel = -1;
        restoreValues(mc);
        mc.options.save();
        save();
    }

    /**
     * Unknown keys are skipped. If setting an option throws, the exception is only logged and the
     * remaining options are still processed.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void set(java.util.Map<String, net.minecraft.client.OptionInstance<?>> o, String key, Object value) {
        net.minecraft.client.OptionInstance opt = o.get(key);
        if (opt == null) {
            return;
        }
        try {
            // Only the first change of a key records the original, so changing the same key again
            // keeps the user's value.
            if (!ORIGINAL.containsKey(key)) {
                ORIGINAL.put(key, opt.get());
            }
            if (!opt.get().equals(value)) {
                opt.set(value);
            }
        } catch (Exception ex) {
            System.out.println("[BrivaLix] FPS-Boost: " + key + " nicht gesetzt: " + ex);
        }
    }

    /**
     * Writes back every saved value that differs from the current one, skipping unknown keys and
     * null values. ORIGINAL is cleared afterwards even if some writes failed.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void restoreValues(Minecraft mc) {
        var o = options(mc);
        for (java.util.Map.Entry<String, Object> e : ORIGINAL.entrySet()) {
            net.minecraft.client.OptionInstance<?> opt = o.get(e.getKey());
            if (opt == null || e.getValue() == null) {
                continue;
            }
            try {
                if (!opt.get().equals(e.getValue())) {
                    ((net.minecraft.client.OptionInstance) opt).set(e.getValue());
                }
            } catch (Exception ex) {
                System.out.println("[BrivaLix] FPS-Boost: " + e.getKey() + " nicht zurückgesetzt: " + ex);
            }
        }
        ORIGINAL.clear();
    }

    /**
     * Each value is stored with a type tag: an enum as E:NAME, and others as B:, I: or D: followed
     * by the value, for example I:8 or D:0.5. An empty map still writes a file, and a write
     * failure is only logged.
     */
    private static void save() {
        try {
            java.util.Properties p = new java.util.Properties();
            for (java.util.Map.Entry<String, Object> e : ORIGINAL.entrySet()) {
                Object v = e.getValue();
                p.setProperty(e.getKey(), (v instanceof Enum<?> en ? "E:" + en.name()
                        : v instanceof Boolean ? "B:" : v instanceof Integer ? "I:" : "D:") + (v instanceof Enum ? "" : v));
            }
            Files.createDirectories(SAVE.getParent());
            try (java.io.Writer w = Files.newBufferedWriter(SAVE, java.nio.charset.StandardCharsets.UTF_8)) {
                p.store(w, "BrivaLix FPS-Boost: Originalwerte");
            }
        } catch (Exception ex) {
            System.out.println("[BrivaLix] FPS-Boost speichern: " + ex);
        }
    }

    /**
     * Reads values back by tag: E: resolves the name against the enum class of the option's
     * current value; B:, I: and D: parse the rest. Unknown keys, values shorter than 2 characters
     * and unknown tags are skipped. A parse error ends the loop, but entries already read are
     * kept.
     */
    private static void load() {
        if (!Files.exists(SAVE)) {
            return;
        }
        try (java.io.Reader r = Files.newBufferedReader(SAVE, java.nio.charset.StandardCharsets.UTF_8)) {
            java.util.Properties p = new java.util.Properties();
            p.load(r);
            var o = options(Minecraft.getInstance());
            for (String k : p.stringPropertyNames()) {
                String s = p.getProperty(k);
                var opt = o.get(k);
                if (opt == null || s.length() < 2) {
                    continue;
                }
                Object v = switch (s.charAt(0)) {
                    case 'E' -> Enum.valueOf(((Enum<?>) opt.get()).getDeclaringClass(), s.substring(2));
                    case 'B' -> Boolean.parseBoolean(s.substring(2));
                    case 'I' -> Integer.parseInt(s.substring(2));
                    case 'D' -> Double.parseDouble(s.substring(2));
                    default -> null;
                };
                if (v != null) {
                    ORIGINAL.put(k, v);
                }
            }
        } catch (Exception ex) {
            System.out.println("[BrivaLix] FPS-Boost laden: " + ex);
        }
    }
}
