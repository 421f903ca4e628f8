/*
 * Runs a scripted self-test of the client inside a live game when a system property is set. A
 * client tick listener waits until a world is loaded. If the title screen sits idle it creates a
 * test world once. On the first in-world tick, build() snapshots cosmetics, colours, module
 * switches, setting values and scales. It then fills a queue of steps, each paired with a wait in
 * ticks, picked by the mode from the environment. tick() runs one step at a time, pins the view
 * first while view locking is on, and pauses after each step for that step's wait. The last steps
 * put back the snapshot, save the config and stop the game.
 */
package de.brivalix.gclient;

import de.brivalix.gclient.compat.Compat;
import de.brivalix.gclient.config.GlowConfig;
import de.brivalix.gclient.cosmetic.Colorizer;
import de.brivalix.gclient.cosmetic.Cosmetic;
import de.brivalix.gclient.cosmetic.CosmeticType;
import de.brivalix.gclient.cosmetic.Cosmetics;
import de.brivalix.gclient.emote.Emote;
import de.brivalix.gclient.emote.EmoteManager;
import de.brivalix.gclient.friends.Friends;
import de.brivalix.gclient.gui.GlowScreen;
import de.brivalix.gclient.gui.HudEditorScreen;
import de.brivalix.gclient.module.Benchmark;
import de.brivalix.gclient.module.Freelook;
import de.brivalix.gclient.module.Module;
import de.brivalix.gclient.module.ModuleManager;
import de.brivalix.gclient.module.Waypoints;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.debug.DebugScreenEntries;
import net.minecraft.client.gui.components.debug.DebugScreenEntryStatus;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.ChatVisiblity;

/**
 * Geht die Bereiche des Clients selbst durch, ohne dass ein Mensch eingreift.
 * Wechselt Bildschirme, schaltet Module und Tasten und legt bei Bedarf eine
 * Testwelt an. Läuft nur mit der System-Property <code>brivalix.selftest</code>;
 * der Modus kommt aus <code>GG_SELFTEST</code>. Nach jedem Abschnitt wird ein
 * Screenshot gezogen.
 */
public final class SelfTest {

    private SelfTest() {}

    /**
     * Parallel lists: index i of STEPS and of WAITS together describe one step. add() always
     * appends to both, so their sizes stay equal and tick() can read both with the same index.
     */
    private static final List<Runnable> STEPS = new ArrayList<>();
    private static final List<Integer> WAITS = new ArrayList<>();
    /**
     * tick counts only client ticks spent in a world; step is the index of the next step to run;
     * waitUntil is the earliest tick at which that step may run.
     */
    private static int tick, step, waitUntil;
    /**
     * Copies taken in build(). The final step assigns them back as the live maps, so anything
     * equipped or recoloured during the run is dropped. cosmetics() also copies savedCosmetics
     * again when it ends.
     */
    private static Map<String, String> savedCosmetics, savedColors;
    /**
     * Keyed by module id; the restore looks each module up by id and keeps its current state when
     * the id is absent.
     */
    private static final Map<String, Boolean> savedEnabled = new HashMap<>();
    /**
     * Keyed by the setting object itself, covering every setting of every module, so the restore
     * can write each value straight back.
     */
    private static final Map<Module.Setting, Integer> savedValues = new HashMap<>();
    private static final Map<Module, Float> savedScales = new HashMap<>();
    /**
     * Starts true, so the view is pinned from the very first step unless a chapter turns it off.
     */
    private static boolean lockView = true; // Blickrichtung fuer reproduzierbare Screenshots
    /**
     * Pitch written by tick() whenever lockView is set; yaw is always 180 there.
     */
    private static float lockPitch = 0f;    // Neigung im Sichtbereich halten (Liegeposen!)
    /**
     * Counts ticks spent on the title screen with no world, before a test world is created.
     */
    private static int idleTicks = 0;
    /**
     * Set once world creation is attempted and never reset, so creation is tried at most once,
     * even if it throws.
     */
    private static boolean creating = false;

    public static void init() {
        // Any value of the property enables the test, including an empty one; only its absence
        // skips registration.
        if (System.getProperty("brivalix.selftest") == null) return;
        ClientTickEvents.END_CLIENT_TICK.register(SelfTest::tick);
    }

    /** Gewählter Modus aus GG_SELFTEST; ohne Angabe "all". */
    private static String mode() {
        // Precedence: GG_SELFTEST wins. If it is unset, GG_SELFTEST_MENUS=1 gives "menus", and
        // otherwise the mode is "all". Example: with neither variable set, the result is "all".
        String m = System.getenv("GG_SELFTEST");
        if (m == null && "1".equals(System.getenv("GG_SELFTEST_MENUS"))) m = "menus";
        return m == null ? "all" : m;
    }

    // --- Bauplan -----------------------------------------------------------

    private static void add(Runnable r) { add(r, 25); }
    /**
     * The wait counts from the tick the step runs; the default overload uses 25 ticks.
     */
    private static void add(Runnable r, int wait) { STEPS.add(r); WAITS.add(wait); }

    /** Screenshot ziehen und danach kurz warten, damit er ankommt. */
    private static void shot(Minecraft mc) {
        // Only queues the screenshot as its own step, followed by a 15-tick pause. It fires at its
        // place in the queue, not at the moment shot() is called.
        add(() -> Compat.screenshot(), 15);
    }

    public static void log(String s) {
        // Every self-test message goes to standard output with a fixed prefix, so it can be picked
        // out of the game log.
        System.out.println("[BrivaLix-Selbsttest] " + s);
    }

