/*
 * Keeps a static, shared list of named block positions, each tagged with its dimension id and a
 * colour. Adding, removing, clearing and the automatic death point all persist through
 * GlowConfig.save. nearby returns only the current dimension's entries, sorted by horizontal
 * distance. tick must run every client tick so a death is caught on the tick it starts.
 */
package de.brivalix.gclient.module;

import de.brivalix.gclient.config.GlowConfig;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;

/**
 * Koordinaten-Wegpunkte, jeweils mit Dimension; gespeichert über {@code GlowConfig}.
 */
public final class Waypoints {

    private Waypoints() {
    }

    /** Ort mit Namen. {@code dim} trennt gleichnamige Ziele über Welten hinweg. */
    public static class Waypoint {
        /**
         * dim holds the dimension id string from Waypoints.dim, and nearby matches it exactly.
         */
        public String name, dim;
        public int x, y, z, color;

        public Waypoint() {
        }

        public Waypoint(String name, int x, int y, int z, String dim, int color) {
            this.name = name;
            this.x = x;
            this.y = y;
            this.z = z;
            this.dim = dim;
            this.color = color;
        }
    }

    /** Feste Farbpalette, reihum vergeben. */
    public static final int[] PALETTE = {0xFFFF3DBE, 0xFF40F0FF, 0xFFFFE040, 0xFF50FF70,
            0xFFFF9A2E, 0xFF9A5CFF, 0xFFFFFFFF};

    /**
     * Insertion order is kept; removeLast takes the newest entry.
     */
    public static List<Waypoint> list = new ArrayList<>();

    /** Dimensions-ID des aktuellen Levels als String. */
    public static String dim(Minecraft mc) {
        // Returns an empty string when no level is loaded.
        return mc.level == null ? "" : mc.level.dimension().identifier().toString();
    }

    public static void addHere(Minecraft mc, String name) {
        if (mc.player == null) {
            return;
        }
        BlockPos p = mc.player.blockPosition();
        Waypoint w = new Waypoint(name, p.getX(), p.getY(), p.getZ(), dim(mc),
                PALETTE[list.size() % PALETTE.length]);
        list.add(w);
        GlowConfig.save();
        mc.player.sendSystemMessage(Component.literal("§d[Glow Client] §fWegpunkt §d" + name
                + " §fgesetzt bei §7" + w.x + " / " + w.y + " / " + w.z));
    }

    /** Auto-Name "Wegpunkt N" mit fortlaufender Zählung. */
    public static void addAuto(Minecraft mc) {
        // The number is the count of existing auto-named entries plus one; for example, two
        // present gives "Wegpunkt 3".
        int n = 1;
        for (Waypoint w : list) {
            if (w.name.startsWith("Wegpunkt ")) {
                n++;
            }
        }
        addHere(mc, "Wegpunkt " + n);
    }

    public static void removeLast() {
        if (!list.isEmpty()) {
            list.remove(list.size() - 1);
        }
        // Saves even when the list was already empty.
        GlowConfig.save();
    }

    public static void clear() {
        list.clear();
        GlowConfig.save();
    }

    /** Todeszustand des letzten Ticks, um den Moment des Sterbens zu erkennen. */
    private static boolean wasDead;

    /** Pro Tick: Todespunkt anlegen, wenn der Spieler gerade gestorben ist. */
    public static void tick(Minecraft mc) {
        if (mc.player == null) {
            return;
        }
        // Only the change from alive to dead triggers a death point, so one death adds one entry
        // instead of one per tick.
        boolean dead = mc.player.isDeadOrDying();
        Module m = ModuleManager.get("waypoints");
        if (dead && !wasDead && m != null && m.on("Todespunkt setzen")) {
            // Any earlier death point is removed first, so at most one exists.
            list.removeIf(w -> w.name.equals("Todespunkt"));
            BlockPos p = mc.player.blockPosition();
            list.add(new Waypoint("Todespunkt", p.getX(), p.getY(), p.getZ(), dim(mc), 0xFFFF4040));
            GlowConfig.save();
        }
        // Updated every tick, even when the module is off, so enabling it later does not count an
        // old death.
        wasDead = dead;
    }

    /** Wegpunkte der aktuellen Dimension, nächster zuerst. */
    public static List<Waypoint> nearby(Minecraft mc) {
        String d = dim(mc);
        List<Waypoint> out = new ArrayList<>();
        for (Waypoint w : list) {
            if (d.equals(w.dim)) {
                out.add(w);
            }
        }
        LocalPlayer p = mc.player;
        // Squared distance gives the same order as true distance. Height is ignored.
        out.sort((a, b) -> Double.compare(dist2(p.getX(), p.getZ(), a), dist2(p.getX(), p.getZ(), b)));
        return out;
    }

    public static double dist2(double x, double z, Waypoint w) {
        // Measured to the block centre (+0.5) in X and Z only.
        double dx = w.x + 0.5 - x, dz = w.z + 0.5 - z;
        return dx * dx + dz * dz;
    }
}
