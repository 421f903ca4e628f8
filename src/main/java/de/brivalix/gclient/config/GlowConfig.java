/*
 * Keeps the player's equipped cosmetics, cosmetic colours, waypoints, emote-wheel order and
 * per-module state in one pretty-printed JSON file in the Fabric config directory. load reads the
 * file once into the static fields here and into the module, waypoint and emote managers,
 * repairing old or unknown entries on the way; save rebuilds a Data snapshot from those same
 * places and rewrites the whole file. The cosmetic setters save right after every change.
 */
package de.brivalix.gclient.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import de.brivalix.gclient.cosmetic.Colorizer;
import de.brivalix.gclient.cosmetic.CosmeticType;
import de.brivalix.gclient.cosmetic.Cosmetics;
import de.brivalix.gclient.emote.Emote;
import de.brivalix.gclient.emote.EmoteManager;
import de.brivalix.gclient.module.ModuleManager;
import de.brivalix.gclient.module.Waypoints;

import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;

public class GlowConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Resolved while the class loads, so the Fabric loader must already be available by then.
     */
    private static final Path FILE = FabricLoader.getInstance().getConfigDir().resolve("brivalix.json");

    // Vom Spieler ausgerüstetes Cosmetic je Typ (typ → id).
    public static Map<String, String> equipped = new HashMap<>();
    /** Spieler-Farbe je Cosmetic (cosmeticId → "#RRGGBB"); leer = Standard-Design. */
    public static Map<String, String> colors = new HashMap<>();

    /**
     * Mirrors the JSON layout, with field names as keys; initialised fields keep their defaults
     * when a key is missing, but an explicit JSON null leaves them null, which is why load checks
     * each one.
     */
    private static class Data {
        Map<String, ModuleData> modules = new HashMap<>();
        Map<String, String> cosmetics = new HashMap<>();        // typ → id (ausgerüstet)
        Map<String, String> cosmeticColors = new HashMap<>();   // id → "#RRGGBB"
        List<Waypoints.Waypoint> waypoints = new ArrayList<>();
        List<String> emoteWheel; // gespeicherte Emote-Wheel-Reihenfolge
    }
    private static class ModuleData {
        boolean enabled; int x, y; float scale = 1f; Map<String, Integer> settings = new HashMap<>();
    }

    /** Welches Cosmetic ist für diesen Typ ausgerüstet? (null = keins) */
    public static String equippedId(CosmeticType type) {
        return equipped.get(type.name());
    }

    /** Spieler-Farbe für ein Cosmetic. */
    public static int color(String cosmeticId) {
        return Colorizer.parse(colors.get(cosmeticId));
    }
    public static void setColor(String cosmeticId, int rgb) {
        // A negative rgb removes the stored colour instead of saving it.
        if (rgb < 0) colors.remove(cosmeticId); else colors.put(cosmeticId, Colorizer.hex(rgb));
        save();
    }

    /** Rüstet ein Cosmetic aus. id null oder gleich dem aktuellen = Ablegen. */
    public static void equip(CosmeticType type, String id) {
        // Toggle: equipping the id that is already equipped for that type unequips it, for example
        // calling equip(CAPE, "x") twice leaves no cape.
        if (id == null || id.equals(equipped.get(type.name()))) equipped.remove(type.name());
        else equipped.put(type.name(), id);
        save();
    }

    public static void load() {
        // On first start the animated glow cape is equipped in memory only; nothing is written
        // until some later save.
        if (!Files.exists(FILE)) { equipped.put(CosmeticType.CAPE.name(), "cape_anim_glow"); return; }
        try (Reader r = Files.newBufferedReader(FILE)) {
            Data d = GSON.fromJson(r, Data.class);
            // Gson returns null for an empty file, which leaves the current state untouched.
            if (d == null) return;
            if (d.cosmetics != null) equipped = new HashMap<>(d.cosmetics);
            // Colours are merged into the existing map, and only those that Colorizer.parse
            // accepts (a result of 0 or more) are kept.
            if (d.cosmeticColors != null) d.cosmeticColors.forEach((k, v) -> { if (Colorizer.parse(v) >= 0) colors.put(k, v); });
            // Unbekannte Cape-ID → animierte Variante, sonst das Standard-Cape.
            String cape = equipped.get(CosmeticType.CAPE.name());
            if (cape != null && Cosmetics.get(cape) == null) {
                // For example, an unknown "cape_red" becomes "cape_anim_red" if that id exists,
                // otherwise the glow cape; replace rewrites every occurrence of "cape_" in the id.
                String anim = cape.replace("cape_", "cape_anim_");
                equipped.put(CosmeticType.CAPE.name(), Cosmetics.get(anim) != null ? anim : "cape_anim_glow");
            }
            // Flügel unter BACK auf den Typ WINGS umziehen.
            String back = equipped.get(CosmeticType.BACK.name());
            // The BACK entry is always removed, but it is copied to WINGS only if no wings are
            // already equipped there.
            if (back != null && back.startsWith("wings_")) { equipped.remove(CosmeticType.BACK.name());
                equipped.putIfAbsent(CosmeticType.WINGS.name(), back); }
            if (d.waypoints != null) Waypoints.list = new ArrayList<>(d.waypoints);
            // Emote Wheel: unbekannte Namen und Duplikate verwerfen, höchstens 10 Einträge.
            if (d.emoteWheel != null) {
                ArrayList<Emote> w = new ArrayList<>();
                for (String n : d.emoteWheel) {
                    Emote e = Emote.byName(n);
                    // For example, ["wave", "wave", "unknown"] keeps a single wave; entries past
                    // ten are dropped, and an empty result keeps the current wheel.
                    if (e != null && !w.contains(e) && w.size() < 10) w.add(e);
                }
                if (!w.isEmpty()) EmoteManager.wheel = w;
            }
            if (d.modules != null) d.modules.forEach((name, md) -> {
                de.brivalix.gclient.module.Module m = ModuleManager.get(name);
                if (m == null) return;
                m.enabled = md.enabled;
                // A saved position of 0,0 counts as unset, so a module stored at the origin keeps
                // its default position.
                if (md.x != 0 || md.y != 0) { m.x = md.x; m.y = md.y; }
                if (md.scale > 0) m.setScale(md.scale);
                if (md.settings != null) md.settings.forEach((k, v) -> {
                    de.brivalix.gclient.module.Module.Setting s = m.s(k);
                    // A stored setting index is applied only when it falls inside that setting's
                    // option list; unknown keys and out-of-range values are ignored.
                    if (s != null && v >= 0 && v < s.options.length) s.value = v;
                });
            });
        } catch (Exception e) {
            // Anything applied before the failure stays in effect; the rest keeps its previous
            // values.
            System.err.println("[BrivaLix] Config konnte nicht geladen werden: " + e);
        }
    }

    /**
     * Writes the full current state every time, not a diff, so whatever is in memory replaces the
     * file content completely.
     */
    public static void save() {
        Data d = new Data();
        d.cosmetics.putAll(equipped);
        d.cosmeticColors.putAll(colors);
        d.waypoints.addAll(Waypoints.list);
        d.emoteWheel = new ArrayList<>();
        // The wheel is stored by emote name, which load turns back into emotes with Emote.byName.
        for (Emote e : EmoteManager.wheel) d.emoteWheel.add(e.name());
        for (de.brivalix.gclient.module.Module m : ModuleManager.all()) {
            ModuleData md = new ModuleData();
            md.enabled = m.enabled; md.x = m.x; md.y = m.y; md.scale = m.scale;
            m.settings.forEach((k, s) -> md.settings.put(k, s.value));
            // Keyed by module id, the same key load passes to ModuleManager.get.
            d.modules.put(m.id, md);
        }
        try {
            // Creates the config directory when missing; write errors are only logged, so callers
            // never see a failed save.
            Files.createDirectories(FILE.getParent());
            try (Writer w = Files.newBufferedWriter(FILE)) { GSON.toJson(d, w); }
        } catch (Exception e) {
            System.err.println("[BrivaLix] Config konnte nicht gespeichert werden: " + e);
        }
    }
}
