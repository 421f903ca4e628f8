package de.brivalix.gclient.module;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

/** Ein Modul des Clients mit Einstellungen, Position und Skalierung. */
public class Module {

    public enum Category { HUD, FUNKTION, PERFORMANCE, SYSTEM }

    /** Einstellmöglichkeit: value zählt durch die Optionen. */
    public static class Setting {
        public final String name;
        public final String[] options;
        public final int def;    // Ausgangs-/Reset-Wert
        public int value;
        public java.util.function.Consumer<Setting> onChange;  // feuert bei Wertänderung
        public Runnable action;  // Button-Einstellung: in der GUI klick-triggerbar
        public String section;   // Rubrik im Tab (wird vom Builder gesetzt)
        public Setting(String name, int def, String... options) { this.name = name; this.def = def; this.value = def; this.options = options; }
        /**
         * Wraps around, so the last option is followed by the first.
         */
        public void next() { value = (value + 1) % options.length; changed(); }
        /**
         * Adding options.length keeps the value non-negative before %, since Java's % can return a
         * negative result.
         */
        public void prev() { value = (value - 1 + options.length) % options.length; changed(); }
        public void reset() { value = def; changed(); }
        private void changed() { if (onChange != null) onChange.accept(this); }
        public String current() { return action != null ? name : options[value]; }
        /**
         * For a toggle, index 1 counts as on. Settings with more options also read as on only at
         * index 1.
         */
        public boolean on() { return value == 1; } // Toggle-Konvention: index 1 == AN
        /**
         * Only a two-option setting whose first option is "AUS" counts as a toggle. Buttons never
         * do.
         */
        public boolean isToggle() { return action == null && options.length == 2 && options[0].equals("AUS"); }
    }

    public final String name;
    public final String id;
    public final String description;
    public final Category category;
    public final boolean defaultEnabled;
    public final int defaultX, defaultY;
    public boolean enabled;
    public int x, y, w, h;          // w/h aus letztem Render
    public static final float MIN_SCALE = 0.5f, MAX_SCALE = 3.0f;
    /** Größe 50%…300% (= Settings-Auswahl). */
    public static final String[] SCALES = {"50%", "75%", "100%", "125%", "150%", "175%", "200%", "250%", "300%"};
    public float scale = 1f;

    public final Map<String, Setting> settings = new LinkedHashMap<>();
    private String section;   // aktuelle Rubrik beim Anlegen von Einstellungen

    public Module(String id, String name, String description, Category category, boolean enabled, int x, int y) {
        this.id = id; this.name = name; this.description = description; this.category = category;
        this.enabled = enabled; this.x = x; this.y = y;
        this.defaultEnabled = enabled; this.defaultX = x; this.defaultY = y;
    }

    /** Rubrik für die folgenden Einstellungen. */
    public Module section(String title) { this.section = title; return this; }

    public Module setting(String name, int def, String... options) {
        Setting s = new Setting(name, def, options);
        // The key is the folded name, so a second setting with the same folded name replaces the
        // first one.
        s.section = this.section; settings.put(key(name), s); return this;
    }
    /** Settings sind per Name indexiert; Umlaute werden gefaltet (ä→ae), damit im
     *  Code mit dem „schönen" Namen gearbeitet werden kann. */
    public static String key(String name) {
        // Example: "Kartengröße" becomes "Kartengroesse", so lookups by either spelling hit the
        // same setting.
        return name.replace("ä","ae").replace("ö","oe").replace("ü","ue")
                   .replace("Ä","Ae").replace("Ö","Oe").replace("Ü","Ue").replace("ß","ss");
    }
    /** Button-Einstellung (nur im Tab, klick-triggerbar). */
    public Module action(String name, Runnable r) {
        // The single empty option keeps next() and prev() from dividing by zero.
        Setting s = new Setting(name, 0, "");
        s.action = r; s.section = this.section; settings.put(key(name), s); return this;
    }
    /** Verhalten beim Einstellungswechsel. */
    public Module onChange(String setting, java.util.function.Consumer<Setting> c) {
        // The setting must already be registered. An unknown name yields null, and the assignment
        // throws.
        settings.get(key(setting)).onChange = c; return this;
    }

    public Setting s(String name) { return settings.get(key(name)); }
    public boolean on(String setting) { Setting s = settings.get(key(setting)); return s != null && s.on(); }
    /**
     * An unknown setting reads as 0, and on() reads it as off.
     */
    public int v(String setting) { Setting s = settings.get(key(setting)); return s == null ? 0 : s.value; }

    public boolean isHud() { return category == Category.HUD; }
    public int sw() { return Math.round(w * scale); }
    public int sh() { return Math.round(h * scale); }
    public void setScale(float s) {
        // Clamped to 0.5–3.0, then rounded to steps of 0.05. For example, 1.23 becomes 1.25.
        this.scale = Math.round(Math.max(MIN_SCALE, Math.min(MAX_SCALE, s)) * 20f) / 20f;
        // Größen-Einstellung mit der Skalierung synchron halten
        Setting g = s("Größe");
        // Assigns the value directly, so that setting's onChange does not fire.
        if (g != null) g.value = nearestScaleIndex(this.scale);
    }
    /** Index in SCALES, dessen Prozentwert am nächsten bei `scale` liegt. */
    static int nearestScaleIndex(float scale) {
        // Starts at index 2 (100%). Because of the strict comparison, a tie keeps the lower entry,
        // so 2.25 maps to 200%.
        int best = 2; float bestDist = 99f;
        for (int i = 0; i < SCALES.length; ++i) {
            float v = Integer.parseInt(SCALES[i].replace("%", "")) / 100f;
            if (Math.abs(v - scale) < bestDist) { bestDist = Math.abs(v - scale); best = i; }
        }
        return best;
    }

    /** Setzt alle Settings (außer Buttons), Skalierung und Position zurück. */
    public void resetAll() {
        for (Setting s : settings.values()) {
            // Buttons are skipped so that resetting them does not fire their onChange.
            if (s.action == null) s.reset();
        }
        this.x = defaultX; this.y = defaultY;
        // Runs after the settings reset, so "Größe" ends at the 100% index whatever its own
        // default is.
        setScale(1f);
    }
}
