/*
 * Builds a registry of client modules and runs the per-tick logic that several of them share. init
 * fills one insertion-ordered map keyed by id with modules and their settings; the hud helper
 * gives HUD modules a common appearance section and a size listener. tick reads those settings
 * every client tick to drive sprint, night vision, the crouch option, zoom state, a smoothed speed
 * value and the combo timeout, then hands off to the other tickers. onAttack and the zoom methods
 * share static fields with tick, and the color helpers turn setting indices into ARGB ints. init
 * must run before tick or any lookup.
 */
package de.brivalix.gclient.module;

import de.brivalix.gclient.BrivaLixClient;

import java.awt.Color;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * Every member is static, so the class works as a single global registry rather than something to
 * instantiate.
 */
public class ModuleManager {
    /**
     * Insertion order is kept, so all() returns modules in the order init adds them; a put with an
     * id already present replaces the module but keeps its original position.
     */
    private static final Map<String, Module> MODULES = new LinkedHashMap<>();
    /**
     * Each flag records that this class changed a game option or effect itself, so switching the
     * module off undoes only a change this class made.
     */
    private static boolean fullbrightWasOn, smoothWasSet, toggleSneakSet;
    /**
     * The index order must match colorOf: index 0 falls to its default case, 1 goes to accent(),
     * and 11 ("Regenbogen") gives the time-cycling hue.
     */
    public static final String[] COLORS = {"Weiß", "Akzent", "Pink", "Lila", "Cyan", "Blau", "Gelb",
            "Orange", "Grün", "Rot", "Grau", "Regenbogen"};
    /**
     * Index 0 is off and 1 is on, so a default of 0 or 1 passed with this array chooses the
     * starting state.
     */
    static final String[] OFF_ON = {"AUS", "AN"};
    /**
     * Four opacity steps; crosshair "Deckkraft" starts at index 3, the last entry.
     */
    static final String[] OPACITY = {"25%", "50%", "75%", "100%"};
    /**
     * Exponential moving averages in blocks per second, updated by tick; speed uses only
     * horizontal motion, and speed3d also counts vertical motion.
     */
    public static double speed, speed3d;
    /**
     * Stays -1 until the first onAttack call writes a real distance.
     */
    public static double lastReach = -1;
    public static long lastReachTime;
    /**
     * Incremented by onAttack and set back to 0 by tick, either when the player takes a hit or
     * when the time limit passes since lastComboHit.
     */
    public static int combo;
    public static long lastComboHit;
    /**
     * Flipped by the zoom key only in toggle mode; isZooming reads it instead of the key state in
     * that mode.
     */
    public static boolean zoomToggled;
    /**
     * Captured once, when the class is initialized, and never reassigned.
     */
    public static final long SESSION_START = System.currentTimeMillis();
    /**
     * Null until the first tick, so the first tick records a position but adds no speed sample.
     */
    private static Vec3 lastPos;
    /**
     * The player's hurtTime from the previous tick; tick compares against it to spot a new hit.
     */
    private static int lastHurtTime;