    /** Einen Befehl als Betreiber auf dem Server ausfuehren (umgeht alle Bildschirme). */
    private static void cmd(Minecraft mc, String c) {
        // Works only while an integrated server exists; otherwise the command is logged and
        // dropped.
        IntegratedServer s = mc.getSingleplayerServer();
        if (s == null) { log("Kein Einzelspieler-Server für: " + c); return; }
        // Queued onto the server thread, so the command has not necessarily run when the calling
        // step returns. Its effect shows only after the server processes it, which the step waits
        // allow for.
        s.execute(() -> s.getCommands().performPrefixedCommand(
                s.createCommandSourceStack(), c));
    }

    private static void build(Minecraft mc) {
        // The snapshot must be taken before any step is queued or run, because the steps change
        // these maps and values directly.
        savedCosmetics = new HashMap<>(GlowConfig.equipped);
        savedColors = new HashMap<>(GlowConfig.colors);
        for (Module m : ModuleManager.all()) savedEnabled.put(m.id, m.enabled);
        for (Module m : ModuleManager.all()) { savedScales.put(m, m.scale); m.settings.values().forEach(s -> savedValues.put(s, s.value)); }
        String mode = mode();
        log("Modus: " + mode);

        // Nicht pausieren, wenn das Fenster den Fokus verliert
        mc.options.pauseOnLostFocus = false;

        // Always the first step, whatever the mode. If the player is dead it respawns them, closes
        // the death screen and waits 40 ticks.
        add(() -> { // wiederbeleben, egal wie es ausging
            if (mc.player.isDeadOrDying()) { mc.player.respawn(); Compat.setScreen(null); log("Wiederbelebt"); }
        }, 40);

        // Mode dispatch. "all" queues cosmetics, then features, then menus. "features" queues
        // features and then menus. Each other named mode queues only its own chapter.
        if (mode.equals("all")) cosmetics(mc);
        if (mode.equals("all") || mode.equals("features")) features(mc);
        if (mode.equals("bench")) Benchmark.steps(mc);
        if (mode.equals("reload")) reloads(mc);
        if (mode.equals("fps")) Benchmark.fpsSteps(mc);
        if (mode.equals("emotes")) emotes(mc);
        if (mode.equals("capes")) capes(mc);
        if (mode.equals("armor")) armor(mc);
        if (mode.equals("newcos")) newCosmetics(mc);
        if (mode.equals("chat")) {
            // Chat mode: forces full chat visibility and logs the player's chat restrictions, then
            // sends a line and takes shots in first and front third-person view.
            add(() -> { mc.options.chatVisibility().set(ChatVisiblity.FULL);
                log("ChatAbilities=" + (mc.player == null ? "-" : mc.player.chatAbilities().restrictions().toList())); }, 40);
            add(() -> mc.player.connection.sendChat("chattest hallo 123"), 20);
            shot(mc);
            add(() -> mc.options.setCameraType(CameraType.THIRD_PERSON_FRONT), 20);
            shot(mc);
            add(() -> { mc.options.setCameraType(CameraType.FIRST_PERSON); }, 5);
            add(() -> log("Chat-Test fertig"), 20);
        }
        if (mode.equals("studio")) studio(mc);
        if (mode.equals("zoom")) {
            // GUI-Schalter und Kombi-Taste nehmen denselben Weg
            add(() -> { Module z = ModuleManager.get("zoom"); z.enabled = true;
                        z.s("Modus").value = 1; z.s("Weich").value = 0; // Halten + sofort, damit der Wechsel kommt
                        ModuleManager.zoomToggled = false; }, 60);
            shot(mc); // aus: voller Winkel
            add(() -> { ModuleManager.zoomToggled = true; log("Zoom an, isZooming=" + ModuleManager.isZooming()); }, 20);
            shot(mc);
            // Two scroll steps of +3 move the zoom level in. The next step logs the resulting
            // level and sensitivity.
            add(() -> { ModuleManager.zoomScroll(3); ModuleManager.zoomScroll(3); }, 20);
            add(() -> log("Mausrad rein: Stufe=" + ModuleManager.zoomLevel
                    + " Empfindlichkeit/" + ModuleManager.sensitivityZoom()), 2);
            shot(mc);
            // Six steps of -3 scroll out further than the two steps in went, to show how the level
            // behaves past its starting point.
            add(() -> { for (int i = 0; i < 6; i++) ModuleManager.zoomScroll(-3); }, 20);
            add(() -> log("Mausrad raus: Stufe=" + ModuleManager.zoomLevel
                    + " Empfindlichkeit/" + ModuleManager.sensitivityZoom()), 2);
            shot(mc);
            add(() -> ModuleManager.zoomToggled = false, 5);
        }
        if (mode.equals("hud")) {
            // Debug-Hitboxen, FPS und Tastatur an
            add(() -> {
                // HUD mode: turns on keystrokes, FPS and always-on entity hitboxes, then logs how
                // the debug overlay reports its state.
                mc.options.pauseOnLostFocus = false; Compat.setScreen(null);
                mc.options.setCameraType(CameraType.FIRST_PERSON);
                ModuleManager.get("keystrokes").enabled = true;
                ModuleManager.get("fps").enabled = true;
                mc.debugEntries.setStatus(DebugScreenEntries.ENTITY_HITBOXES, DebugScreenEntryStatus.ALWAYS_ON);
                log("Hitboxen an: showDebugScreen=" + mc.getDebugOverlay().showDebugScreen()
                        + " overlayVisible=" + mc.debugEntries.isOverlayVisible());
            }, 60);
            shot(mc);
            add(() -> mc.debugEntries.setStatus(DebugScreenEntries.ENTITY_HITBOXES, DebugScreenEntryStatus.NEVER), 5);
            // Zielkreuz in sechs Formen: Form, Länge, Dicke, Lücke, Drehung, Mittelpunkt
            int[][] forms = {{0,3,1,2,0,1}, {8,5,0,3,0,0}, {4,4,1,1,3,1},
                             {6,4,0,2,0,1}, {9,4,1,2,0,0}, {7,4,1,1,0,1}};
            // Each row becomes its own step plus a screenshot. The lambda captures the row of its
            // own loop pass, so every step applies a different shape, with colour 4 and outline
            // fixed.
            for (int[] f : forms) {
                add(() -> { Module c = ModuleManager.get("crosshair"); c.enabled = true;
                    c.s("Form").value = f[0]; c.s("Länge").value = f[1]; c.s("Dicke").value = f[2];
                    c.s("Lücke").value = f[3]; c.s("Drehung").value = f[4]; c.s("Mittelpunkt").value = f[5];
                    c.s("Farbe").value = 4; c.s("Umriss").value = 1; Compat.setScreen(null); }, 10);
                shot(mc);
            }
            // Hotbar/Leisten versetzen
            add(() -> { Module v = ModuleManager.get("hudtweaks"); v.enabled = true; v.s("Hotbar: Größe").value = 8;
                v.s("Herzen: nach unten").value = 14; v.s("Hunger: anzeigen").value = 0;
                v.s("XP-Leiste: nach rechts").value = 26; Compat.setScreen(null); }, 15);
            shot(mc);
            // Resets every hudtweaks setting that has no action to its default, then turns the
            // crosshair off again.
            add(() -> { for (Module.Setting s : ModuleManager.get("hudtweaks").settings.values())
                           if (s.action == null) s.value = s.def; ModuleManager.get("crosshair").enabled = false; }, 5);
        }
        if (mode.equals("minimap")) {
            // Vergrößerte Minimap in Form 1, danach Form 0, dann die Optionen
            add(() -> { Module mm = ModuleManager.get("minimap"); mm.enabled = true; mm.s("Form").value = 1; mm.setScale(1.5f); }, 60);
            shot(mc);
            add(() -> ModuleManager.get("minimap").s("Form").value = 0, 30);
            shot(mc);
            add(() -> Compat.setScreen(new GlowScreen(ModuleManager.get("minimap"))), 20);
            shot(mc);
        }
        if (mode.equals("design")) {
            // Cosmetics-Reiter mit einer Auswahl ausgeruestet
            add(() -> {
                // Equips a fixed set directly by slot name before opening the cosmetics tab with
                // the wings category selected.
                GlowConfig.equipped.put("CAPE", "cape_anim_cherry");
                GlowConfig.equipped.put("WINGS", "wings_phoenix");
                GlowConfig.equipped.put("HAT", "hat_cowboy");
                GlowConfig.equipped.put("PET", "pet_fox");
                GlowConfig.equipped.put("AURA", "aura_frost");
                GlowScreen.selectCosmeticType(CosmeticType.WINGS);
                GlowScreen.tab = GlowScreen.Tab.COSMETICS;
                Compat.setScreen(new GlowScreen());
            }, 40);
            shot(mc);
            // Freunde-Reiter
            add(() -> {
                GlowScreen.tab = GlowScreen.Tab.FREUNDE;
                Compat.setScreen(new GlowScreen());
            }, 30);
            shot(mc);
            // Mods-Reiter
            add(() -> {
                GlowScreen.tab = GlowScreen.Tab.MODS;
                GlowScreen.showPerformance(false);
                Compat.setScreen(new GlowScreen());
            }, 30);
            shot(mc);
            // Eigener Nametag: Symbol davor, fett, Farbe
            add(() -> {
                // Sets three own-nametag settings and opens that module's options screen.
                Module nt = ModuleManager.get("ownnametag");
                nt.s("Farbe").value = 6; nt.s("Fett").value = 1; nt.s("Symbol davor").value = 1;
                Compat.setScreen(new GlowScreen(nt));
            }, 30);
            shot(mc);
            // Drittperson-Ansicht fuer das Cosmetic-Design
            add(() -> { Compat.setScreen(null);
                mc.options.setCameraType(CameraType.THIRD_PERSON_FRONT); }, 30);
            shot(mc);
            add(() -> mc.options.setCameraType(CameraType.FIRST_PERSON), 5);
        }
        // Menus run for every mode not listed here, which covers "all", "features", "menus" and
        // any unknown value.
        if (!Set.of("bench","reload","fps","emotes","capes","armor","newcos","studio","chat","design","minimap","zoom","hud").contains(mode)) menus(mc);
        // Restore step. The saved maps become the live maps again, switches come back by id, every
        // setting value and scale is written back, and test waypoints named "Test-..." are
        // removed. The config is then saved.
        add(() -> { Compat.setScreen(null); // Ausgang wiederherstellen
            GlowConfig.equipped = savedCosmetics;
            GlowConfig.colors = savedColors;
            for (Module m : ModuleManager.all()) m.enabled = savedEnabled.getOrDefault(m.id, m.enabled);
            savedValues.forEach((s, v) -> s.value = v);
            savedScales.forEach((m, sc) -> m.scale = sc);
            Waypoints.list.removeIf(w -> w.name.startsWith("Test-"));
            GlowConfig.save();
            log("FERTIG");
        });
        // Last step. It stops the client, so the wait after it never matters.
        add(mc::stop);
    }

