/*
 * Draws the client's HUD widgets and its custom crosshair. render checks the global switches and
 * samples mouse presses into the click queues through countClicks. It then passes each enabled HUD
 * module to draw, which clamps the position into the window, applies translate and scale, and lets
 * drawLocal pick a painter by module id. Every painter writes its measured size back into m.w and
 * m.h, and the outline drawn right afterwards uses that size. Click queues, key animation values,
 * logged failures and profiling totals are static, so they carry over between frames. crosshair is
 * a separate entry point that collects rectangles around the screen centre and fills them.
 */
package de.brivalix.gclient.module;

import de.brivalix.gclient.compat.Compat;
import de.brivalix.gclient.gui.HudEditorScreen;
import de.brivalix.gclient.gui.UI;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Zeichnet die HUD-Module und das erweiterte Fadenkreuz.
 */
public class HudRenderer {

    // --- Tastendruck-Zähler (CPS) ---
    private static final Deque<Long> leftClicks = new ArrayDeque<>();
    /**
     * Holds right-button press times in milliseconds, kept like the left-button queue above.
     * countClicks appends one entry per new press and drops entries older than 1000 ms, so size()
     * is the number of clicks in the last second.
     */
    private static final Deque<Long> rightClicks = new ArrayDeque<>();
    /**
     * Holds the button state of the previous frame. A click is counted only on the change from up
     * to down, so holding a button down counts once.
     */
    private static boolean wasLeft;
    private static boolean wasRight;

    /** Rüstungs-Slots in der üblichen Reihenfolge (Helm .. Stiefel). */
    private static final EquipmentSlot[] ARMOR = {
            EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};
    private static final String[] ROMAN = {"", "", " II", " III", " IV", " V", " VI", " VII",
            " VIII", " IX", " X"};

    /**
     * Fixed ARGB colours with full alpha, shared by several painters.
     */
    private static final int WHITE = 0xFFFFFFFF;
    private static final int GREY = 0xFFAAAAAA;
    /** Animations-Zustand der Tastenanzeige: 0 = losgelassen, 1 = gedrückt (W,A,S,D,LMB,RMB; 7 = Schleichen). */
    private static final float[] KEY_ANIM = new float[8];
    /**
     * Holds the ids of modules whose failure has already been printed. add returns false for an id
     * already present, so each failing module prints its stack trace once instead of on every
     * frame.
     */
    private static final Set<String> LOGGED = new HashSet<>();

    /**
     * Returns before any drawing when there is no player, while the HUD editor is open, when the
     * HUD switch is off, or when the F3 overlay is visible without its own permission.
     */
    public static void render(GuiGraphicsExtractor g) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        // The editor screen draws module previews itself, so drawing here as well would show each
        // module twice.
        if (Compat.screen() instanceof HudEditorScreen) return; // der Editor zeichnet die Module selbst
        if (!ModuleManager.clientOn("HUD anzeigen")) return; // HUD global ausgeschaltet
        // Im Debug-Bildschirm (F3) nur zeichnen, wenn ausdrücklich gewünscht.
        if (mc.debugEntries.isOverlayVisible() && !ModuleManager.clientOn("HUD im Debug-Bildschirm (F3)")) return;

        // Runs before the module loop so that the cps and keystrokes painters read queues that
        // already include this frame's presses.
        countClicks(mc);