    /**
     * Clears and rebuilds every module, so a second call returns every setting to its default and
     * puts new Module objects in the map; references taken earlier no longer point at registered
     * modules.
     */
    public static void init() {
        MODULES.clear();

        // The SYSTEM category keeps this module out of the loop at the end that adds the
        // "Allgemein" reset actions.
        add(new Module("client", "Client", "Allgemeine Einstellungen des Glow Clients",
                Module.Category.SYSTEM, true, 0, 0)
                .section("Aussehen")
                .setting("Akzentfarbe", 0, "Pink", "Lila", "Blau", "Cyan", "Grün", "Orange", "Rot", "Gold")
                .setting("Menü-Hintergrund", 1, "Leicht abgedunkelt", "Stark abgedunkelt",
                        "Komplett deckend", "Unscharf")
                .setting("Menü-Animation", 1, OFF_ON)
                .setting("Klick-Sounds", 1, OFF_ON)
                .section("HUD")
                .setting("HUD anzeigen", 1, OFF_ON)
                .setting("HUD im Debug-Bildschirm (F3)", 0, OFF_ON)
                .setting("HUD-Raster im Editor", 1, OFF_ON)
                .section("Cosmetics")
                .setting("Eigene Cosmetics anzeigen", 1, OFF_ON)
                .setting("Cosmetics anderer Spieler anzeigen", 1, OFF_ON)
                .setting("Cosmetics bei Helm ausblenden", 0, OFF_ON)
                .setting("Cape anzeigen", 1, OFF_ON)
                .setting("Cape-Wind", 2, "Aus (starr)", "Sanft", "Normal", "Stark")
                .section("Emotes")
                .setting("Kamera beim Emote (F5)", 1, OFF_ON)
                .setting("Bei Bewegung abbrechen", 1, OFF_ON)
                .setting("Emote-Rad Größe", 1, "Klein", "Mittel", "Groß")
                .section("Freunde")
                .setting("Freunde-System", 1, OFF_ON)
                .setting("Freunden meinen Server zeigen", 1, OFF_ON)
                .setting("Meldung, wenn Freunde online kommen", 1, OFF_ON)
                .setting("Nachrichten im Chat anzeigen", 1, OFF_ON));

        // Each hud call passes the id, label, description, whether the module starts enabled, and
        // a default x and y that the "Position zurücksetzen" action later restores.
        hud("fps", "FPS", "Zeigt deine Bilder pro Sekunde", true, 6, 6)
                .section("FPS")
                .setting("Bezeichnung", 0, "Hinten", "Vorne", "Aus")
                .setting("Farbe nach Wert", 0, OFF_ON);

        hud("coords", "Koordinaten", "Zeigt X, Y, Z und Blickrichtung", true, 6, 24)
                .section("Koordinaten")
                .setting("Richtung", 1, OFF_ON)
                .setting("Biom", 0, OFF_ON)
                .setting("Nachkommastellen", 0, "0", "1", "2")
                .setting("Layout", 0, "Eine Zeile", "Untereinander")
                .setting("Nether-Koordinaten", 0, OFF_ON);

        hud("cps", "CPS", "Klicks pro Sekunde", true, 6, 42)
                .section("CPS")
                .setting("Anzeige", 0, "Links | Rechts", "Nur Links", "Nur Rechts");

        hud("keystrokes", "Keystrokes", "Zeigt gedrückte Tasten an", true, 6, 62)
                .section("Keystrokes")
                .setting("Maustasten", 1, OFF_ON)
                .setting("CPS in Maustasten", 1, OFF_ON)
                .setting("Leertaste", 1, OFF_ON)
                .setting("Schleichen-Taste", 0, OFF_ON)
                .setting("Gedrückt-Farbe", 1, COLORS)
                .setting("Tastengröße", 1, "Klein", "Normal", "Groß")
                .setting("Animation", 1, OFF_ON);

        hud("armor", "Rüstung", "Rüstung und Haltbarkeit", true, 6, 150)
                .section("Rüstung")
                .setting("Item in der Hand", 1, OFF_ON)
                .setting("Zweite Hand", 0, OFF_ON)
                .setting("Anzeige", 0, "Zahl", "Prozent", "Balken", "Nichts")
                .setting("Ausrichtung", 0, "Senkrecht", "Waagerecht")
                .setting("Haltbarkeit-Farben", 1, OFF_ON)
                .setting("Reihenfolge", 0, "Helm oben", "Schuhe oben");

        hud("potions", "Trank-Effekte", "Aktive Effekte mit Restzeit", true, 6, 236)
                .section("Trank-Effekte")
                .setting("Anzeige", 0, "Name + Zeit", "Nur Zeit", "Nur Name")
                .setting("Farbmarker", 1, OFF_ON)
                .setting("Stufe anzeigen", 1, OFF_ON)
                .setting("Blinken kurz vor Ende", 1, OFF_ON)
                .setting("Sortierung", 0, "Keine", "Restzeit", "Name");

        hud("totem", "Totem-Zähler", "Wie viele Totems du dabei hast", false, 110, 6)
                .section("Totem")
                .setting("Bei 0 ausblenden", 0, OFF_ON)
                .setting("Bei 0 rot", 1, OFF_ON);

        hud("itemcount", "Item-Zähler", "Zählt Items im Inventar", false, 110, 28)
                .section("Item-Zähler")
                .setting("Item", 0, "Pfeile", "Enderperlen", "Goldäpfel", "Feuerwerk",
                        "Blöcke", "Totems", "Wasser-Eimer")
                .setting("Bei 0 ausblenden", 0, OFF_ON);

        hud("ping", "Ping", "Zeigt deine Verbindung zum Server", false, 6, 306)
                .section("Ping")
                .setting("Farbe nach Wert", 1, OFF_ON)
                .setting("Bezeichnung", 0, "ms", "Ping: ", "Aus");

        hud("clock", "Uhrzeit", "Zeigt die echte Uhrzeit", false, 6, 324)
                .section("Uhrzeit")
                .setting("Format", 0, "24 Stunden", "12 Stunden")
                .setting("Sekunden", 0, OFF_ON)
                .setting("Datum", 0, OFF_ON);

        hud("direction", "Kompass", "Himmelsrichtungs-Leiste wie in Lunar", false, 220, 6)
                .section("Kompass")
                .setting("Breite", 1, "Schmal", "Normal", "Breit")
                .setting("Grad anzeigen", 0, OFF_ON)
                .setting("Markierung", 1, COLORS);

        hud("speed", "Geschwindigkeit", "Wie schnell du dich bewegst", false, 110, 50)
                .section("Geschwindigkeit")
                .setting("Einheit", 0, "Blöcke/s", "km/h")
                .setting("Senkrecht mitzählen", 0, OFF_ON);

        hud("reach", "Reichweite", "Abstand beim letzten Schlag", false, 110, 68)
                .section("Reichweite")
                .setting("Nachkommastellen", 1, "1", "2", "3")
                .setting("Anzeigedauer", 1, "2 s", "3 s", "5 s", "10 s");

        hud("combo", "Combo-Zähler", "Treffer in Folge, ohne selbst getroffen zu werden",
                false, 110, 86)
                .section("Combo")
                .setting("Ohne Combo ausblenden", 0, OFF_ON)
                .setting("Zeitlimit", 1, "2 s", "3 s", "5 s");

        hud("saturation", "Sättigung", "Hunger und versteckte Sättigung", false, 110, 104)
                .section("Sättigung")
                .setting("Anzeige", 0, "Hunger + Sättigung", "Nur Sättigung");

        hud("target", "Ziel-Info", "Zeigt Block oder Mob vor dir (wie WAILA)", false, 220, 30)
                .section("Ziel-Info")
                .setting("Leben anzeigen", 1, OFF_ON)
                .setting("Icon", 1, OFF_ON)
                .setting("Position anzeigen", 0, OFF_ON);

        hud("biome", "Biom", "Name des aktuellen Bioms", false, 110, 122);

        hud("day", "Tag-Zähler", "Ingame-Tag der Welt", false, 110, 140)
                .section("Tag")
                .setting("Uhrzeit im Spiel", 0, OFF_ON);

        hud("server", "Server-Adresse", "Zeigt die Server-IP", false, 110, 158)
                .section("Server")
                .setting("Spieleranzahl", 0, OFF_ON);

        hud("memory", "Arbeitsspeicher", "RAM-Verbrauch von Minecraft", false, 110, 176)
                .section("Arbeitsspeicher")
                .setting("Anzeige", 2, "Prozent", "MB", "Beides");

        hud("playtime", "Spielzeit", "Wie lange du schon spielst", false, 110, 194)
                .section("Spielzeit")
                .setting("Format", 0, "Std:Min:Sek", "Minuten");

        // strip takes away six of the appearance settings hud just added, so from that shared
        // section the minimap keeps only "Größe" and its scale listener.
        Module mm = strip(hud("minimap", "Minimap",
                "Karte der Umgebung mit Mobs, Spielern und Wegpunkten", false, 9999, 6),
                "Hintergrund", "Hintergrund-Deckkraft", "Textfarbe", "Textschatten",
                "Rahmen", "Klammern [ ]");
        // mm is the object already registered by hud, so the sections added here still reach the
        // map entry.
        mm.section("Karte")
                .setting("Kartengröße", 1, "Klein", "Mittel", "Groß", "Riesig")
                .setting("Reichweite", 1, "32 Blöcke", "48 Blöcke", "64 Blöcke", "96 Blöcke")
                .setting("Form", 0, "Quadrat", "Rund")
                .setting("Mit Blick drehen", 1, OFF_ON)
                .setting("Höhen-Schatten", 1, OFF_ON)
                .setting("Aktualisierung", 1, "Schnell", "Normal", "Sparsam")
                .section("Rahmen")
                .setting("Kartenrahmen", 2, "Aus", "Dünn", "Normal", "Dick")
                .setting("Rahmen-Farbe", 1, COLORS)
                .section("Anzeige")
                .setting("Himmelsrichtungen", 1, OFF_ON)
                .setting("Spieler", 1, OFF_ON)
                .setting("Spielernamen", 0, OFF_ON)
                .setting("Monster", 1, OFF_ON)
                .setting("Tiere", 0, OFF_ON)
                .setting("Wegpunkte", 1, OFF_ON);

        // The action entries hold runnables handed to the module; they run Waypoints operations
        // and are not called during init.
        hud("waypoints", "Wegpunkte",
                "Taste N setzt einen Wegpunkt, Anzeige mit Richtung und Entfernung",
                false, 9999, 130)
                .section("Wegpunkte")
                .setting("Anzahl anzeigen", 1, "1", "3", "5", "Alle")
                .setting("Todespunkt setzen", 1, OFF_ON)
                .setting("Höhe anzeigen", 0, OFF_ON)
                .section("Verwalten")
                .action("Wegpunkt hier setzen", () -> Waypoints.addAuto(Minecraft.getInstance()))
                .action("Letzten Wegpunkt löschen", Waypoints::removeLast)
                .action("Alle Wegpunkte löschen", Waypoints::clear);

        hud("players", "Spieler in der Nähe", "Spieler um dich herum mit Entfernung und Leben",
                false, 220, 60)
                .section("Spieler")
                .setting("Anzahl", 1, "3", "5", "10")
                .setting("Leben anzeigen", 1, OFF_ON)
                .setting("Reichweite", 1, "16 Blöcke", "32 Blöcke", "64 Blöcke", "Alle");

        hud("packs", "Pack-Anzeige", "Zeigt deine aktiven Ressourcenpakete", false, 6, 342);

        hud("lookat", "Blickziel", "Zeigt Block oder Mob unter dem Fadenkreuz", false, 9999, 6)
                .section("Blickziel")
                .setting("Mob-Leben", 1, OFF_ON)
                .setting("Block-Koordinaten", 0, OFF_ON)
                .setting("Reichweite", 1, "5 Blöcke", "20 Blöcke", "64 Blöcke");

        hud("lightlevel", "Lichtlevel", "Helligkeit an deinen Füßen (bei 0 spawnen Monster)",
                false, 6, 230)
                .section("Lichtlevel")
                .setting("Warnfarbe bei 0", 1, OFF_ON)
                .setting("Himmelslicht zeigen", 0, OFF_ON);

        hud("chunk", "Chunk", "Chunk-Koordinaten und Position im Chunk", false, 6, 246)
                .section("Chunk")
                .setting("Position im Chunk", 1, OFF_ON);

        // Modules built with add directly get no shared appearance section and no scale listener,
        // and their position is 0, 0.
        add(new Module("freelook", "Freelook", "Linke Alt-Taste: frei um dich schauen",
                Module.Category.FUNKTION, false, 0, 0)
                .section("Freelook")
                .setting("Modus", 0, "Halten", "Umschalten")
                .setting("Kamera", 0, "Hinten (F5)", "Vorne (F5)", "Ego-Sicht")
                .setting("Invertieren", 0, OFF_ON));

        add(new Module("togglesneak", "Toggle Sneak", "Schleichen per Tastendruck an/aus",
                Module.Category.FUNKTION, false, 0, 0)
                .section("Anzeige")
                .setting("Status anzeigen", 1, OFF_ON)
                .setting("Position", 0, "Unten links", "Unten rechts", "Oben links", "Oben rechts")
                .setting("Farbe", 1, COLORS));

        add(new Module("nohurtcam", "Kein Hurt-Cam", "Bildschirm wackelt weniger oder gar nicht bei Treffern",
                Module.Category.FUNKTION, false, 0, 0)
                .section("Wackeln")
                .setting("Stärke", 0, "Aus", "25%", "50%", "75%"));

        add(new Module("clearweather", "Klares Wetter", "Regen, Schnee und Gewitter nur bei dir ausblenden",
                Module.Category.FUNKTION, false, 0, 0)
                .section("Wetter")
                .setting("Regen und Schnee ausblenden", 1, OFF_ON)
                .setting("Gewitter-Himmel ausblenden", 1, OFF_ON));

        add(new Module("lowfire", "Niedriges Feuer", "Feuer am Bildschirm tiefer oder aus",
                Module.Category.FUNKTION, false, 0, 0)
                .section("Feuer")
                .setting("Feuer", 1, "Etwas tiefer", "Tief", "Sehr tief", "Ausblenden"));

        // The colour default of 10 points to "Grau" in COLORS.
        add(new Module("chat", "Chat", "Zeitstempel und längerer Chatverlauf",
                Module.Category.FUNKTION, false, 0, 0)
                .section("Zeitstempel")
                .setting("Zeitstempel", 1, OFF_ON)
                .setting("Format", 0, "HH:mm", "HH:mm:ss")
                .setting("Farbe", 10, COLORS)
                .section("Verlauf")
                .setting("Gespeicherte Nachrichten", 0, "100 (Standard)", "250", "500", "1000"));

        add(new Module("ownnametag", "Eigener Name-Tag",
                "Zeigt deinen Namen über deinem Kopf (F5). Nur du siehst die Farbe.",
                Module.Category.FUNKTION, true, 0, 0)
                .section("Anzeige")
                .setting("In F5 von vorne zeigen", 1, OFF_ON)
                .setting("Beim Schleichen ausblenden", 0, OFF_ON)
                .section("Aussehen")
                .setting("Farbe", 0, COLORS)
                .setting("Fett", 0, OFF_ON)
                .setting("Symbol davor", 0, "Keins", "✦", "★", "❤", "⚡", "♫"));

        add(new Module("zoom", "Zoom", "Taste C zum Zoomen, Mausrad ändert die Stufe",
                Module.Category.FUNKTION, true, 0, 0)
                .section("Zoom")
                .setting("Zoomstufe", 2, "2x", "3x", "4x", "6x", "8x", "10x")
                .setting("Modus", 0, "Halten", "Umschalten")
                .setting("Weich", 1, OFF_ON)
                .setting("Mausrad-Zoom", 1, OFF_ON)
                .setting("Empfindlichkeit anpassen", 1, OFF_ON)
                .setting("Sanfte Kamera", 0, OFF_ON));

        add(new Module("crosshair", "Custom Crosshair",
                "Eigenes Fadenkreuz: Form, Länge, Dicke, Lücke, Farben, Umriss, dynamisch",
                Module.Category.FUNKTION, false, 0, 0)
                .section("Form")
                .setting("Form", 0,
                        "Plus", "Punkt", "Kreis", "Plus + Punkt", "X", "T",
                        "Quadrat", "Pfeil", "Plus + Kreis", "Klammern")
                .setting("Länge", 3, "1", "2", "3", "4", "5", "6", "7", "8", "10", "12")
                .setting("Dicke", 0, "1", "2", "3", "4")
                .setting("Lücke", 2, "0", "1", "2", "3", "4", "5", "6", "8")
                .setting("Drehung", 0, "0°", "15°", "30°", "45°")
                .setting("Mittelpunkt", 0, OFF_ON)
                .setting("Punkt-Größe", 0, "1", "2", "3")
                .section("Farbe")
                .setting("Farbe", 0, COLORS)
                .setting("Deckkraft", 3, OPACITY)
                .setting("Punkt-Farbe", 0, COLORS)
                .setting("Umriss", 1, OFF_ON)
                .setting("Umriss-Farbe", 0, "Schwarz", "Weiß", "Akzent", "Grau")
                .setting("Umriss-Dicke", 0, "1", "2")
                .section("Ziel")
                .setting("Farbe wenn Ziel in Reichweite", 0,
                        "Aus", "Rot", "Grün", "Gelb", "Cyan", "Pink", "Akzent")
                .setting("Gegner-Farbe (Rot auf Mob)", 1, OFF_ON)
                .setting("Spieler-Farbe", 0, "Aus", "Rot", "Gelb", "Cyan", "Grün")
                .section("Dynamisch")
                .setting("Beim Laufen spreizen", 0, OFF_ON)
                .setting("Beim Bogen spannen spreizen", 0, OFF_ON)
                .setting("Angriffs-Anzeige", 1, "Aus", "Balken unter dem Kreuz", "Wie Minecraft")
                .section("Anzeige")
                .setting("In F5 anzeigen", 0, OFF_ON)
                .setting("Im Zuschauermodus", 1, OFF_ON)
                .setting("Beim Zoomen ausblenden", 0, OFF_ON));

        add(new Module("fullbright", "Fullbright", "Alles hell, auch in Höhlen",
                Module.Category.FUNKTION, false, 0, 0)
                .section("Fullbright")
                .setting("In Trank-Anzeige ausblenden", 1, OFF_ON));

        add(new Module("sprint", "Toggle Sprint", "Automatisch sprinten",
                Module.Category.FUNKTION, false, 0, 0)
                .section("Sprint")
                .setting("Modus", 0, "Nur vorwärts", "Immer beim Laufen")
                .section("Anzeige")
                .setting("Status anzeigen", 0, OFF_ON)
                .setting("Position", 0, "Unten links", "Unten rechts", "Oben links", "Oben rechts")
                .setting("Farbe", 1, COLORS));

        // Registered in order among the FUNKTION modules, so it also gets the "Allgemein" actions
        // from the loop below.
        add(VanillaHud.module());

        add(new Module("fpsboost", "FPS-Boost",
                "Stellt Minecraft auf maximale FPS, aus = alte Werte zurück",
                Module.Category.PERFORMANCE, false, 0, 0)
                .section("Boost")
                .setting("Stufe", 1, "Leicht", "Mittel", "Stark", "Extrem")
                .section("Bildrate")
                .setting("VSync aus", 1, OFF_ON)
                .setting("FPS-Limit aufheben", 1, OFF_ON));

        add(new Module("dynfps", "Dynamische FPS",
                "Weniger FPS im Hintergrund: PC bleibt kühl und leise",
                Module.Category.PERFORMANCE, true, 0, 0)
                .section("Bildrate")
                .setting("Im Hintergrund", 1, "5 FPS", "10 FPS", "15 FPS", "30 FPS", "60 FPS")
                .setting("Minimiert", 0, "1 FPS", "5 FPS", "10 FPS")
                .setting("Im Pausenmenü", 0, "Unbegrenzt", "30 FPS", "60 FPS"));

        add(new Module("entityculling", "Entity Culling",
                "Mobs hinter Wänden werden nicht gezeichnet",
                Module.Category.PERFORMANCE, true, 0, 0)
                .section("Culling")
                .setting("Hinter Wänden ausblenden", 1, OFF_ON)
                .setting("Spieler nie ausblenden", 1, OFF_ON)
                .section("Distanz")
                .setting("Mob-Distanz", 0, "Unbegrenzt", "32 Blöcke", "48 Blöcke",
                        "64 Blöcke", "96 Blöcke")
                .setting("Item-Distanz", 0, "Unbegrenzt", "16 Blöcke", "24 Blöcke",
                        "32 Blöcke", "48 Blöcke"));

        add(new Module("particles", "Partikel-Limit", "Weniger Partikel bei Explosionen und Farmen",
                Module.Category.PERFORMANCE, true, 0, 0)
                .section("Partikel")
                .setting("Partikel-Menge", 0, "100%", "75%", "50%", "25%", "Keine")
                .setting("Max. pro Tick", 3, "Unbegrenzt", "50", "100", "200", "400"));

        add(new Module("blockentities", "Block-Entity-Distanz",
                "Truhen, Schilder, Banner nur in der Nähe zeichnen",
                Module.Category.PERFORMANCE, false, 0, 0)
                .section("Distanz")
                .setting("Distanz", 3, "16 Blöcke", "24 Blöcke", "32 Blöcke", "48 Blöcke", "64 Blöcke"));

        // Runs after every module is built, so "Allgemein" always comes after a module's other
        // sections.
        for (Module m : MODULES.values()) {
            if (m.category == Module.Category.SYSTEM) continue;
            m.section("Allgemein");
            // The position reset is attached only to HUD modules and restores the default x and y
            // given to hud. Each lambda captures the loop's own m, so it resets the right module.
            if (m.isHud()) m.action("Position zurücksetzen", () -> {
                m.x = m.defaultX;
                m.y = m.defaultY;
            });
            // Added to every non-system module, HUD or not.
            m.action("Auf Standard zurücksetzen", m::resetAll);
        }
    }