    /**
     * Public wrappers that let other classes append to the same queue and use the same screenshot
     * and command helpers.
     */
    public static void addStep(Runnable r, int wait) { add(r, wait); }
    public static void addShot(Minecraft mc) { shot(mc); }
    public static void command(Minecraft mc, String c) { cmd(mc, c); }
    public static void setLockView(boolean b) { lockView = b; }

    // --- Kapitel: Cosmetics durchgehen --------------------------------------
    private static void cosmetics(Minecraft mc) {
        // Cosmetic lists are read once, when the steps are built, not when they run.
        List<Cosmetic> hats = Cosmetics.of(CosmeticType.HAT);
        List<Cosmetic> faces = Cosmetics.of(CosmeticType.FACE);
        List<Cosmetic> backs = Cosmetics.of(CosmeticType.BACK);
        List<Cosmetic> shoes = Cosmetics.of(CosmeticType.SHOES);
        List<Cosmetic> capes = Cosmetics.of(CosmeticType.CAPE);
        // Only hats, backs and capes set the round count; faces and shoes wrap around through
        // put(). Example: with 5 hats, 3 backs and 7 capes there are 7 combinations, and
        // combination 6 wears hat 6 % 5 = 1.
        int n = Math.max(hats.size(), Math.max(backs.size(), capes.size()));
        // Kombinationen durchrotieren, damit wirklich alles sichtbar wird
        for (int i = 0; i < n; i++) {
            final int k = i;
            // Clearing first keeps slots from the previous combination from carrying over into
            // this one.
            add(() -> {
                GlowConfig.equipped.clear();
                put(CosmeticType.HAT, hats, k); put(CosmeticType.FACE, faces, k);
                put(CosmeticType.BACK, backs, k); put(CosmeticType.SHOES, shoes, k);
                put(CosmeticType.CAPE, capes, k);
                mc.options.setCameraType(CameraType.THIRD_PERSON_FRONT);
                log("Kombi " + k + " vorne: " + GlowConfig.equipped);
            });
            shot(mc);
            add(() -> mc.options.setCameraType(CameraType.THIRD_PERSON_BACK));
            shot(mc);
        }
        // Puts back a fresh copy of the snapshot, so the saved map itself is never changed by
        // later steps.
        add(() -> GlowConfig.equipped = new HashMap<>(savedCosmetics), 5);
    }

