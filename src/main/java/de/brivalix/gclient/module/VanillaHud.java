/*
 * Replaces each listed vanilla HUD element with a wrapper that, while the hudtweaks module is
 * enabled, hides the element, draws it scaled around an anchor and shifted, or draws it unchanged.
 * module() creates four settings per element (show, size, right offset, down offset), each named
 * after the element's display name. The wrapper reads them back by the same names, so renaming an
 * El changes its setting keys. register has to run for the replacements to take effect.
 */
package de.brivalix.gclient.module;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.minecraft.resources.Identifier;

/**
 * Minecraft-HUD vollständig kontrollierbar: JEDES Element (Hotbar, Herzen, Hunger, XP,
 * Bossbar, Scoreboard, …) einzeln ein-/ausblenden, verschieben und skalieren.
 *
 * <p>Technik: jedes Vanilla-Hud-Element wird über die {@code HudElementRegistry}
 * durch einen Renderer ersetzt, der das Original je nach Einstellung
 * weglässt, verschoben/skaliert oder normal aufruft.</p>
 */
public final class VanillaHud {

    private VanillaHud() {
    }

    /**
     * ax and ay are fractions of the GUI width and height that locate the scale anchor.
     */
    public record El(Identifier id, String name, float ax, float ay) {
    }

    // ax/ay = Ankerpunkt relativ zur GUI-Größe (0 = links/oben, 1 = rechts/unten), um den skaliert wird.
    public static final El[] ELEMENTS = {
            new El(VanillaHudElements.HOTBAR, "Hotbar", 0.5f, 1f),
            new El(VanillaHudElements.HEALTH_BAR, "Herzen", 0.5f, 1f),
            new El(VanillaHudElements.ARMOR_BAR, "Rüstungsleiste", 0.5f, 1f),
            new El(VanillaHudElements.FOOD_BAR, "Hunger", 0.5f, 1f),
            new El(VanillaHudElements.AIR_BAR, "Luftblasen", 0.5f, 1f),
            new El(VanillaHudElements.MOUNT_HEALTH, "Reittier-Leben", 0.5f, 1f),
            new El(VanillaHudElements.INFO_BAR, "XP-Leiste", 0.5f, 1f),
            new El(VanillaHudElements.EXPERIENCE_LEVEL, "XP-Level", 0.5f, 1f),
            new El(VanillaHudElements.HELD_ITEM_TOOLTIP, "Item-Name über der Hotbar", 0.5f, 1f),
            new El(VanillaHudElements.OVERLAY_MESSAGE, "Actionbar-Text", 0.5f, 1f),
            new El(VanillaHudElements.MOB_EFFECTS, "Effekt-Symbole", 1f, 0f),
            new El(VanillaHudElements.BOSS_BAR, "Bossbar", 0.5f, 0f),
            new El(VanillaHudElements.SCOREBOARD, "Scoreboard", 1f, 0.5f),
            new El(VanillaHudElements.TITLE_AND_SUBTITLE, "Titel und Untertitel", 0.5f, 0.5f),
            new El(VanillaHudElements.PLAYER_LIST, "Spielerliste (Tab)", 0.5f, 0f),
            new El(VanillaHudElements.SUBTITLES, "Untertitel (Geräusche)", 1f, 1f)
    };

    /**
     * Labels are parsed back to numbers when rendering by stripping the % sign. SIZE_DEF 5 points
     * to "100%".
     */
    static final String[] SIZES = {"50%", "60%", "70%", "80%", "90%", "100%", "110%", "125%", "150%", "175%", "200%"};
    static final int SIZE_DEF = 5;
    static final String[] OFFSETS = new String[41];
    static final int OFF_DEF = 20; // 0 = ganz links/oben … 40 = ganz rechts/unten

    static {
        // Index i stands for (i − 20) × 5 pixels, so the labels run from -100 to +100; for
        // example, index 24 is "+20".
        for (int i = 0; i < OFFSETS.length; i++) {
            int v = (i - OFF_DEF) * 5;
            OFFSETS[i] = v > 0 ? "+" + v : String.valueOf(v);
        }
    }

    static Module module() {
        Module m = new Module("hudtweaks", "Minecraft-HUD",
                "Hotbar, Herzen, Hunger, XP, Bossbar, Scoreboard und mehr einzeln ausblenden, verschieben und skalieren",
                Module.Category.FUNKTION, true, 0, 0);
        for (El e : ELEMENTS) {
            m.section(e.name())
                    .setting(e.name() + ": anzeigen", 1, "AUS", "AN")
                    .setting(e.name() + ": Größe", SIZE_DEF, SIZES)
                    .setting(e.name() + ": nach rechts", OFF_DEF, OFFSETS)
                    .setting(e.name() + ": nach unten", OFF_DEF, OFFSETS);
        }
        // Sets every non-action setting of this module back to its default, including the show
        // switches.
        m.section("Zurücksetzen").action("Alle Minecraft-Anzeigen zurücksetzen", () -> {
            for (Module.Setting s : m.settings.values()) {
                if (s.action == null) {
                    s.value = s.def;
                }
            }
        });
        return m;
    }

    public static void register() {
        for (El e : ELEMENTS) {
            // The wrapper receives the original element and decides on each frame whether and how
            // to call it.
            HudElementRegistry.replaceElement(e.id(), original -> (g, tick) -> {
                Module m = ModuleManager.get("hudtweaks");
                // Without an enabled module the original is drawn untouched.
                if (m == null || !m.enabled) {
                    original.extractRenderState(g, tick);
                    return;
                }
                if (!m.on(e.name() + ": anzeigen")) {
                    return;
                }
                // For example, size index 7 is "125%", which gives a scale of 1.25.
                float sc = Integer.parseInt(SIZES[m.v(e.name() + ": Größe")].replace("%", "")) / 100f;
                int dx = (m.v(e.name() + ": nach rechts") - OFF_DEF) * 5;
                int dy = (m.v(e.name() + ": nach unten") - OFF_DEF) * 5;
                // At 100% with no offset the matrix work is skipped.
                if (sc == 1f && dx == 0 && dy == 0) {
                    original.extractRenderState(g, tick);
                    return;
                }
                // Um den Ankerpunkt skalieren, dann verschieben
                float px = g.guiWidth() * e.ax();
                float py = g.guiHeight() * e.ay();
                // Push and pop keep the transform local to this element.
                g.pose().pushMatrix();
                // Together the three steps map the anchor point to anchor + offset and scale
                // everything else around it. For example, with px 100 and scale 2, x 110 ends at
                // 120 + dx.
                g.pose().translate(px + dx, py + dy);
                g.pose().scale(sc, sc);
                g.pose().translate(-px, -py);
                original.extractRenderState(g, tick);
                g.pose().popMatrix();
            });
        }
    }
}