    /**
     * Builds a HUD-category module with the shared appearance settings, registers it, and returns
     * it so the caller can chain its own sections.
     */
    private static Module hud(String id, String name, String desc, boolean on, int x, int y) {
        Module m = new Module(id, name, desc, Module.Category.HUD, on, x, y)
                .section("Aussehen")
                .setting("Größe", 2, Module.SCALES)
                .setting("Hintergrund", 1, OFF_ON)
                .setting("Hintergrund-Deckkraft", 1, OPACITY)
                .setting("Textfarbe", 0, COLORS)
                .setting("Textschatten", 1, OFF_ON)
                .setting("Rahmen", 0, "Aus", "Akzent", "Weiß", "Schwarz")
                .setting("Klammern [ ]", 0, OFF_ON);
        // Keeps m.scale in step with "Größe" by removing "%" from the chosen option and dividing
        // by 100; an option "75%" would give 0.75f. An option with any other non-numeric text
        // would make parseInt throw.
        m.onChange("Größe", s -> m.scale = Integer.parseInt(s.current().replace("%", "")) / 100f);
        // Registers the module before returning, so the caller's later section and setting calls
        // change the stored object.
        add(m);
        return m;
    }

    /**
     * A second module with the same id silently replaces the first.
     */
    private static void add(Module m) {
        MODULES.put(m.id, m);
    }