    private static void put(CosmeticType t, List<Cosmetic> l, int i) {
        // Empty lists leave the slot unequipped. Otherwise the index wraps by list size, so with 3
        // items index 4 picks item 1. The key is the enum constant's name.
        if (!l.isEmpty()) GlowConfig.equipped.put(t.name(), l.get(i % l.size()).id);
    }

    // --- Kapitel: animierte Capes einzeln zeigen ---------------------------
    private static void capes(Minecraft mc) {
        // Feste Blickrichtung, damit jede Cape reproduzierbar von hinten landet
        add(() -> { lockView = true;
            // Same world preparation as the other chapters: creative mode, noon, clear weather,
            // night vision for 600 seconds, and command feedback and advancement messages
            // silenced.
            cmd(mc, "gamemode creative @a"); cmd(mc, "time set noon");
            cmd(mc, "weather clear"); cmd(mc, "effect give @a minecraft:night_vision 600 0 true");
            cmd(mc, "gamerule send_command_feedback false"); cmd(mc, "gamerule show_advancement_messages false");
            // HUD ausräumen, damit nichts ins Bild ragt
            for (Module m : ModuleManager.all()) if (m.isHud()) m.enabled = false;
            mc.options.setCameraType(CameraType.THIRD_PERSON_BACK); }, 20);
        // Animierte Capes einzeln
        for (String id : new String[]{"cape_anim_royal", "cape_anim_neon", "cape_anim_fire", "cape_anim_galaxy"}) {
            add(() -> { GlowConfig.equipped.put(CosmeticType.CAPE.name(), id); log("Cape " + id); }, 25);
            shot(mc);
        }
        // Der Härtetest: Sprinten mit Freelook
        add(() -> { GlowConfig.equipped.put(CosmeticType.CAPE.name(), "cape_anim_glow");
            Module fl = ModuleManager.get("freelook"); fl.enabled = true;
            // testHold stands in for a held freelook key, so turn() can move the camera apart from
            // the player.
            Freelook.testHold = true; }, 3);
        add(() -> Freelook.turn(600, 60), 20);
        shot(mc);
        // Ruhelage aus Schwung, dann richtig rennen
        add(() -> {}, 8);
        shot(mc);
        // lockView must be off here; otherwise tick() would reset the player's rotation before
        // each step while sprinting.
        add(() -> { lockView = false; // Spieler darf sich bewegen
            mc.options.keyUp.setDown(true); mc.options.keySprint.setDown(true);
            log("Sprinten"); }, 12);
        shot(mc);
        // Kurz weiterrennen
        add(() -> {}, 4); shot(mc);
        // Releases the pressed keys and ends freelook before view locking resumes.
        add(() -> { mc.options.keyUp.setDown(false); mc.options.keySprint.setDown(false);
            Freelook.testHold = false; lockView = true; }, 10);
        // Im Cosmetics-Menue kraeftig scrollen
        add(() -> { mc.options.setCameraType(CameraType.FIRST_PERSON);
            GlowScreen.tab = GlowScreen.Tab.COSMETICS;
            Compat.setScreen(new GlowScreen()); }, 10);
        // Sends 40 scroll-down events to whatever screen is open at that moment, which the step
        // before set to the cosmetics tab.
        add(() -> { for (int i = 0; i < 40; i++)
            Compat.screen().mouseScrolled(0, 0, 0, -1); }, 10);
        shot(mc);
        add(() -> Compat.setScreen(null), 5);
    }