        for (Module m : ModuleManager.all()) {
            if (!m.isHud() || !m.enabled) continue;
            // In profiling mode, the nanoseconds spent in each module are added to that module's
            // running total in COST.
            if (PROFILE) {
                long t = System.nanoTime();
                draw(g, mc, m, false);
                COST.merge(m.id, System.nanoTime() - t, Long::sum);
            } else {
                draw(g, mc, m, false);
            }
        }
        // Kleine Statuszeile für Umschalt-Schleichen/Sprinten. Zeigt nur was tatsächlich aktiv ist.
        statusLine(g, mc, "togglesneak", mc.player.isShiftKeyDown(), "Schleichen (umgeschaltet)", 0);
        statusLine(g, mc, "sprint", mc.player.isSprinting(), "Sprinten (automatisch)", 1);
        // Counts profiled frames. costReport divides by this number to get a per-frame average.
        if (PROFILE) frames++;
    }

    /**
     * Places a single text line in one of four corners. For example, position 1 (bottom right)
     * with text 100 wide on a 480×270 GUI and slot 1 gives x = 480 − 100 − 4 = 376 and y = 270 −
     * 13 − 11 = 246. Top positions use y = 4 for slot 0 and 15 for slot 1. It returns without
     * drawing unless the module exists, is enabled, has "Status anzeigen" on, and the state is
     * active.
     */
    private static void statusLine(GuiGraphicsExtractor g, Minecraft mc,
            String id, boolean active, String text, int slot) {
        Module m = ModuleManager.get(id);
        if (m == null || !m.enabled || !active || !m.on("Status anzeigen")) return;
        net.minecraft.client.gui.Font f = mc.font;
        int w = f.width(text);
        int sw = g.guiWidth(), sh = g.guiHeight();
        int pos = m.v("Position");                  // 0 unten-links,1 unten-rechts,2 oben-links,3 oben-rechts
        int x = (pos == 1 || pos == 3) ? sw - w - 4 : 4;
        int y = pos >= 2 ? 4 + slot * 11 : sh - 13 - slot * 11;
        g.text(f, text, x, y, ModuleManager.colorOf(m.v("Farbe")), true);
    }

    // -------- Selbst-Profiling (nur mit -Dbrivalix.selftest) --------
    public static final boolean PROFILE = Boolean.getBoolean("brivalix.selftest");
    /**
     * Holds accumulated render time in nanoseconds per module id. Nothing here resets it, so
     * costReport averages over every profiled frame.
     */
    public static final java.util.Map<String, Long> COST = new java.util.HashMap<>();
    public static long frames;
    /**
     * Sorts modules by total time in descending order and keeps the top eight. Each total becomes
     * microseconds per frame: total / 1000 / frames. For example, 2,500,000 ns over 1000 frames
     * gives "fps=2.5us". Returns "-" before the first frame, which avoids dividing by zero.
     */
    public static String costReport() {
        if (frames == 0) return "-";
        StringBuilder sb = new StringBuilder();
        COST.entrySet().stream().sorted((a, b) -> Long.compare(b.getValue(), a.getValue()))
            .limit(8).forEach(e -> sb.append(String.format("%s=%.1fus ", e.getKey(),
                    e.getValue() / 1000.0 / frames)));
        return sb.toString();
    }

    /**
     * Timestamps are appended in increasing order, so pruning only has to look at the head of each
     * queue. Example: presses at 0, 400 and 1200 ms with now = 1300. The entry at 0 is 1300 ms old
     * and is dropped, leaving a count of 2.
     */
    private static void countClicks(Minecraft mc) {
        long now = System.currentTimeMillis();
        boolean l = mc.options.keyAttack.isDown();
        boolean r = mc.options.keyUse.isDown();
        if (l && !wasLeft) leftClicks.add(now);
        if (r && !wasRight) rightClicks.add(now);
        wasLeft = l;
        wasRight = r;
        while (!leftClicks.isEmpty() && now - leftClicks.peekFirst() > 1000) leftClicks.pollFirst();
        while (!rightClicks.isEmpty() && now - rightClicks.peekFirst() > 1000) rightClicks.pollFirst();
    }

    /** Zeichnet ein Modul an seiner Position/Skalierung — fehlertolerant. */
    public static void draw(GuiGraphicsExtractor g, Minecraft mc, Module m, boolean preview) {
        // The matrix is pushed before translate and scale, and the catch block does not rethrow.
        // popMatrix at the end therefore always restores the state that the next module starts
        // from.
        g.pose().pushMatrix();
        // Schutz: liegt die Position außerhalb des (ggf. verkleinerten) Fensters? sonst zurückholen
        int sw = mc.getWindow().getGuiScaledWidth();
        int sh = mc.getWindow().getGuiScaledHeight();
        // Clamps the stored position into [0, screen size − module size]. Math.max is applied
        // last, so a module larger than the screen is pinned to 0. Example: screen 320, m.x = 300,
        // m.sw() = 50 gives min(300, 270) = 270.
        int x = Math.max(0, Math.min(m.x, sw - m.sw()));
        int y = Math.max(0, Math.min(m.y, sh - m.sh()));
        g.pose().translate(x, y);
        g.pose().scale(m.scale, m.scale);
        // Catches any Throwable from a painter so that one broken module cannot stop the others.
        // The failed module is replaced by "name: -".
        try {
            drawLocal(g, mc, m, preview);
            // Runs after the painter, so the outline uses the width and height the painter just
            // stored.
            if (!m.id.equals("minimap")) frame(g, m);   // Minimap bekommt keinen Rahmen
        } catch (Throwable t) {
            if (LOGGED.add(m.id)) {
                System.err.println("[BrivaLix] HUD-Modul " + m.id + " fehlgeschlagen: " + t);
                t.printStackTrace();
            }
            label(g, mc.font, m, m.name + ": -");
        }
        g.pose().popMatrix();
    }

    /**
     * Picks a painter by module id. An unknown id draws nothing and leaves the stored size
     * unchanged. Several cases return early after setting only a placeholder size. draw still
     * calls frame afterwards, so an outline of that size can appear.
     */
    private static void drawLocal(GuiGraphicsExtractor g, Minecraft mc, Module m, boolean preview) {
        Font f = mc.font;
        LocalPlayer p = mc.player;
        switch (m.id) {
            case "fps" -> {
                int fps = mc.getFps();
                // "Bezeichnung" selects the label layout: 1 puts the label in front, 2 shows the
                // number alone, and any other value puts the unit after the number.
                String s = switch (m.v("Bezeichnung")) {
                    case 1 -> "FPS " + fps;
                    case 2 -> String.valueOf(fps);
                    default -> fps + " FPS";
                };
                // With colouring on, the value picks one of three fixed colours: 120 and above, 60
                // to 119, and below 60. null falls back to the module colour inside label.
                Integer col = m.on("Farbe nach Wert")
                        ? (fps >= 120 ? 0xFF66FF77 : fps >= 60 ? 0xFFFFE055 : 0xFFFF5555) : null;
                label(g, f, m, s, col);
            }
            case "cps" -> {
                String s = switch (m.v("Anzeige")) {
                    // Reads the queue sizes kept by countClicks: left only, right only, or both
                    // separated by a bar.
                    case 1 -> leftClicks.size() + " CPS";
                    case 2 -> rightClicks.size() + " CPS";
                    default -> leftClicks.size() + " | " + rightClicks.size() + " CPS";
                };
                label(g, f, m, s);
            }
            case "clock" -> {
                // Format 1 builds a 12-hour pattern with an AM/PM marker at the end; any other
                // value gives 24 hours. Seconds go before the marker, so format 1 with seconds
                // yields "hh:mm:ss a".
                String pat = (m.v("Format") == 1 ? "hh:mm" : "HH:mm")
                        + (m.on("Sekunden") ? ":ss" : "") + (m.v("Format") == 1 ? " a" : "");
                String t = LocalTime.now().format(DateTimeFormatter.ofPattern(pat));
                // The date is prefixed as day.month. with two spaces before the time.
                if (m.on("Datum")) t = LocalDate.now().format(DateTimeFormatter.ofPattern("dd.MM.")) + "  " + t;
                label(g, f, m, t);
            }
            case "ping" -> {
                // Stays 0 when there is no connection or the local player has no entry in the
                // player list.
                int ping = 0;
                if (mc.getConnection() != null) {
                    PlayerInfo info = mc.getConnection().getPlayerInfo(p.getUUID());
                    if (info != null) ping = info.getLatency();
                }
                String s = switch (m.v("Bezeichnung")) {
                    case 1 -> "Ping: " + ping;
                    case 2 -> String.valueOf(ping);
                    default -> ping + " ms";
                };
                Integer col = m.on("Farbe nach Wert")
                        ? (ping < 60 ? 0xFF66FF77 : ping < 150 ? 0xFFFFE055 : 0xFFFF5555) : null;
                label(g, f, m, s, col);
            }
            case "coords" -> coords(g, f, mc, m);
            case "keystrokes" -> keystrokes(g, f, mc, m);
            case "armor" -> armor(g, f, mc, m, preview);
            case "potions" -> potions(g, f, mc, m, preview);
            case "totem" -> {
                // When the count is 0 and hiding is on outside the editor, nothing is painted.
                // Only a 20×18 size is kept, so the module still occupies a small area.
                int n = count(mc, Items.TOTEM_OF_UNDYING);
                if (n == 0 && m.on("Bei 0 ausblenden") && !preview) { m.w = 20; m.h = 18; return; }
                itemLabel(g, f, m, new ItemStack(Items.TOTEM_OF_UNDYING), String.valueOf(n),
                        n == 0 && m.on("Bei 0 rot") ? 0xFFFF5555 : null);
            }
            case "itemcount" -> {
                // Any value other than 1 to 6 falls back to arrows. Value 4 shows the cobblestone
                // icon but counts every block item, through countBlocks.
                net.minecraft.world.item.Item item = switch (m.v("Item")) {
                    case 1 -> Items.ENDER_PEARL;
                    case 2 -> Items.GOLDEN_APPLE;
                    case 3 -> Items.FIREWORK_ROCKET;
                    case 4 -> Items.COBBLESTONE;
                    case 5 -> Items.TOTEM_OF_UNDYING;
                    case 6 -> Items.WATER_BUCKET;
                    default -> Items.ARROW;
                };
                int n = m.v("Item") == 4 ? countBlocks(mc) : count(mc, item);
                // The golden-apple count also includes enchanted golden apples.
                if (item == Items.GOLDEN_APPLE) n += count(mc, Items.ENCHANTED_GOLDEN_APPLE);
                if (n == 0 && m.on("Bei 0 ausblenden") && !preview) { m.w = 20; m.h = 18; return; }
                itemLabel(g, f, m, new ItemStack(item), String.valueOf(n), null);
            }
            case "direction" -> compass(g, f, m, p.getYRot());
            case "speed" -> {
                // A block is one metre, so km/h is B/s × 3.6. For example, 5.6 B/s shows as 20.2
                // km/h.
                double v = m.on("Senkrecht mitzählen") ? ModuleManager.speed3d : ModuleManager.speed;
                label(g, f, m, m.v("Einheit") == 1
                        ? String.format("%.1f km/h", v * 3.6) : String.format("%.2f B/s", v));
            }
            case "reach" -> {
                // Sets how long the last reach stays visible: 2, 5 or 10 s, and 3 s for value 1 or
                // any other value.
                long dur = switch (m.v("Anzeigedauer")) {
                    case 0 -> 2000; case 2 -> 5000; case 3 -> 10000;
                    default -> 3000;
                };
                // A negative lastReach means no hit has been recorded, so the placeholder text is
                // shown instead.
                boolean fresh = ModuleManager.lastReach >= 0
                        && System.currentTimeMillis() - ModuleManager.lastReachTime < dur;
                // The number of decimals is the option value + 1. Option 1 gives the format "%.2f
                // Blöcke".
                String fmt = "%." + (m.v("Nachkommastellen") + 1) + "f Blöcke";
                label(g, f, m, fresh ? String.format(fmt, ModuleManager.lastReach)
                        : (preview ? "3.00 Blöcke" : "Reichweite: -"));
            }
            case "combo" -> {
                int c = ModuleManager.combo;
                // When hidden with no combo, only a 60×16 size is kept and nothing is painted.
                if (c == 0 && m.on("Ohne Combo ausblenden") && !preview) { m.w = 60; m.h = 16; return; }
                label(g, f, m, c == 0 ? "Keine Combo" : c + " Combo");
            }
            case "saturation" -> {
                net.minecraft.world.food.FoodData food = p.getFoodData();
                label(g, f, m, m.v("Anzeige") == 1
                        ? String.format("Sättigung %.1f", food.getSaturationLevel())
                        : String.format("Hunger %d  Sättigung %.1f", food.getFoodLevel(),
                                food.getSaturationLevel()));
            }
            case "target" -> target(g, f, mc, m, preview);
            // The registered biome id is turned into readable words by pretty.
            case "biome" -> label(g, f, m, pretty(mc.level.getBiome(p.blockPosition())
                    .getRegisteredName()));
            case "lookat" -> lookAt(g, f, mc, m, preview);
            case "lightlevel" -> {
                var pos = p.blockPosition();
                // Reads block light and sky light at the block the player is standing in.
                int block = mc.level.getBrightness(net.minecraft.world.level.LightLayer.BLOCK, pos);
                int sky = mc.level.getBrightness(net.minecraft.world.level.LightLayer.SKY, pos);
                String s = "Licht: " + block + (m.on("Himmelslicht zeigen") ? "  Himmel: " + sky : "");
                label(g, f, m, s, block == 0 && m.on("Warnfarbe bei 0") ? 0xFFFF5555 : null);
            }
            case "chunk" -> {
                var pos = p.blockPosition();
                // Uses an arithmetic shift and a mask, which also work for negative coordinates.
                // For example, x = −1 gives chunk −1 and local position 15.
                String s = "Chunk " + (pos.getX() >> 4) + ", " + (pos.getZ() >> 4);
                if (m.on("Position im Chunk"))
                    s += "  (" + (pos.getX() & 15) + ", " + (pos.getZ() & 15) + ")";
                label(g, f, m, s);
            }
            case "day" -> {
                // Day 1 covers ticks 0 to 23999. The clock adds 6000 because tick 0 shows 06:00.
                // For example, t = 30000 gives day 2 and tod = 12000, shown as 12:00; tod = 12500
                // shows as 12:30.
                long t = mc.level.getOverworldClockTime();
                String s = "Tag " + (t / 24000L + 1);
                if (m.on("Uhrzeit im Spiel")) {
                    long tod = (t + 6000) % 24000;
                    s += String.format("  %02d:%02d", tod / 1000, (tod % 1000) * 60 / 1000);
                }
                label(g, f, m, s);
            }
            case "server" -> {
                var sd = mc.getCurrentServer();
                // Shows the address of the current server entry, or single player when there is
                // none.
                String s = sd == null ? "Einzelspieler" : sd.ip;
                if (m.on("Spieleranzahl") && mc.getConnection() != null)
                    s += "  (" + mc.getConnection().getOnlinePlayers().size() + " online)";
                label(g, f, m, s);
            }
            case "memory" -> {
                Runtime r = Runtime.getRuntime();
                // Dividing by 1048576 converts bytes to MiB. Math.max(1, max) keeps the percentage
                // division from ever dividing by zero.
                long used = (r.totalMemory() - r.freeMemory()) / 1048576;
                long max = r.maxMemory() / 1048576;
                long pct = used * 100 / Math.max(1, max);
                String s = switch (m.v("Anzeige")) {
                    case 0 -> "RAM " + pct + "%";
                    case 1 -> "RAM " + used + "/" + max + " MB";
                    default -> String.format("RAM %d%% (%d/%d MB)", pct, used, max);
                };
                label(g, f, m, s);
            }
            case "minimap" -> Minimap.draw(g, mc, m, preview);
            case "waypoints" -> waypoints(g, f, mc, m, preview);
            case "players" -> players(g, f, mc, m, preview);
            case "packs" -> {
                List<String> lines = new ArrayList<>();
                // Skips packs whose id marks them as built in or loader provided, listing only the
                // titles of the remaining selected packs. With none left, a single default line is
                // shown.
                for (var pack : mc.getResourcePackRepository().getSelectedPacks()) {
                    String id = pack.getId();
                    if (id.startsWith("vanilla") || id.startsWith("fabric") || id.equals("brivalix")
                            || id.startsWith("mod_") || id.equals("high_contrast")
                            || id.equals("programmer_art")) continue;
                    lines.add(pack.getTitle().getString());
                }
                if (lines.isEmpty()) lines.add("Standard-Texturen");
                multi(g, f, m, lines);
            }
            case "playtime" -> {
                // Counts whole seconds since SESSION_START. Format 1 shows whole minutes;
                // otherwise h:mm:ss, e.g. 3725 s shows as 1:02:05.
                long s = (System.currentTimeMillis() - ModuleManager.SESSION_START) / 1000;
                label(g, f, m, m.v("Format") == 1 ? "Spielzeit " + (s / 60) + " Min"
                        : String.format("Spielzeit %d:%02d:%02d", s / 3600, (s / 60) % 60, s % 60));
            }
            // Ids without a painter draw nothing here.
            default -> { }
        }
    }

    // ------------------- Darstellung -------------------

    private static boolean bg(Module m) { return m.s("Hintergrund") == null || m.on("Hintergrund"); }

    /** Hintergrund mit der unter „Hintergrund-Deckkraft" gewählten Stärke. */
    static int bgColor(Module m) {
        // Only the alpha byte is set and RGB stays 0, so the background is always black at one of
        // four strengths. Value 1 and unknown values use 0x70.
        int a = switch (m.v("Hintergrund-Deckkraft")) {
            case 0 -> 0x40;
            case 2 -> 0xB0;
            case 3 -> 0xF0;
            default -> 0x70;   // Standard
        };
        return a << 24;
    }

    /**
     * Like bg, treats a setting that is missing from the module as switched on.
     */
    private static boolean shadow(Module m) { return m.s("Textschatten") == null || m.on("Textschatten"); }

    /** Hängt eckige Klammern an, wenn „Klammern [ ]" aktiv ist. */
    private static String wrap(Module m, String t) {
        // Wrapping happens before measuring in label, itemLabel and multi, so the brackets count
        // toward the width.
        return m.on("Klammern [ ]") ? "[" + t + "]" : t;
    }

    /** Dünner Rahmen in der unter „Rahmen" gewählten Farbe. */
    private static void frame(GuiGraphicsExtractor g, Module m) {
        // 0 means no outline. 1 uses the accent colour, 2 white, and any other value opaque black.
        // A width of 0 or less means nothing was measured, for example when lookAt hides itself,
        // and no outline is drawn.
        int r = m.v("Rahmen");
        if (r == 0 || m.w <= 0) return;
        int c = r == 1 ? ModuleManager.accent() : (r == 2 ? WHITE : 0xFF000000);
        g.outline(0, 0, m.w, m.h, c);
    }


    /** Anzeige, die sich an „Farbe" und „Hintergrund" hält. */
    private static void label(GuiGraphicsExtractor g, Font f, Module m, String text) {
        // Passes null as the colour, so the module's own colour is used.
        label(g, f, m, text, null);
    }

    // -------- Was du anschaust --------
    private static void lookAt(GuiGraphicsExtractor g, Font f, Minecraft mc, Module m, boolean preview) {
        // The editor preview always shows a fixed block name instead of tracing a ray.
        if (preview) { label(g, f, m, "Diamanterz"); return; }
        var cam = mc.getCameraEntity();
        // A size of 0 keeps frame from drawing an outline around an empty widget.
        if (cam == null) { m.w = 0; m.h = 0; return; }
        // The ray length is 5, 20 or 64 blocks; value 1 and unknown values give 20.
        double reach = switch (m.v("Reichweite")) { case 0 -> 5.0; case 2 -> 64.0; default -> 20.0; };
        // The partial tick places the eye between game ticks, so the ray follows the camera
        // smoothly between them.
        float pt = mc.getDeltaTracker().getGameTimeDeltaPartialTick(true);
        Vec3 eye = cam.getEyePosition(pt);
        Vec3 look = cam.getViewVector(pt);
        Vec3 end = eye.add(look.scale(reach));

        // Only entities whose boxes meet this search box are tested. The box is the camera's box
        // stretched along the ray and grown by one block on each side.
        var box = cam.getBoundingBox().expandTowards(look.scale(reach)).inflate(1.0);
        // Spectators and entities that cannot be picked are excluded. The last argument is the
        // maximum distance squared, reach × reach.
        EntityHitResult ehit = net.minecraft.world.entity.projectile.ProjectileUtil.getEntityHitResult(
                cam, eye, end, box, e -> !e.isSpectator() && e.isPickable(), reach * reach);
        // Traces against block outline shapes and ignores fluids, so the ray passes through water.
        var bhit = mc.level.clip(new ClipContext(eye, end, ClipContext.Block.OUTLINE,
                ClipContext.Fluid.NONE, cam));
        // The entity wins if the block ray missed or the entity hit is strictly closer to the eye
        // than the block hit.
        boolean entityFirst = ehit != null && (bhit.getType() == HitResult.Type.MISS
                || eye.distanceToSqr(ehit.getLocation()) < eye.distanceToSqr(bhit.getLocation()));
        if (entityFirst) {
            var e = ehit.getEntity();
            String s = e.getName().getString();
            // Appends current and maximum health, rounded to whole numbers, when the hit entity is
            // living.
            if (m.on("Mob-Leben") && e instanceof LivingEntity le)
                s += String.format("  %.0f/%.0f ❤", le.getHealth(), le.getMaxHealth());
            label(g, f, m, s);
        } else if (bhit.getType() == HitResult.Type.BLOCK) {
            var pos = bhit.getBlockPos();
            String s = mc.level.getBlockState(pos).getBlock().getName().getString();
            if (m.on("Block-Koordinaten"))
                s += "  (" + pos.getX() + ", " + pos.getY() + ", " + pos.getZ() + ")";
            label(g, f, m, s);
        } else { m.w = 0; m.h = 0; }
    }

    /**
     * With a background, the text sits at (5, 4) inside a box that is 10 wider than the text and
     * 16 high. Without one, it sits at (1, 1) and the size is width + 2 by 10. For example, text
     * 40 wide gives 50×16 or 42×10.
     */
    private static void label(GuiGraphicsExtractor g, Font f, Module m, String text, Integer color) {
        text = wrap(m, text);
        boolean bg = bg(m);
        int w = f.width(text) + (bg ? 10 : 2);
        int h = bg ? 16 : 10;
        if (bg) g.fill(0, 0, w, h, bgColor(m));
        // A non-null colour argument overrides the module colour.
        g.text(f, text, bg ? 5 : 1, bg ? 4 : 1, color != null ? color : ModuleManager.color(m), shadow(m));
        m.w = w; m.h = h;
    }

    /**
     * Draws a 16-pixel item icon at (1, 1) with the text starting at x = 19. The height is fixed
     * at 18, and the width is 20 + text width, plus 4 with a background.
     */
    private static void itemLabel(GuiGraphicsExtractor g, Font f, Module m, ItemStack icon, String text, Integer color) {
        text = wrap(m, text);
        boolean bg = bg(m);
        int w = 20 + f.width(text) + (bg ? 4 : 0);
        int h = 18;
        if (bg) g.fill(0, 0, w, h, bgColor(m));
        g.item(icon, 1, 1);
        g.text(f, text, 19, 5, color != null ? color : ModuleManager.color(m), shadow(m));
        m.w = w; m.h = h;
    }

    /**
     * Adds up the stack sizes of every slot index the inventory reports that holds exactly this
     * item.
     */
    private static int count(Minecraft mc, net.minecraft.world.item.Item item) {
        Inventory inv = mc.player.getInventory();
        int n = 0;
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack st = inv.getItem(i);
            if (st.getItem() == item) n += st.getCount();
        }
        return n;
    }

    /**
     * Like count, but matches any item that is a BlockItem.
     */
    private static int countBlocks(Minecraft mc) {
        Inventory inv = mc.player.getInventory();
        int n = 0;
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack st = inv.getItem(i);
            if (st.getItem() instanceof net.minecraft.world.item.BlockItem) n += st.getCount();
        }
        return n;
    }

    /**
     * Rounds yaw to the nearest 45° and wraps the index into 0..7 with floorMod, so negative yaws
     * work too. Yaw 0 gives "S", 90 gives index 2 ("W"), and −90 gives index 6 ("O").
     */
    private static String heading(float yaw) {
        String[] d = {"S", "SW", "W", "NW", "N", "NO", "O", "SO"};
        return d[Math.floorMod(java.lang.Math.round(yaw / 45f), 8)];
    }

    /**
     * Drops the namespace before the colon, splits on underscores, and capitalises each part:
     * "minecraft:dark_forest" becomes "Dark Forest". Empty parts from doubled underscores are
     * skipped.
     */
    private static String pretty(String id) {
        String s = id.contains(":") ? id.substring(id.indexOf(':') + 1) : id;
        StringBuilder b = new StringBuilder();
        for (String part : s.split("_")) {
            if (part.isEmpty()) continue;
            if (!b.isEmpty()) b.append(' ');
            b.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
        }
        return b.toString();
    }

    private static void coords(GuiGraphicsExtractor g, Font f, Minecraft mc, Module m) {
        LocalPlayer p = mc.player;
        // The number of decimals comes straight from "Nachkommastellen"; 0 gives "%.0f".
        String fmt = "%." + m.v("Nachkommastellen") + "f";
        double x = p.getX(), y = p.getY(), z = p.getZ();
        List<String> lines = new ArrayList<>();
        String xs = String.format(fmt, x), ys = String.format(fmt, y), zs = String.format(fmt, z);
        // Layout 1 puts each axis on its own line; otherwise all three share a single line.
        if (m.v("Layout") == 1) {
            lines.add("X " + xs);
            lines.add("Y " + ys);
            lines.add("Z " + zs);
        } else {
            lines.add("X " + xs + "  Y " + ys + "  Z " + zs);
        }
        if (m.on("Richtung")) {
            // In the one-line layout, the direction is appended to the first line instead of
            // adding a new line.
            if (m.v("Layout") == 1) lines.add("Richtung " + heading(p.getYRot()));
            else lines.set(0, lines.get(0) + "  " + heading(p.getYRot()));
        }
        if (m.on("Nether-Koordinaten")) {
            // Converts coordinates by the factor 8 between the dimensions. For example, overworld
            // x = 800 gives nether x = 100, and nether x = 100 gives overworld x = 800.
            boolean nether = mc.level.dimension().equals(net.minecraft.world.level.Level.NETHER);
            double k = nether ? 8.0 : 0.125;
            lines.add((nether ? "Oberwelt " : "Nether ")
                    + String.format("%.0f / %.0f", x * k, z * k));
        }
        // Adds the current biome as its own readable line.
        if (m.on("Biom")) lines.add(pretty(mc.level.getBiome(p.blockPosition()).getRegisteredName()));
        multi(g, f, m, lines);
    }

    /**
     * The width is the widest wrapped line + 10 with a background or + 2 without. Each line takes
     * 10 pixels, plus 6 with a background: three lines give a height of 36.
     */
    private static void multi(GuiGraphicsExtractor g, Font f, Module m, List<String> lines) {
        boolean bg = bg(m);
        int w = 0;
        for (String l : lines) w = java.lang.Math.max(w, f.width(wrap(m, l)));
        w += bg ? 10 : 2;
        int h = lines.size() * 10 + (bg ? 6 : 0);
        if (bg) g.fill(0, 0, w, h, bgColor(m));
        int y = bg ? 4 : 1;
        for (String l : lines) {
            g.text(f, wrap(m, l), bg ? 5 : 1, y, ModuleManager.color(m), shadow(m));
            y += 10;
        }
        m.w = w; m.h = h;
    }

    /**
     * Arrows in clockwise order starting with straight ahead, indexed by the relative angle
     * divided by 45°.
     */
    private static final String[] ARROWS = {"↑", "↗", "→", "↘", "↓", "↙", "←", "↖"};

    // -------- Wegpunkte --------
    private static void waypoints(GuiGraphicsExtractor g, Font f, Minecraft mc, Module m, boolean preview) {
        LocalPlayer p = mc.player;
        // In the editor, with no real waypoints, a sample waypoint is placed at a fixed offset
        // from the player so the preview has content.
        List<Waypoints.Waypoint> list = Waypoints.nearby(mc);
        if (list.isEmpty() && preview)
            list = List.of(new Waypoints.Waypoint("Basis", p.getBlockX() + 40, p.getBlockY(),
                    p.getBlockZ() - 25, "", 0xFFFF3DBE));
        // Shows at most 1, 5 or all (99) waypoints; value 1 and unknown values give 3.
        int max = switch (m.v("Anzahl anzeigen")) { case 0 -> 1; case 2 -> 5; case 3 -> 99; default -> 3; };
        List<String> lines = new ArrayList<>();
        List<Integer> cols = new ArrayList<>();
        for (int i = 0; i < java.lang.Math.min(max, list.size()); i++) {
            Waypoints.Waypoint w = list.get(i);
            // Measures to the centre of the waypoint's block, hence the + 0.5.
            double dx = w.x + 0.5 - p.getX(), dz = w.z + 0.5 - p.getZ();
            // atan2(−dx, dz) gives the bearing in the same convention as player yaw: 0 along +Z
            // and 90 along −X.
            double target = java.lang.Math.toDegrees(java.lang.Math.atan2(-dx, dz));
            // Wraps the difference into [−180, 180). Adding 540 makes Java's remainder of a
            // negative number positive again. Example: target 170, yaw −170: 340 % 360 + 540 =
            // 880, 880 % 360 = 160, 160 − 180 = −20, so the arrow index is round(−20/45) = 0
            // (straight ahead).
            double rel = ((target - p.getYRot()) % 360 + 540) % 360 - 180;
            String arrow = ARROWS[java.lang.Math.floorMod((int) java.lang.Math.round(rel / 45), 8)];
            // The distance is horizontal only and rounded to whole metres.
            String t = arrow + " " + w.name + "  " + java.lang.Math.round(java.lang.Math.sqrt(dx * dx + dz * dz)) + "m";
            if (m.on("Höhe anzeigen")) t += "  Y " + w.y;
            lines.add(t);
            cols.add(w.color);
        }
        // With no waypoints, a single grey hint line is shown.
        if (lines.isEmpty()) { lines.add("Keine Wegpunkte (Taste N)"); cols.add(GREY); }

        boolean bg = bg(m);
        int w = 0;
        // Adds 12 to each line for the colour marker on the left and padding on the right.
        for (String l : lines) w = java.lang.Math.max(w, f.width(l) + 12);
        // Rows are 11 pixels apart, with 4 pixels of total margin.
        int h = lines.size() * 11 + 4;
        if (bg) g.fill(0, 0, w, h, bgColor(m));
        int y = 3;
        for (int i = 0; i < lines.size(); i++) {
            // Draws a small 3×6 marker in the waypoint's own colour in front of each line.
            g.fill(3, y + 1, 6, y + 7, cols.get(i));
            g.text(f, lines.get(i), 9, y, ModuleManager.color(m), shadow(m));
            y += 11;
        }
        m.w = w; m.h = h;
    }

    // -------- Spieler in der Nähe --------
    private static void players(GuiGraphicsExtractor g, Font f, Minecraft mc, Module m, boolean preview) {
        LocalPlayer p = mc.player;
        // Value 3 makes the range effectively unlimited; value 1 and unknown values give 32
        // blocks.
        double range = switch (m.v("Reichweite")) {
            case 0 -> 16; case 2 -> 64; case 3 -> 1_000_000_000; default -> 32; };
        int max = switch (m.v("Anzahl")) { case 0 -> 3; case 2 -> 10; default -> 5; };
        List<Player> others = new ArrayList<>();
        // Excludes the local player and keeps the others within range.
        for (var o : mc.level.players()) if (o != p && o.distanceTo(p) <= range) others.add(o);
        // Sorts nearest first, so the limit keeps the closest players.
        others.sort(java.util.Comparator.comparingDouble(o -> o.distanceTo(p)));
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < java.lang.Math.min(max, others.size()); i++) {
            Player o = others.get(i);
            String t = o.getName().getString() + "  " + java.lang.Math.round(o.distanceTo(p)) + "m";
            // Health is divided by 2 to show hearts: 20 health shows as 10♥.
            if (m.on("Leben anzeigen")) t += String.format("  %.0f♥", o.getHealth() / 2f);
            lines.add(t);
        }
        // The editor shows a sample line; in game, the empty list gets a "nobody nearby" line.
        if (lines.isEmpty()) lines.add(preview ? "Steve  12m  10♥" : "Niemand in der Nähe");
        multi(g, f, m, lines);
    }

    // -------- WASD --------
    private static void keystrokes(GuiGraphicsExtractor g, Font f, Minecraft mc, Module m) {
        Options o = mc.options;
        // The key size is 18, 22 or 26 pixels, with 22 the default.
        int s = switch (m.v("Tastengröße")) { case 0 -> 18; case 2 -> 26; default -> 22; };
        int gap = 2;
        // A background of 0 is fully transparent when backgrounds are off, so released keys are
        // invisible apart from their labels.
        int bg = bg(m) ? bgColor(m) : 0;
        int down = ModuleManager.colorOf(m.v("Gedrückt-Farbe"));
        int i = 0;
        // W sits centred in the top row, and A, S and D fill the second row at y = s + gap. Each
        // key passes its own index, so each key has its own KEY_ANIM slot.
        key(g, f, m, "W", o.keyUp, s + gap, 0, s, s, bg, down, i++);
        key(g, f, m, "A", o.keyLeft, 0, s + gap, s, s, bg, down, i++);
        key(g, f, m, "S", o.keyDown, s + gap, s + gap, s, s, bg, down, i++);
        key(g, f, m, "D", o.keyRight, 2 * (s + gap), s + gap, s, s, bg, down, i++);

        // full spans three keys and two gaps: s = 22 gives 70. cy is the top of the next row below
        // the WASD block.
        int full = 3 * s + 2 * gap;
        int cy = 2 * (s + gap);
        if (m.on("Maustasten")) {
            // Splits the full width into two mouse buttons with one gap between them: (70 − 2) / 2
            // = 34 each.
            int half = (full - gap) / 2;
            boolean cps = m.on("CPS in Maustasten");
            // Shows the live click rate instead of the button name only when the option is on and
            // clicks were registered in the last second.
            key(g, f, m, cps && !leftClicks.isEmpty() ? leftClicks.size() + " CPS" : "LMB",
                    o.keyAttack, 0, cy, half, s, bg, down, i++);
            key(g, f, m, cps && !rightClicks.isEmpty() ? rightClicks.size() + " CPS" : "RMB",
                    o.keyUse, half + gap, cy, half, s, bg, down, i++);
            cy += s + gap;
        }
        if (m.on("Leertaste")) {
            boolean d = o.keyJump.isDown();
            // Draws the space bar as a 10-pixel strip with a 20-pixel line in its centre. Colours
            // swap while jump is held.
            g.fill(0, cy, full, cy + 10, d ? down : bg);
            g.fill(full / 2 - 10, cy + 4, full / 2 + 10, cy + 5, d ? 0xFF101010 : WHITE);
            cy += 10 + gap;
        }
        if (m.on("Schleichen-Taste")) {
            key(g, f, m, "Schleichen", o.keyShift, 0, cy, full, 14, bg, down, 7);
            cy += 14 + gap;
        }
        // The last row adds a trailing gap, which is removed from the height.
        m.w = full; m.h = cy - gap;
    }

    private static void key(GuiGraphicsExtractor g, Font f, Module m, String label, net.minecraft.client.KeyMapping k,
                            int x, int y, int w, int h, int bg, int down, int idx) {
        // With Animation on, each rendered frame moves the value 35% of the way toward 1 (pressed)
        // or 0 (released). From 0, a held key goes 0.35, then about 0.58, then 0.73. Without
        // Animation, it jumps directly.
        boolean d = k.isDown();
        float a = KEY_ANIM[idx];
        a = m.on("Animation") ? a + ((d ? 1f : 0f) - a) * 0.35f : (d ? 1f : 0f);
        KEY_ANIM[idx] = a;
        // Blends the colour from background to pressed colour by the animation value.
        int col = UI.lerp(bg, down, a);   // sanft von Hintergrund zu Tastenfarbe
        g.fill(x, y, x + w, y + h, col);
        // Once the key is more than half pressed, the label switches to a dark colour and drops
        // its shadow to stay readable on the pressed colour.
        g.text(f, label, x + (w - f.width(label)) / 2, y + (h - 8) / 2,
                a > 0.5f ? 0xFF101010 : ModuleManager.color(m), a <= 0.5f && shadow(m));
    }

    // -------- Rüstungs-Statusleiste --------
    private static void armor(GuiGraphicsExtractor g, Font f, Minecraft mc, Module m, boolean preview) {
        // Collects the non-empty armour pieces from helmet to boots.
        List<ItemStack> items = new ArrayList<>();
        for (var slot : ARMOR) {
            ItemStack st = mc.player.getItemBySlot(slot);
            if (!st.isEmpty()) items.add(st);
        }
        // The editor shows a full diamond set when nothing is worn, so the layout can be
        // previewed.
        if (items.isEmpty() && preview) {
            items.add(new ItemStack(Items.DIAMOND_HELMET));
            items.add(new ItemStack(Items.DIAMOND_CHESTPLATE));
            items.add(new ItemStack(Items.DIAMOND_LEGGINGS));
            items.add(new ItemStack(Items.DIAMOND_BOOTS));
        }
        // The list is reversed before the hand items are appended, so held items always come last.
        if (m.v("Reihenfolge") == 1) Collections.reverse(items);
        if (m.on("Item in der Hand") && !mc.player.getMainHandItem().isEmpty()) items.add(mc.player.getMainHandItem());
        if (m.on("Zweite Hand") && !mc.player.getOffhandItem().isEmpty()) items.add(mc.player.getOffhandItem());

        boolean horizontal = m.v("Ausrichtung") == 1;
        var mode = m.v("Anzeige");
        // The background uses the size measured on the previous frame, because the new size is
        // only known after the loop. When no width is stored yet, the background is skipped.
        if (bg(m) && m.w > 0) g.fill(-2, -2, m.w + 2, m.h + 2, bgColor(m));

        int x = 0, y = 0, maxW = 16, maxH = 16;
        for (ItemStack st : items) {
            g.item(st, x, y);
            int extra = 0; // Platz, den der Anzeigetext neben dem Item braucht
            // Damageable items show durability unless mode is 3. Example: max 1561 with 390 damage
            // leaves 1171, pct 0.75, which takes the third colour. The colour thresholds are below
            // 25% and below 50%.
            if (st.isDamageableItem() && mode != 3) {
                int max = st.getMaxDamage();
                int left = max - st.getDamageValue();
                float pct = (float) left / max;
                int col = !m.on("Haltbarkeit-Farben") ? ModuleManager.color(m)
                        : pct < 0.25f ? 0xFFFF5555 : pct < 0.50f ? 0xFFFFDD55 : 0xFF66FF77;
                // Mode 2 draws a 30-pixel bar on a dark track, filled by the remaining fraction.
                if (mode == 2) {
                    g.fill(x + 18, y + 6, x + 48, y + 10, 0xA0000000);
                    g.fill(x + 18, y + 6, x + 18 + java.lang.Math.round(30 * pct), y + 10, col);
                    extra = 32;
                } else {
                    // Mode 1 shows a rounded percentage; other modes show the remaining durability
                    // points.
                    String t = mode == 1 ? java.lang.Math.round(pct * 100) + "%" : String.valueOf(left);
                    g.text(f, t, x + 18, y + 4, col, shadow(m));
                    extra = 2 + f.width(t);
                }
            } else if (st.getCount() > 1) {
                // Items without durability show their stack size only when the stack holds more
                // than one.
                String t = "x" + st.getCount();
                g.text(f, t, x + 18, y + 4, ModuleManager.color(m), shadow(m));
                extra = 2 + f.width(t);
            }
            // Horizontal layouts advance by icon (18) + text + 4, so maxW includes a trailing 4.
            // Vertical layouts step down 17 per item and take the widest row.
            if (horizontal) {
                x += 18 + extra + 4;
                maxW = x;
            } else {
                maxW = java.lang.Math.max(maxW, 16 + extra);
                y += 17;
                maxH = y;
            }
        }
        // Keeps at least a 16×16 area, even when nothing is shown.
        m.w = java.lang.Math.max(16, maxW);
        m.h = java.lang.Math.max(16, horizontal ? 16 : maxH);
    }

    // -------- Trank-Effekte --------
    private static void potions(GuiGraphicsExtractor g, Font f, Minecraft mc, Module m, boolean preview) {
        // Each row keeps its remaining ticks for sorting. Infinite effects are stored as
        // Integer.MAX_VALUE so they sort after all timed ones.
        record Row(Component name, String time, int color, int ticks) {}
        List<Row> rows = new ArrayList<>();
        // Night vision is left out of the list while the fullbright module is enabled with its
        // hide option.
        Module fb = ModuleManager.get("fullbright");
        for (MobEffectInstance e : mc.player.getActiveEffects()) {
            // Nachtsicht auf Wunsch ausblenden, solange Fullbright aktiv ist
            if (fb.enabled && fb.on("In Trank-Anzeige ausblenden")
                    && e.getEffect().equals(net.minecraft.world.effect.MobEffects.NIGHT_VISION)) continue;
            var eff = e.getEffect().value();
            int amp = e.getAmplifier() + 1;
            // Example: amplifier 1 gives level 2 and " II"; amplifier 11 gives level 12 and " 12".
            // Level 1 gets no suffix.
            String lvl = !m.on("Stufe anzeigen") ? "" : (amp > 1 && amp < ROMAN.length ? ROMAN[amp] : (amp > 1 ? " " + amp : ""));
            // At 20 ticks per second, ticks / 1200 gives minutes and (ticks / 20) % 60 gives
            // seconds: 1800 ticks shows as 1:30.
            String time = e.isInfiniteDuration() ? "**:**"
                    : String.format("%d:%02d", e.getDuration() / 1200, (e.getDuration() / 20) % 60);
            rows.add(new Row(Component.empty().append(eff.getDisplayName()).append(lvl), time,
                    0xFF000000 | eff.getColor(), e.isInfiniteDuration() ? Integer.MAX_VALUE : e.getDuration()));
        }
        // With no effects, the game view keeps only an 80×20 size and draws nothing; the editor
        // gets two sample rows.
        if (rows.isEmpty()) {
            if (!preview) { m.w = 80; m.h = 20; return; }
            rows.add(new Row(Component.literal("Stärke II"), "1:30", 0xFFFFC700, 1800));
            rows.add(new Row(Component.literal("Schnelligkeit"), "3:00", 0xFF33EBFF, 3600));
        }
        // Sorting 1 orders by time left, shortest first; sorting 2 orders alphabetically by
        // displayed name.
        if (m.v("Sortierung") == 1) rows.sort(java.util.Comparator.comparingInt(Row::ticks));
        if (m.v("Sortierung") == 2) rows.sort(java.util.Comparator.comparing(r -> r.name().getString()));

        // Mode 1 shows only times, mode 2 only names, and any other mode both.
        var mode = m.v("Anzeige");
        boolean bg = bg(m);
        boolean marker = m.on("Farbmarker");
        // Text starts after the colour marker when markers are on, otherwise after a 4-pixel
        // margin.
        int tx = marker ? 14 : 4;
        int w = 40;
        for (Row r : rows) {
            int nw = mode == 1 ? 0 : f.width(r.name());
            int tw = mode == 2 ? 0 : f.width(r.time());
            // The widest row sets the width, with a minimum of 40. Example: tx = 14, name 60, time
            // 24 gives 14 + 60 + 6 + 24 + 4 = 108. The 6-pixel gap only counts when both parts are
            // shown.
            w = java.lang.Math.max(w, tx + nw + (nw > 0 && tw > 0 ? 6 : 0) + tw + 4);
        }
        // Flips every 300 ms. During the off phase, rows with under 200 ticks (10 s) left turn
        // their time red.
        boolean blinkOff = m.on("Blinken kurz vor Ende") && (System.currentTimeMillis() / 300) % 2 == 0;
        int y = 0;
        for (Row r : rows) {
            if (bg) g.fill(0, y, w, y + 18, bgColor(m));
            if (marker) g.fill(3, y + 4, 11, y + 14, r.color());
            if (mode != 1) g.text(f, r.name(), tx, y + 5, ModuleManager.color(m), shadow(m));
            if (mode != 2) {
                boolean ending = r.ticks() < 200 && blinkOff;
                int col = ending ? 0xFFFF5555 : GREY;
                g.text(f, r.time(), mode == 1 ? tx : w - 4 - f.width(r.time()), y + 5, col, shadow(m));
            }
            // Rows are 18 pixels high and 20 apart. The final height drops the last 2-pixel gap.
            y += 20;
        }
        m.w = w; m.h = y - 2;
    }

    // -------- Kompass --------
    private static void compass(GuiGraphicsExtractor g, Font f, Module m, float yaw) {
        // The strip is 110, 160 or 220 pixels wide.
        int w = switch (m.v("Breite")) { case 0 -> 110; case 2 -> 220; default -> 160; };
        int h = 20;
        int mid = w / 2;
        if (bg(m)) g.fill(0, 0, w, h, bgColor(m));
        // Shifts yaw by 180 and wraps into [0, 360), so facing north reads 0 and east 90, matching
        // the label order below.
        double heading = ((yaw + 180) % 360 + 360) % 360;
        // Maps 140 degrees of view across the full width.
        double pxPerDeg = w / 140.0;
        String[] names = {"N", "NO", "O", "SO", "S", "SW", "W", "NW"};
        int col = ModuleManager.color(m);
        int mark = ModuleManager.colorOf(m.v("Markierung"));
        // Places a mark every 15°. The difference is wrapped into [−180, 180), and marks more than
        // 68° off centre are skipped. Example with w = 160 (about 1.14 px/°) and heading 45: deg
        // 90 gives diff 45, so x = 80 + 51 = 131.
        for (int deg = 0; deg < 360; deg += 15) {
            double diff = ((deg - heading) % 360 + 540) % 360 - 180;
            if (java.lang.Math.abs(diff) > 68) continue;
            int x = (int) java.lang.Math.round(mid + diff * pxPerDeg);
            if (deg % 45 == 0) {
                String n = names[deg / 45];
                // Multiples of 45° get a label. Single-letter cardinal points use the module
                // colour; two-letter ones are grey.
                g.text(f, n, x - f.width(n) / 2, 6, n.length() == 1 ? col : GREY, shadow(m));
            } else {
                g.fill(x, 8, x + 1, 12, 0x90FFFFFF);
            }
        }
        // Short notches at the top and bottom edges mark the current heading.
        g.fill(mid, 0, mid + 1, 3, mark);
        g.fill(mid, h - 3, mid + 1, h, mark);
        // Gradzahl unter dem Kompass, wenn „Grad anzeigen" aktiv ist
        int hh = h;
        // The rounded heading appears under the strip and adds 11 pixels of height.
        if (m.on("Grad anzeigen")) {
            String d = java.lang.Math.round(heading) + "°";
            g.text(f, d, mid - f.width(d) / 2, h + 2, col, shadow(m));
            hh = h + 11;
        }
        m.w = w; m.h = hh;
    }

    // -------- Gezieltes Objekt --------
    private static void target(GuiGraphicsExtractor g, Font f, Minecraft mc, Module m, boolean preview) {
        // Uses the game's own hit result, so the range follows the normal interaction range
        // instead of a separate ray as in lookAt.
        var hr = mc.hitResult;
        Component name = null;
        String extra = null;
        ItemStack icon = ItemStack.EMPTY;
        if (hr instanceof EntityHitResult ehr) {
            var e = ehr.getEntity();
            name = e.getDisplayName();
            // Absorption is added to current health, so the shown value can exceed the maximum.
            if (e instanceof LivingEntity le && m.on("Leben anzeigen"))
                extra = String.format("Leben %.0f / %.0f", le.getHealth() + le.getAbsorptionAmount(),
                        le.getMaxHealth());
        } else if (hr instanceof BlockHitResult bhr && hr.getType() == HitResult.Type.BLOCK) {
            // The icon is the block's item form, and the name comes from the block itself.
            var state = mc.level.getBlockState(bhr.getBlockPos());
            name = state.getBlock().getName();
            icon = new ItemStack(state.getBlock().asItem());
            if (m.on("Position anzeigen")) {
                var bp = bhr.getBlockPos();
                extra = bp.getX() + " / " + bp.getY() + " / " + bp.getZ();
            }
        }
        // With nothing targeted, the game view keeps only a 100×22 size; the editor shows a sample
        // block.
        if (name == null) {
            if (!preview) { m.w = 100; m.h = 22; return; }
            name = Component.literal("Diamanterz");
            icon = new ItemStack(Items.DIAMOND_ORE);
        }
        if (!m.on("Icon")) icon = ItemStack.EMPTY;

        // Text starts after the icon (22) or after a 5-pixel margin when there is no icon.
        int textX = icon.isEmpty() ? 5 : 22;
        // The width fits the longer of the two lines plus 6.
        int w = java.lang.Math.max(textX + f.width(name), extra == null ? 0 : textX + f.width(extra)) + 6;
        // A second line raises the height from 20 to 26.
        int h = extra == null ? 20 : 26;
        if (bg(m)) g.fill(0, 0, w, h, bgColor(m));
        if (!icon.isEmpty()) g.item(icon, 3, (h - 16) / 2);
        g.text(f, name, textX, extra == null ? 6 : 4, ModuleManager.color(m), shadow(m));
        if (extra != null) g.text(f, extra, textX, 15, GREY, shadow(m));
        m.w = w; m.h = h;
    }

    // ------------------- Erweitertes Fadenkreuz -------------------

    /** Zeichnet das erweiterte Fadenkreuz mittig. */
    public static void crosshair(GuiGraphicsExtractor g, int sw, int sh) {
        // Draws nothing when there is no player, when spectating without the spectator option, or
        // while zooming with the hide option on.
        Module m = ModuleManager.get("crosshair");
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        if (mc.player.isSpectator() && !m.on("Im Zuschauermodus")) return;
        if (m.on("Beim Zoomen ausblenden") && ModuleManager.isZooming()) return;

        // The "Deckkraft" step picks the alpha that is later put into every stroke colour.
        int alpha = new int[]{0x40, 0x80, 0xC0, 0xFF}[m.v("Deckkraft")];
        int col = ModuleManager.colorOf(m.v("Farbe"));

        // Farbe je nachdem, worauf du zielst (überschreibt die Standardfarbe)
        var target = mc.crosshairPickEntity;
        // The target colour has a priority order: a targeted player, then any entity hit within
        // reach, then the red option for living targets. Only the first matching rule applies.
        int pc = m.v("Spieler-Farbe");
        int rc = m.v("Farbe wenn Ziel in Reichweite");
        // Counts as in reach when the game's hit result is an entity.
        boolean inReach = mc.hitResult instanceof EntityHitResult;
        if (pc > 0 && target instanceof net.minecraft.world.entity.player.Player) {
            col = new int[]{0, 0xFFFF4040, 0xFFFFE055, 0xFF55FFFF, 0xFF66FF77}[pc];
        } else if (rc > 0 && inReach) {
            col = new int[]{0, 0xFFFF4040, 0xFF66FF77, 0xFFFFE055, 0xFF55FFFF, 0xFFFF55DD,
                    ModuleManager.accent()}[rc];
        } else if (m.on("Gegner-Farbe (Rot auf Mob)") && target instanceof LivingEntity) {
            col = 0xFFFF4040;
        }
        // Keeps the chosen RGB and replaces its alpha with the opacity setting.
        col = (col & 0x00FFFFFF) | (alpha << 24);

        // Umriss
        int outlineCol = new int[]{0, 0x00FFFFFF, ModuleManager.accent() & 0x00FFFFFF, 0x00555555}
                [m.v("Umriss-Farbe")] | ((alpha * 3 / 4) << 24);
        // The outline alpha is three quarters of the stroke alpha, e.g. 0xC0 becomes 0x90. ow is
        // how far the outline extends past each rectangle on every side.
        int ow = m.v("Umriss-Dicke") + 1;

        // The option values index lookup tables, so the sizes grow unevenly at the upper end.
        int len = new int[]{1, 2, 3, 4, 5, 6, 7, 8, 10, 12}[m.v("Länge")];     // Strichlänge
        // The stroke thickness is the option value + 1.
        int t = m.v("Dicke") + 1;                          // Strichdicke
        int gap = new int[]{0, 1, 2, 3, 4, 5, 6, 8}[m.v("Lücke")];    // Abstand zur Mitte

        // dynamische Spreizung
        if (m.on("Beim Laufen spreizen")) {
            // Horizontal speed per tick × 18, capped at 4 pixels, widens the gap. For example,
            // 0.13 gives 2.34, rounded to 2.
            double v = java.lang.Math.hypot(mc.player.getDeltaMovement().x, mc.player.getDeltaMovement().z);
            gap += (int) java.lang.Math.round(java.lang.Math.min(4.0, v * 18.0));
        }
        if (m.on("Beim Bogen spannen spreizen") && mc.player.isUsingItem()) {
            // Drawing starts 4 pixels wider and closes by one pixel every 5 ticks; after 20 ticks,
            // max keeps it at 0.
            int used = mc.player.getTicksUsingItem();
            gap += java.lang.Math.max(0, 4 - used / 5); // zieht sich beim Spannen zusammen
        }

        int form = m.v("Form");
        List<int[]> rects = new ArrayList<>();
        // Centres thick strokes on the middle: t = 3 gives o = 1, so a stroke spans −1 to 2.
        int o = t / 2; // Striche liegen zentriert um die Fadenkreuz-Mitte
        // Forms 0, 3, 5 and 8 draw the four arms; form 5 leaves out the top arm.
        boolean plus = form == 0 || form == 3 || form == 5 || form == 8;
        if (plus) {
            // Each array is {x1, y1, x2, y2} relative to the centre. With gap 2 and len 4, the
            // left arm spans −6..−2 and the right 3..7, so both sides are 4 pixels long around
            // pixel column 0.
            rects.add(new int[]{-gap - len, -o, -gap, -o + t});          // links
            rects.add(new int[]{gap + 1, -o, gap + 1 + len, -o + t});    // rechts
            rects.add(new int[]{-o, gap + 1, -o + t, gap + 1 + len});    // unten
            if (form != 5) rects.add(new int[]{-o, -gap - len, -o + t, -gap}); // oben
        }
        if (form == 1 || form == 3) {                                    // Mittelpunkt
            // Form 1 draws a 3×3 dot; form 3 adds a single pixel to the plus.
            int d = form == 3 ? 0 : 1;
            rects.add(new int[]{-d, -d, 1 + d, 1 + d});
        }
        if (form == 4) {                                                 // Kreuz (× statt +)
            // Steps out diagonally from gap + 1 to gap + len, adding a t×t square per step in each
            // of the four directions.
            for (int i = gap + 1; i <= gap + len; i++) {
                rects.add(new int[]{i, i, i + t, i + t});
                rects.add(new int[]{-i, i, -i + t, i + t});
                rects.add(new int[]{i, -i, i + t, -i + t});
                rects.add(new int[]{-i, -i, -i + t, -i + t});
            }
        }
        if (form == 2 || form == 8) {                                    // Kreis (volle Kreislinie)
            // Die Anzahl der Punkte wächst mit dem Radius, damit keine Lücken bleiben.
            int r = form == 8 ? (gap + len + 2) : java.lang.Math.max(2, gap + len / 2 + 1);
            int steps = java.lang.Math.max(16, r * 6);
            for (int a = 0; a < steps; a++) {
                double rad = 2 * java.lang.Math.PI * a / steps;
                int x = (int) java.lang.Math.round(java.lang.Math.cos(rad) * r);
                int y = (int) java.lang.Math.round(java.lang.Math.sin(rad) * r);
                rects.add(new int[]{x - o, y - o, x - o + t, y - o + t});
            }
        }
        if (form == 6) {                                                 // Ring (Quadrat statt Kreis)
            // Draws a square outline with four edges of thickness t at radius gap + len/2 + 1.
            int r = gap + len / 2 + 1;
            rects.add(new int[]{-r, -r, r + 1, -r + t});                 // oben
            rects.add(new int[]{-r, r + 1 - t, r + 1, r + 1});           // unten
            rects.add(new int[]{-r, -r, -r + t, r + 1});                 // links
            rects.add(new int[]{r + 1 - t, -r, r + 1, r + 1});           // rechts
        }
        if (form == 7) {                                                 // Pfeil (V-Form unter der Mitte)
            // Draws two diagonal rows of len + 1 squares, starting at gap below the centre and
            // spreading outwards.
            for (int i = 0; i <= len; i++) {
                rects.add(new int[]{-i - o, gap + i, -i - o + t, gap + i + t});
                rects.add(new int[]{i - o, gap + i, i - o + t, gap + i + t});
            }
        }
        if (form == 9) {                                                 // eckige Klammern [ ]
            // The two brackets sit gap + 2 from the centre. Each has a vertical bar and two short
            // horizontal ends of thickness t.
            int r = gap + 2;                                             // Abstand der Klammern von der Mitte
            int hgt = java.lang.Math.max(2, len);                        // Höhe der Klammern
            rects.add(new int[]{-r - t, -hgt, -r, hgt + 1});             // senkrechter Balken [
            rects.add(new int[]{-r - t, -hgt, -r + 1, -hgt + t});        // oben
            rects.add(new int[]{-r - t, hgt + 1 - t, -r + 1, hgt + 1});  // unten
            rects.add(new int[]{r + 1, -hgt, r + 1 + t, hgt + 1});       // senkrechter Balken ]
            rects.add(new int[]{r, -hgt, r + 1 + t, -hgt + t});
            rects.add(new int[]{r, hgt + 1 - t, r + 1 + t, hgt + 1});
        }

        // Mittelpunkt-Punkt, falls aktiv und die Form selbst keinen Punkt hat.
        int dotCol = (ModuleManager.colorOf(m.v("Punkt-Farbe")) & 0x00FFFFFF) | (alpha << 24);
        // The dot colour and size come from their own settings; the dot spans 2·ds + 1 pixels.
        int ds = m.v("Punkt-Größe");
        // Only forms 1 and 3 already contain a dot, so the extra dot is skipped for them.
        boolean dot = m.on("Mittelpunkt") && form != 1 && form != 3;

        // Everything after the translation is drawn relative to the screen centre.
        int cx = sw / 2, cy = sh / 2;
        g.pose().pushMatrix();
        g.pose().translate(cx, cy);
        int rot = m.v("Drehung");
        // Rotates in 15° steps around the centre, because the translation is applied first.
        if (rot > 0) g.pose().rotate((float) java.lang.Math.toRadians(rot * 15)); // jede Stufe 15°

        // Outlines are filled before the shapes, so the shapes cover the inner part and only a
        // border of ow pixels remains.
        if (m.on("Umriss")) {                 // zuerst der Umriss, dann die eigentliche Form darüber
            for (int[] r : rects) g.fill(r[0] - ow, r[1] - ow, r[2] + ow, r[3] + ow, outlineCol);
            if (dot) g.fill(-ds - ow, -ds - ow, ds + 1 + ow, ds + 1 + ow, outlineCol);
        }
        for (int[] r : rects) g.fill(r[0], r[1], r[2], r[3], col);
        if (dot) g.fill(-ds, -ds, ds + 1, ds + 1, dotCol);

        // The matrix is restored before the attack bar, so the bar is never rotated.
        g.pose().popMatrix();

        // Angriffs-Anzeige (gleicher Abstand in allen Stilen)
        int atk = m.v("Angriffs-Anzeige");
        // Attack strength runs from 0 to 1. The bar appears only while it is below full.
        float s = mc.player.getAttackStrengthScale(0);
        if (atk > 0 && s < 1f) {
            // The bar sits 5 pixels below the lower arm end, using the gap after the spread above.
            int bw = atk == 1 ? 16 : 16, by = cy + gap + len + 5;
            int bx = cx - bw / 2;
            if (atk == 1) {                   // schmaler Balken
                g.fill(bx - 1, by - 1, bx + bw + 1, by + 3, 0x80000000);
                // The fill length follows attack strength: 0.5 fills 8 of 16 pixels.
                g.fill(bx, by, bx + java.lang.Math.round(bw * s), by + 2, col | 0xFF000000);
            } else {                          // breiter weißer Balken
                g.fill(bx, by, bx + bw, by + 4, 0xA0202020);
                g.fill(bx, by, bx + java.lang.Math.round(bw * s), by + 4, WHITE);
            }
        }
    }
}