    /**
     * Removes each named setting using Module.key of its label; a name with no matching setting is
     * passed over. Returns the same module so the call can be nested inside the builder chain.
     */
    private static Module strip(Module m, String... names) {
        for (String n : names) m.settings.remove(Module.key(n));
        return m;
    }

    /**
     * Returns null for an unknown id or before init; tick, zoomScroll and zoomFactor call methods
     * on the result without checking for null.
     */
    public static Module get(String id) {
        return MODULES.get(id);
    }

    /**
     * Returns the map's live values view, not a copy, so it reflects a later init and shows
     * modules in registration order.
     */
    public static Collection<Module> all() {
        return MODULES.values();
    }

    /**
     * Null until init has registered the "client" module.
     */
    public static Module client() {
        return MODULES.get("client");
    }

    /**
     * Calls on() on client() without a null check, so it needs init to have run.
     */
    public static boolean clientOn(String setting) {
        return client().on(setting);
    }

    /**
     * Safe to call before init or with an unknown id; both give false.
     */
    public static boolean on(String id) {
        var m = MODULES.get(id);
        return m != null && m.enabled;
    }

    /**
     * Needs init to have run and mc.player to be present, because the player and the sprint, zoom
     * and combo modules are used without null checks. The order matters: options are applied
     * first, then the other tickers, then zoom, speed and combo state.
     */
    public static void tick(Minecraft mc) {
        LocalPlayer p = mc.player;

        Module sprint = get("sprint");
        if (sprint.enabled) {
            var o = mc.options;
            // Holding forward always counts as moving; in "Immer beim Laufen" mode (index 1),
            // strafing or walking backward also counts.
            boolean moving = o.keyUp.isDown()
                    || (sprint.v("Modus") == 1
                    && (o.keyLeft.isDown() || o.keyRight.isDown() || o.keyDown.isDown()));
            // Only ever presses the sprint key; nothing here releases it.
            if (moving) o.keySprint.setDown(true);
        }

        if (on("fullbright")) {
            // Re-applied every tick with a 400-tick duration, so the effect never runs out while
            // the module is on; the three false flags make it non-ambient, with no particles and
            // no icon.
            p.addEffect(new MobEffectInstance(MobEffects.NIGHT_VISION, 400, 0, false, false, false));
            fullbrightWasOn = true;
        } else if (fullbrightWasOn) {
            p.removeEffect(MobEffects.NIGHT_VISION);
            fullbrightWasOn = false;
        }

        // only reset the vanilla option if this module turned it on
        boolean ts = on("togglesneak");
        // For example, with the module on and the option off, the option is set to true and
        // toggleSneakSet becomes true; with the module off, the option on and toggleSneakSet
        // false, the condition fails and the option is left alone.
        if (mc.options.toggleCrouch().get() != ts && (ts || toggleSneakSet)) {
            mc.options.toggleCrouch().set(ts);
            toggleSneakSet = ts;
        }

        // These run after sprint, fullbright and sneak have been applied in this tick.
        Freelook.tick(mc);
        Waypoints.tick(mc);
        Minimap.tick(mc);
        Performance.tick(mc);

        Module zoom = get("zoom");
        // Drains every queued press each tick. In hold mode the presses are discarded so they
        // don't pile up; in toggle mode two presses in one tick cancel out.
        while (BrivaLixClient.ZOOM_KEY.consumeClick()) {
            if (zoom.v("Modus") == 1) zoomToggled = !zoomToggled;
        }
        boolean zooming = isZooming();
        // Smooth camera is turned on only while zooming with "Sanfte Kamera" on, and smoothWasSet
        // makes sure it is switched back off only when this code had turned it on.
        if (zooming && zoom.on("Sanfte Kamera")) {
            mc.options.smoothCamera = true;
            smoothWasSet = true;
        } else if (smoothWasSet) {
            mc.options.smoothCamera = false;
            smoothWasSet = false;
        }

        // smoothed speed in blocks per second (20 ticks per second)
        Vec3 pos = p.position();
        if (lastPos != null) {
            double dx = pos.x - lastPos.x, dz = pos.z - lastPos.z, dy = pos.y - lastPos.y;
            // Per-tick distance times 20 ticks gives a blocks-per-second sample, mixed as 70% old
            // and 30% new. At 0.2 blocks per tick the sample is 4, so from 0 the value goes to 1.2
            // and then to 2.04.
            speed = speed * 0.7 + Math.sqrt(dx * dx + dz * dz) * 20 * 0.3;
            speed3d = speed3d * 0.7 + Math.sqrt(dx * dx + dz * dz + dy * dy) * 20 * 0.3;
        }
        lastPos = pos;
        // hurtTime jumping above the previous tick's value means the player was just hit, which
        // ends the combo.
        if (p.hurtTime > lastHurtTime) combo = 0;
        lastHurtTime = p.hurtTime;

        // Index 0 gives 2000 ms, index 2 gives 5000 ms, and index 1 ("3 s") falls to the default
        // of 3000 ms.
        long limit = switch (get("combo").v("Zeitlimit")) {
            case 0 -> 2000;
            case 2 -> 5000;
            default -> 3000;
        };
        // Also resets combo when no hit has been recorded yet, since lastComboHit then stays at
        // its default of 0.
        if (System.currentTimeMillis() - lastComboHit > limit) combo = 0;
    }