    // --- Kapitel: Cosmetics mit Ruestung ------------------------------------
    private static void armor(Minecraft mc) {
        add(() -> { lockView = true;
            cmd(mc, "gamemode creative @a"); cmd(mc, "time set noon"); cmd(mc, "weather clear");
            cmd(mc, "effect give @a minecraft:night_vision 600 0 true");
            cmd(mc, "gamerule send_command_feedback false"); cmd(mc, "gamerule show_advancement_messages false");
            for (Module m : ModuleManager.all()) if (m.isHud()) m.enabled = false;
            // Volle Ausstattung: Halo und Engelsfluegel mit Diamantruestung und Cape
            GlowConfig.equipped.clear();
            // Filtering to one id leaves a list of one item or none. If the id is missing the list
            // is empty and put() leaves the slot unequipped.
            put(CosmeticType.HAT, Cosmetics.of(CosmeticType.HAT).stream().filter(c -> c.id.equals("hat_halo")).toList(), 0);
            put(CosmeticType.FACE, Cosmetics.of(CosmeticType.FACE), 0);
            put(CosmeticType.BACK, Cosmetics.of(CosmeticType.BACK).stream().filter(c -> c.id.equals("wings_angel")).toList(), 0);
            put(CosmeticType.SHOES, Cosmetics.of(CosmeticType.SHOES), 0);
            GlowConfig.equipped.put(CosmeticType.CAPE.name(), "cape_anim_galaxy");
            // Each entry holds a slot and an item split on the space. "head diamond_helmet"
            // becomes "item replace entity @a armor.head with minecraft:diamond_helmet".
            for (String s : new String[]{"head diamond_helmet","chest diamond_chestplate","legs diamond_leggings","feet diamond_boots"})
                cmd(mc, "item replace entity @a armor." + s.split(" ")[0] + " with minecraft:" + s.split(" ")[1]);
            mc.options.setCameraType(CameraType.THIRD_PERSON_FRONT);
            log("Rüstung + Cosmetics " + GlowConfig.equipped); }, 30);
        shot(mc);
        add(() -> mc.options.setCameraType(CameraType.THIRD_PERSON_BACK), 6);
        shot(mc);
        // Brustpanzer gegen Elytra tauschen
        add(() -> { cmd(mc, "item replace entity @a armor.chest with minecraft:elytra"); log("Elytra"); }, 15);
        shot(mc);
        // Clears all four armour slots by replacing them with air.
        add(() -> { for (String s : new String[]{"head","chest","legs","feet"}) cmd(mc, "item replace entity @a armor." + s + " with minecraft:air"); }, 5);
    }

    // --- Kapitel: die neuen Cosmetics ---------------------------------------
    private static void newCosmetics(Minecraft mc) {
        add(() -> { lockView = true;
            cmd(mc, "gamemode creative @a"); cmd(mc, "weather clear");
            cmd(mc, "effect give @a minecraft:night_vision 600 0 true");
            cmd(mc, "gamerule send_command_feedback false"); cmd(mc, "gamerule show_advancement_messages false");
            for (Module m : ModuleManager.all()) if (m.isHud()) m.enabled = false; }, 20);
        skyStage(mc);
        // GG_COS_PASS waehlt einen einzelnen Durchgang (1 oder 2)
        String only = System.getenv("GG_COS_PASS");
        var passes = new CosmeticType[][] {
            {CosmeticType.SUIT, CosmeticType.BANDANA, CosmeticType.ACCESSORY,
             CosmeticType.PET, CosmeticType.WINGS, CosmeticType.SHOES},
            {CosmeticType.OVERLAY, CosmeticType.AURA, CosmeticType.SHIELD, CosmeticType.BUDDY,
             CosmeticType.HAT, CosmeticType.FACE, CosmeticType.BACK}};
        for (int pi = 0; pi < passes.length; pi++) {
        if (only != null && !only.equals(String.valueOf(pi + 1))) continue;
        var types = passes[pi];
        int n = 0;
        // The round count is the largest list among all types of the pass; shorter lists wrap
        // through put().
        for (var t : types) n = Math.max(n, Cosmetics.of(t).size());
        for (int i = 0; i < n; i++) {
            final int k = i;
            add(() -> {
                GlowConfig.equipped.clear();
                for (var t : types) {
                    List<Cosmetic> l = Cosmetics.of(t);
                    // Bei Hut, Gesicht und Ruecken nur die letzten sieben Stuecke
                    if (t == CosmeticType.HAT || t == CosmeticType.FACE || t == CosmeticType.BACK)
                        l = l.subList(Math.max(0, l.size() - 7), l.size());
                    put(t, l, k);
                }
                mc.options.setCameraType(CameraType.THIRD_PERSON_FRONT);
                log("Neu " + k + ": " + GlowConfig.equipped);
            }, 12);
            shot(mc);
            add(() -> mc.options.setCameraType(CameraType.THIRD_PERSON_BACK), 6);
            shot(mc);
        }
        }
        add(() -> { mc.options.setCameraType(CameraType.FIRST_PERSON);
            GlowScreen.tab = GlowScreen.Tab.COSMETICS;
            Compat.setScreen(new GlowScreen()); }, 15);
        shot(mc);
        add(() -> Compat.setScreen(null), 5);
    }

    // --- Kapitel: Testbuehne und ruhige Spielersicht (GG_STUDIO) -------------
    private static void studio(Minecraft mc) {
        add(() -> { lockView = true;
            cmd(mc, "gamemode creative @a"); cmd(mc, "weather clear");
            cmd(mc, "effect give @a minecraft:night_vision 900 0 true"); // alles gleichmaessig hell
            cmd(mc, "gamerule send_command_feedback false"); cmd(mc, "gamerule show_advancement_messages false");
            mc.options.chatVisibility().set(ChatVisiblity.HIDDEN);
            // FOV is narrowed to 40 here and set to a fixed 70 in the chapter's last step.
            mc.options.fov().set(40);
            hideHud(mc, true);
            for (Module m : ModuleManager.all()) if (m.isHud()) m.enabled = false; }, 20);
        skyStage(mc);
        // Nur gewuenschte Cosmetics, per Komma. Fehlt die Vorgabe: alle ausser Capes.
        String sel = System.getenv("GG_STUDIO");
        List<Cosmetic> list = new ArrayList<>();
        for (CosmeticType t : CosmeticType.values())
            for (Cosmetic c : Cosmetics.of(t)) {
                if (sel == null || sel.isBlank()) {
                    if (t != CosmeticType.CAPE) list.add(c);
                    continue;
                }
                for (String s : sel.split(",")) {
                    if (s.trim().equalsIgnoreCase(t.name()) || s.trim().equals(c.id))
                        { list.add(c); break; }
                }
            }
        // The back view is on unless the variable is exactly "0". Side views are on only when
        // their variable is exactly "1".
        boolean backToo = !"0".equals(System.getenv("GG_STUDIO_BACK"));
        boolean sideToo = "1".equals(System.getenv("GG_STUDIO_SIDE"));
        // A negative result means no colour; each step then removes any colour stored for that
        // cosmetic.
        int color = Colorizer.parse(System.getenv("GG_STUDIO_COLOR"));
        for (Cosmetic c : list) {
            // Each selected cosmetic is worn alone, since the map is cleared first.
            add(() -> {
                GlowConfig.equipped.clear();
                GlowConfig.equipped.put(c.type.name(), c.id);
                if (color >= 0) GlowConfig.colors.put(c.id, Colorizer.hex(color));
                else GlowConfig.colors.remove(c.id);
                mc.options.setCameraType(CameraType.THIRD_PERSON_FRONT);
                log("Studio " + c.id);
            }, 10);
            shot(mc);
            if (backToo) {
                add(() -> mc.options.setCameraType(CameraType.THIRD_PERSON_BACK), 5);
                shot(mc);
            }
            if (sideToo) { // Seitenansichten per Freelook
                add(() -> { mc.options.setCameraType(CameraType.THIRD_PERSON_BACK);
                    Module fl = ModuleManager.get("freelook"); fl.enabled = true;
                    Freelook.testHold = true; }, 4);
                // Two freelook turns give the two side shots. Freelook is switched off again
                // afterwards.
                add(() -> Freelook.turn(600, 0), 6);
                shot(mc);
                add(() -> Freelook.turn(-300, 120), 6);
                shot(mc);
                add(() -> { Freelook.testHold = false;
                    ModuleManager.get("freelook").enabled = false; }, 3);
            }
        }
        // Live-Vorschau im Menue
        add(() -> {
            GlowConfig.equipped.clear();
            GlowConfig.equipped.put("WINGS", "wings_bat");
            GlowConfig.equipped.put("PET", "pet_fox");
            GlowConfig.colors.put("wings_bat", "e53935");
            hideHud(mc, false);
            mc.options.setCameraType(CameraType.FIRST_PERSON);
            GlowScreen.tab = GlowScreen.Tab.COSMETICS;
            GlowScreen.selectCosmeticType(CosmeticType.WINGS);
            Compat.setScreen(new GlowScreen());
            log("Studio Menü");
        }, 20);
        shot(mc);
        add(() -> { Compat.setScreen(null); GlowConfig.colors.remove("wings_bat"); }, 5);
        // Freunde-Seite mit Beispieldaten
        add(() -> {
            // Fuer das Bild wird der Login vorgetaeuscht
            Friends.myUuid = "me";
            Friends.ready = true;
            Friends.friends = List.of(
                new Friends.Friend("a1", "Mira_TT", true, "play.testserver.example", 0),
                new Friends.Friend("a2", "BlockBauer", true, "Einzelspieler", 0),
                new Friends.Friend("a3", "Finn2011", false, "", 0));
            Friends.incoming = List.of(
                new Friends.Person("a4", "CloudLynx"));
            Friends.outgoing = List.of(
                new Friends.Person("a5", "MoonBat"));
            long now = System.currentTimeMillis();
            // A synchronized list, so the chat list can be shared safely with other threads that
            // may read it.
            List<Friends.Msg> chat =
                Collections.synchronizedList(new ArrayList<>());
            chat.add(new Friends.Msg("m1", "a1", "me",
                "Hey! Kommst du gleich auf den Server?", now - 600_000));
            chat.add(new Friends.Msg("m2", "me", "a1",
                "Ja, in 5 Minuten. Ich teste noch meine neuen Cosmetics :)", now - 540_000));
            chat.add(new Friends.Msg("m3", "a1", "me",
                "Zeig mal die Flügel!", now - 60_000));
            // Opens chat "a1" and marks two unread messages for "a2".
            Friends.chats.put("a1", chat);
            Friends.unread.put("a2", 2);
            Friends.openChat = "a1";
            GlowScreen.tab = GlowScreen.Tab.FREUNDE;
            Compat.setScreen(new GlowScreen());
            log("Studio Freunde");
        }, 20);
        shot(mc);
        add(() -> { Compat.setScreen(null); GlowScreen.tab = GlowScreen.Tab.MODS; }, 5);
        // Writes fixed values back, not the ones that were set before the chapter started.
        add(() -> { hideHud(mc, false); mc.options.fov().set(70);
            mc.options.chatVisibility().set(ChatVisiblity.FULL);
            mc.options.setCameraType(CameraType.FIRST_PERSON); }, 5);
    }

    private static void hideHud(Minecraft mc, boolean hide) {
        // Any failure, even an Error, is only logged, so the step still finishes.
        try { Compat.setHudHidden(hide); } catch (Throwable t) { log("HUD ausblenden ging nicht: " + t); }
    }

    /** Testbühne hoch im Himmel bauen, den Spieler draufsetzen und die Zeit anhalten. */
    private static void skyStage(Minecraft mc) {
        // Stops the time, lays a 19 by 19 quartz floor at y 219 around the nearest player, clears
        // y 220 to 228 above it, and moves the player onto it.
        add(() -> {
            cmd(mc, "gamerule advance_time false"); cmd(mc, "time set noon");
            cmd(mc, "execute at @p as @p run fill ~-9 219 ~-9 ~9 219 ~9 minecraft:smooth_quartz");
            cmd(mc, "execute at @p as @p run fill ~-9 220 ~-9 ~9 228 ~9 minecraft:air");
            cmd(mc, "execute at @p as @p run tp @s ~ 220 ~");
            log("Testbuehne in der Luft");
        }, 40);
    }