    /**
     * Safe before init or with the module off. Toggle mode (index 1) reads zoomToggled; hold mode
     * reads whether the zoom key is held right now.
     */
    public static boolean isZooming() {
        Module zoom = get("zoom");
        if (zoom == null || !zoom.enabled) return false;
        return zoom.v("Modus") == 1 ? zoomToggled : BrivaLixClient.ZOOM_KEY.isDown();
    }

    /**
     * zoomLevel 0 means no level has been set yet; zoomScroll and zoomTarget load the configured
     * factor into it when needed.
     */
    public static float zoomLevel = 0f;
    /**
     * Read by sensitivityZoom, which raises any value below 1 to 1.
     */
    public static float currentZoom = 1f;
    private static boolean wasZooming;

    /**
     * Notices the tick where zooming starts and loads the configured factor then, so a level
     * changed with the mouse wheel lasts only for the current zoom. Returns 1 when not zooming.
     * wasZooming changes only here, so the start is detected only if this method is called while
     * zoom is off.
     */
    public static float zoomTarget() {
        boolean z = isZooming();
        if (z && !wasZooming) zoomLevel = zoomFactor();
        wasZooming = z;
        return z ? zoomLevel : 1f;
    }

    /**
     * The range that mouse-wheel zoom is held within; the configured factors of 2 to 10 also fall
     * inside it.
     */
    public static final float ZOOM_MIN = 1.5f, ZOOM_MAX = 10f;

    /**
     * Returns true only when the scroll changed the zoom, so the caller can tell whether the wheel
     * input was used here.
     */
    public static boolean zoomScroll(double dy) {
        if (!isZooming() || dy == 0) return false;
        Module zoom = get("zoom");
        if (!zoom.on("Mausrad-Zoom")) return false;
        // Covers a scroll that arrives before zoomTarget has loaded a level.
        if (zoomLevel <= 0) zoomLevel = zoomFactor();
        dy = Math.max(-3, Math.min(3, dy));
        // Each step multiplies by 1.2, after dy is limited to plus or minus 3. From level 4, dy 1
        // gives 4.8 and dy -3 gives about 2.31; from 10, dy 1 would give 12 and is held at 10.
        zoomLevel = (float) Math.max(ZOOM_MIN, Math.min(ZOOM_MAX, zoomLevel * Math.pow(1.2, dy)));
        return true;
    }

    /**
     * Returns 1 when the module is missing, off, or not adjusting sensitivity; otherwise it
     * returns currentZoom, never less than 1.
     */
    public static float sensitivityZoom() {
        Module zoom = get("zoom");
        if (zoom == null || !zoom.enabled || !zoom.on("Empfindlichkeit anpassen")) return 1f;
        return Math.max(1f, currentZoom);
    }