    // --- Kapitel: Emotes abspielen -----------------------------------------
    private static void emotes(Minecraft mc) {
        // Testwelt vorbereiten: Kreativmodus, Mittag, klare Sicht, HUD aus
        add(() -> { lockView = true;
            cmd(mc, "gamemode creative @a"); cmd(mc, "time set noon"); cmd(mc, "weather clear");
            cmd(mc, "effect give @a minecraft:night_vision 600 0 true");
            cmd(mc, "gamerule send_command_feedback false"); cmd(mc, "gamerule show_advancement_messages false");
            for (Module m : ModuleManager.all()) if (m.isHud()) m.enabled = false; }, 20);
        skyStage(mc);
        // Nur die neuen ab SALTO (GG_EMOTES=neu) oder alle
        boolean onlyNew = "neu".equals(System.getenv("GG_EMOTES"));
        if (onlyNew) lockPitch = -35; // Kamera leicht nach oben neigen
        for (Emote e : Emote.values()) {
            if (onlyNew && e.ordinal() < Emote.SALTO.ordinal()) continue;
            // With GG_EMOTES_NUR=liegend only the two lying emotes are kept.
            if ("liegend".equals(System.getenv("GG_EMOTES_NUR"))
                    && e != Emote.LIEGESTUETZE && e != Emote.WURM) continue;
            if (onlyNew) {
                // Lying emotes get a downward pitch, a back camera and a freelook turn. The others
                // are shot from the front with an upward pitch.
                add(() -> { boolean down = (e == Emote.LIEGESTUETZE || e == Emote.WURM);
                    lockPitch = down ? 15f : -35f; // Liegender unten, restliche Tricks von vorn
                    EmoteManager.play(e);
                    mc.options.setCameraType(down ? CameraType.THIRD_PERSON_BACK
                        : CameraType.THIRD_PERSON_FRONT);
                    // Liegende Emotes von hinten per Freelook zeigen
                    ModuleManager.get("freelook").enabled = down;
                    Freelook.testHold = down;
                    if (down) Freelook.turn(600, 40);
                    // Wait is a third of the emote with a minimum of 4 ticks. A 60-tick emote
                    // waits 20; a 9-tick emote waits 4.
                    log("Emote " + e.name()); }, Math.max(4, e.durationTicks / 3));
                shot(mc);
                // A second shot follows a quarter of the emote later, with a minimum of 3 ticks.
                add(() -> {}, Math.max(3, e.durationTicks / 4));
                shot(mc);
            } else {
                add(() -> { EmoteManager.play(e); log("Emote " + e.name()); },
                    Math.min(30, e.durationTicks / 2));
                shot(mc); // mitten im Ablauf
            }
            // Runs after every emote, which also ends any freelook the emote step started.
            add(() -> { EmoteManager.stop(mc); Freelook.testHold = false;
                ModuleManager.get("freelook").enabled = false; }, 6);
        }
        // Emote-Menue mit Vorschau
        add(() -> mc.options.setCameraType(CameraType.FIRST_PERSON), 5);
        // Default wait of 25 ticks before the preview is set.
        add(() -> { GlowScreen.tab = GlowScreen.Tab.EMOTES;
            Compat.setScreen(new GlowScreen()); log("Menü Emotes"); });
        add(() -> { EmoteManager.setPreview(Emote.SALTO); log("Menü-Vorschau Salto"); }, 12);
        shot(mc);
        add(() -> EmoteManager.setPreview(Emote.LIEGESTUETZE), 30);
        // Two shots in a row capture different frames of the running preview.
        shot(mc); shot(mc);
        add(() -> Compat.setScreen(null), 5);
    }

    // --- Kapitel: Ressourcen achtmal neu laden (Absturz-Regression) ---------
    private static void reloads(Minecraft mc) {
        for (int i = 1; i <= 8; i++) {
            final int n = i;
            // Each reload gets 240 ticks before the next one starts.
            add(() -> { log("Ressourcen neu laden " + n + "/8"); mc.reloadResourcePacks(); }, 240);
        }
        add(() -> log("Alle 8 Neuladungen ohne Absturz"), 5);
    }

    // --- Kapitel: die Mod-Funktionen einzeln zeigen --------------------------
    private static void features(Minecraft mc) {
        // Survival mode with fire resistance and regeneration, so the fire and damage tests below
        // do not kill the player.
        add(() -> {
            cmd(mc, "gamemode survival @a");
            cmd(mc, "effect give @a minecraft:fire_resistance 120 0 true");
            cmd(mc, "effect give @a minecraft:regeneration 120 4 true");
            cmd(mc, "time set day");
            mc.options.setCameraType(CameraType.FIRST_PERSON);
        });
        // Zeitstempel im Chat an einer Systemnachricht zeigen
        add(() -> { ModuleManager.get("chat").enabled = true;
            // A system message only shows up in the local chat, giving the chat module a line to
            // put its timestamp on.
            mc.player.sendSystemMessage(Component.literal("Test-Nachricht für den Zeitstempel"));
            log("Chat-Zeitstempel"); }, 10);
        shot(mc);
        add(() -> { mc.options.setCameraType(CameraType.THIRD_PERSON_BACK);
            log("Freelook aus (hinten)"); });
        shot(mc);
        add(() -> { ModuleManager.get("freelook").enabled = true;
            Freelook.testHold = true; // gehaltene Taste simulieren
            log("Freelook an"); }, 3);
        add(() -> { Freelook.turn(600, 100);
            // Logging the player's yaw after the turn shows whether freelook moved only the
            // camera.
            log("Freelook: Kamera gedreht, Spieler-Blick = " + mc.player.getYRot()); }, 10);
        shot(mc);
        add(() -> { Freelook.testHold = false;
            log("Freelook aus, Spieler-Blick = " + mc.player.getYRot()); }, 5);
        add(() -> mc.options.setCameraType(CameraType.FIRST_PERSON));
        // Places fire at the player's own block position.
        add(() -> { cmd(mc, "execute as @a at @s run setblock ~ ~ ~ minecraft:fire");
            log("Feuer normal"); }, 40);
        shot(mc);
        // Setting value 1 selects the low-fire option being tested.
        add(() -> { Module m = ModuleManager.get("lowfire"); m.enabled = true; m.s("Feuer").value = 1; // Tief
            log("Niedriges Feuer: Tief"); }, 10);
        shot(mc);
        add(() -> { cmd(mc, "execute as @a at @s run setblock ~ ~ ~ minecraft:air");
            ModuleManager.get("lowfire").enabled = false; }, 10);
        // Hurt-Cam: Treffer mit und ohne ansehen. Fixierte Blickrichtung, damit
        // beide Bilder denselben Ausschnitt zeigen und nur die Wankbewegung fehlt.
        add(() -> { lockView = true;
            ModuleManager.get("nohurtcam").enabled = false;
            cmd(mc, "damage @p 1"); log("Treffer mit Hurt-Cam"); }, 3);
        shot(mc);
        add(() -> { ModuleManager.get("nohurtcam").enabled = true;
            cmd(mc, "damage @p 1"); log("Treffer ohne Hurt-Cam"); }, 3);
        shot(mc);
        // Alle Module an (ausser System und Freelook), Wegpunkt setzen
        add(() -> {
            BlockPos p = mc.player.blockPosition();
            // The name starts with "Test-" so both cleanups remove it. It sits 30 blocks along +X
            // and 20 along -Z from the player.
            var w = new Waypoints.Waypoint("Test-Basis",
                p.getX() + 30, p.getY(),
                p.getZ() - 20, Waypoints.dim(mc), 0xFF40F0FF);
            Waypoints.list.add(w);
            // Enables everything except the system category and freelook.
            for (Module m : ModuleManager.all())
                if (m.category != Module.Category.SYSTEM
                        && !m.id.equals("freelook")) m.enabled = true;
            log("Alle Module an");
        }, 30);
        shot(mc);
        // Restores the switches from the snapshot right away, without waiting for the final step.
        add(() -> { for (Module m : ModuleManager.all()) m.enabled = savedEnabled.getOrDefault(m.id, m.enabled);
            Waypoints.list.removeIf(w -> w.name.startsWith("Test-")); });
    }

    // --- Kapitel: alle Menue-Ansichten abklappern ----------------------------
    private static void menus(Minecraft mc) {
        // Every menu step uses the default 25-tick wait before its shot.
        add(() -> { mc.options.setCameraType(CameraType.FIRST_PERSON);
            GlowScreen.tab = GlowScreen.Tab.COSMETICS;
            Compat.setScreen(new GlowScreen()); log("Menü Cosmetics"); });
        shot(mc);
        add(() -> { GlowScreen.tab = GlowScreen.Tab.MODS; Compat.setScreen(new GlowScreen());
            log("Menü Mods"); });
        shot(mc);
        add(() -> { GlowScreen.tab = GlowScreen.Tab.EINSTELLUNGEN; Compat.setScreen(new GlowScreen());
            log("Menü Einstellungen"); });
        shot(mc);
        add(() -> { Compat.setScreen(new GlowScreen(ModuleManager.get("minimap")));
            log("Optionen Minimap"); });
        shot(mc);
        add(() -> { GlowScreen.tab = GlowScreen.Tab.MODS; GlowScreen.showPerformance(true);
            Compat.setScreen(new GlowScreen()); log("Menü Mods / FPS"); });
        shot(mc);
        add(() -> { GlowScreen.showPerformance(false);
            Compat.setScreen(new GlowScreen(ModuleManager.get("entityculling")));
            log("Optionen Entity Culling"); });
        shot(mc);
        // The HUD editor is opened with a null argument.
        add(() -> { Compat.setScreen(new HudEditorScreen(null));
            log("HUD-Editor"); });
        shot(mc);
    }

    private static void tick(Minecraft mc) {
        // No world yet: nothing is counted, and the only action is possibly creating the test
        // world.
        if (mc.player == null || mc.level == null) {
            // Kein Mensch klickt die Testwelt an: die Welt vom Titelbildschirm aus selbst anlegen.
            if (!creating && Compat.screen() instanceof TitleScreen) {
                // Triggers on the 101st idle tick. creating is set before the attempt, so a
                // failure is logged and never retried.
                if (++idleTicks > 100) { creating = true; log("Keine Testwelt - lege 'New World' neu an");
                    try { Compat.createTestWorld("New World"); }
                    catch (Throwable t) { log("Welt anlegen fehlgeschlagen: " + t); } }
            }
            return;
        }
        // tick advances only while a world is loaded, so every timing below counts in-world ticks.
        tick++;
        // The queue is built once, on the first in-world tick.
        if (tick == 1) build(mc);
        // Nothing runs before tick 140, while a wait is pending, or once the queue is used up.
        // After the final stop step the queue simply stays finished.
        if (tick < 140 || tick < waitUntil || step >= STEPS.size()) return;
        // The view is pinned only on ticks that run a step, not on the ticks spent waiting.
        if (lockView) {  // Blickrichtung fixieren, damit Screenshots reproduzierbar sind
            LocalPlayer p = mc.player;
            p.setYRot(180); p.setYHeadRot(180); p.setXRot(lockPitch); p.yBodyRot = 180;
        }
        // A throwing step is logged with its stack trace, and the queue still moves on to the next
        // step.
        try { STEPS.get(step).run(); } catch (Throwable t) { log("Fehler in Schritt " + step + ": " + t); t.printStackTrace(); }
        // Example: a step with a wait of 25 run at tick 200 lets the next step run at tick 225.
        waitUntil = tick + WAITS.get(step);
        step++;
    }
}