    /**
     * Maps the "Zoomstufe" index to its multiplier; index 2 ("4x") falls to the default of 4.
     * Needs the zoom module to be registered.
     */
    public static float zoomFactor() {
        return switch (get("zoom").v("Zoomstufe")) {
            case 0 -> 2;
            case 1 -> 3;
            case 3 -> 6;
            case 4 -> 8;
            case 5 -> 10;
            default -> 4;
        };
    }

    /**
     * Measures from the player's eye to the nearest point of the target's bounding box, so the
     * reading is the gap to the hitbox rather than to the entity's centre. The same timestamp is
     * used for both the reach display and the combo timer.
     */
    public static void onAttack(Minecraft mc, Entity target) {
        if (mc.player == null || target == null) return;
        lastReach = Math.sqrt(target.getBoundingBox().distanceToSqr(mc.player.getEyePosition()));
        lastReachTime = System.currentTimeMillis();
        combo++;
        lastComboHit = lastReachTime;
    }

    /**
     * Maps the "Akzentfarbe" index to an opaque ARGB colour; index 0 ("Pink") and a missing client
     * module both use the default case.
     */
    public static int accent() {
        Module c = client();
        return switch (c == null ? 0 : c.v("Akzentfarbe")) {
            case 1 -> 0xFF9A5CFF;
            case 2 -> 0xFF4C82F5;
            case 3 -> 0xFF30D8F0;
            case 4 -> 0xFF3ED67A;
            case 5 -> 0xFFFF9A2E;
            case 6 -> 0xFFF04A4A;
            case 7 -> 0xFFF2C230;
            default -> 0xFFFF3DBE;
        };
    }

    /**
     * Takes an index into COLORS. Index 11 turns the time within a 4000 ms cycle into a hue at
     * fixed saturation and brightness; for example, 1000 ms into the cycle gives hue 0.25. Indices
     * outside 1 to 11 fall to the default.
     */
    public static int colorOf(int v) {
        return switch (v) {
            case 1 -> accent();
            case 2 -> 0xFFFF55DD;
            case 3 -> 0xFFB070FF;
            case 4 -> 0xFF55FFFF;
            case 5 -> 0xFF5590FF;
            case 6 -> 0xFFFFE055;
            case 7 -> 0xFFFFA040;
            case 8 -> 0xFF66FF77;
            case 9 -> 0xFFFF5555;
            case 10 -> 0xFFAAAAAA;
            case 11 -> 0xFF000000 | Color.HSBtoRGB((System.currentTimeMillis() % 4000) / 4000f, 0.7f, 1f);
            default -> 0xFFFFFFFF;
        };
    }

    /**
     * Reads the module's "Textfarbe" index, one of the shared appearance settings that hud adds.
     */
    public static int color(Module m) {
        return colorOf(m.v("Textfarbe"));
    }
}
