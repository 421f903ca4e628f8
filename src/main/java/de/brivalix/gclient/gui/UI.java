package de.brivalix.gclient.gui;

import de.brivalix.gclient.module.ModuleManager;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvents;

/**
 * Zeichenhelfer der Menüs: Farben, abgerundete Flächen, Text, Schalter, Knöpfe
 * und die Klickflächen eines Bildes.
 */
public final class UI {
    /** Akzentfarbe (ARGB); applyAccent() setzt sie aus der Einstellung „Akzentfarbe“. */
    public static int ACCENT = 0xFFFF3DBE;
    /** Zweiter Akzent (Lila), z. B. für den Verlauf der Kopfleiste. */
    public static final int PURPLE = 0xFF9A5CFF;

    private UI() {}

    private static Font font() {
        return Minecraft.getInstance().font;
    }

    /** Übernimmt die gewählte Akzentfarbe des Clients. */
    public static void applyAccent() {
        ACCENT = ModuleManager.accent();
    }

    /** Klick-Geräusch, nur wenn „Klick-Sounds“ an ist. */
    public static void click() {
        if (!ModuleManager.clientOn("Klick-Sounds")) return;
        Minecraft.getInstance().getSoundManager()
                .play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0f));
    }

    /** Liegt der Punkt (mx, my) im Rechteck? */
    public static boolean over(int mx, int my, int x, int y, int w, int h) {
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    /** Mischt zwei ARGB-Farben je Kanal (auch Alpha); t = 0 → a, t = 1 → b. */
    public static int lerp(int a, int b, float t) {
        // Clamping keeps every channel within 0..255, so a shifted result cannot spill into the
        // next byte.
        t = Math.max(0f, Math.min(1f, t));
        int out = 0;
        // There are four passes at bit 0, 8, 16 and 24, so alpha is mixed like the colour
        // channels.
        for (int s = 0; s < 32; s += 8) {
            int ca = (a >>> s) & 0xFF, cb = (b >>> s) & 0xFF;
            // Example: a channel blended from 0x00 to 0xFF at t = 0.5 gives round(127.5) = 128.
            out |= Math.round(ca + (cb - ca) * t) << s;
        }
        return out;
    }

    // --- Text ---------------------------------------------------------------

    /** Text linksbündig, (x, y) = oben links. */
    public static void text(GuiGraphicsExtractor g, String s, int x, int y, int argb) {
        g.text(font(), s, x, y, argb, false);
    }

    /** Text waagerecht um cx zentriert. */
    public static void centered(GuiGraphicsExtractor g, String s, int cx, int y, int argb) {
        // Integer division means an odd text width starts half a pixel further left.
        g.text(font(), s, cx - font().width(s) / 2, y, argb, false);
    }

    /** Gesperrter Text (1 px Luft zwischen den Zeichen), um cx zentriert. */
    public static void spaced(GuiGraphicsExtractor g, String s, int cx, int y, int argb) {
        Font f = font();
        // Centring uses spacedWidth, so the gaps count toward the width that is centred on cx.
        int x = cx - spacedWidth(s) / 2;
        for (int i = 0; i < s.length(); i++) {
            String ch = String.valueOf(s.charAt(i));
            g.text(f, ch, x, y, argb, false);
            x += f.width(ch) + 1;
        }
    }

    /** Breite von spaced(s) in Pixeln. */
    public static int spacedWidth(String s) {
        // n characters have n - 1 gaps. max keeps an empty string at width 0 instead of -1.
        return font().width(s) + Math.max(0, s.length() - 1);
    }

    // --- Flächen ------------------------------------------------------------

    /** Weicher Schatten unter einem Rechteck, leicht nach unten versetzt. */
    public static void shadow(GuiGraphicsExtractor g, int x, int y, int w, int h) {
        // Four layers, widest first, each shifted down 2 px. The 0x18 alpha piles up, so the
        // shadow is darkest toward the middle.
        for (int i = 4; i >= 1; i--)
            g.fill(x - i, y - i + 2, x + w + i, y + h + i + 2, 0x18000000);
    }

    /** Gefülltes Rechteck mit abgerundeten Ecken (Eckpixel bleiben frei). */
    public static void round(GuiGraphicsExtractor g, int x, int y, int w, int h, int argb) {
        // The three fills never overlap, so a translucent colour is blended only once. Only the
        // four corner pixels stay untouched.
        g.fill(x + 1, y, x + w - 1, y + h, argb);
        g.fill(x, y + 1, x + 1, y + h - 1, argb);
        g.fill(x + w - 1, y + 1, x + w, y + h - 1, argb);
    }

    /** 1-px-Rand mit derselben Rundung wie round. */
    public static void border(GuiGraphicsExtractor g, int x, int y, int w, int h, int argb) {
        // Edges and sides leave out the corners, matching round.
        g.fill(x + 1, y, x + w - 1, y + 1, argb);
        g.fill(x + 1, y + h - 1, x + w - 1, y + h, argb);
        g.fill(x, y + 1, x + 1, y + h - 1, argb);
        g.fill(x + w - 1, y + 1, x + w, y + h - 1, argb);
    }

    /** Waagerechter Verlauf von links nach rechts, spaltenweise. */
    public static void hGradient(GuiGraphicsExtractor g, int x, int y, int w, int h, int left, int right) {
        // Dividing by w - 1 gives the last column exactly right. A width of 1 would divide by
        // zero, so it gets left instead.
        for (int i = 0; i < w; i++)
            g.fill(x + i, y, x + i + 1, y + h, lerp(left, right, w <= 1 ? 0f : (float) i / (w - 1)));
    }

    /** Ganze quadratische Textur (texSize px) auf size × size Pixel. */
    public static void icon(GuiGraphicsExtractor g, Identifier tex, int x, int y, int size, int texSize) {
        // Region size and texture size are both texSize, so the whole texture is scaled onto size
        // × size.
        g.blit(RenderPipelines.GUI_TEXTURED, tex, x, y, 0, 0, size, size,
                texSize, texSize, texSize, texSize);
    }

    // --- Bedienelemente -----------------------------------------------------

    /** An/Aus-Schalter, 22 × 12 px; zeichnet nur, die Klickfläche setzt der Aufrufer. */
    public static void toggle(GuiGraphicsExtractor g, int x, int y, boolean on, boolean hover) {
        int track = on ? ACCENT : 0xFF3A3A55;
        if (hover) track = lerp(track, 0xFFFFFFFF, 0.15f);
        round(g, x, y, 22, 12, track);
        // The knob is 8 px. When on it starts at x + 12 and ends 2 px before the right edge (12 +
        // 8 = 20 of 22). When off it starts at x + 2.
        round(g, on ? x + 12 : x + 2, y + 2, 8, 8, 0xFFF2F1F8);
    }

    /** Reiter bzw. Filter: gewählt im Akzent, sonst dunkel; Klick führt onClick aus. */
    public static void pill(GuiGraphicsExtractor g, Hits hits, String label, int x, int y, int w, int h,
                            boolean selected, int mx, int my, Runnable onClick) {
        boolean hov = over(mx, my, x, y, w, h);
        round(g, x, y, w, h, selected ? ACCENT : (hov ? 0xFF292838 : 0xFF1D1C29));
        // (h - 8) / 2 treats the text as 8 px high; for h = 14 the text starts 3 px down.
        spaced(g, label, x + w / 2, y + (h - 8) / 2,
                selected ? 0xFF14070F : (hov ? 0xFFF2F1F8 : 0xFFB4B3C6));
        // The area is also added when the pill is selected, so clicking it runs onClick again.
        hits.add(x, y, w, h, onClick);
    }

    /** Knopf mit eigener Farbe und Hover-Farbe; Klick führt onClick aus. */
    public static void button(GuiGraphicsExtractor g, Hits hits, String label, int x, int y, int w, int h,
                              int bg, int bgHover, int mx, int my, Runnable onClick) {
        round(g, x, y, w, h, over(mx, my, x, y, w, h) ? bgHover : bg);
        spaced(g, label, x + w / 2, y + (h - 8) / 2, 0xFFF2F1F8);
        hits.add(x, y, w, h, onClick);
    }

    /**
     * Klickflächen eines Bildes, jedes Bild neu aufgebaut. Überlappen sich Flächen,
     * gewinnt die zuletzt hinzugefügte, und nur ihre Aktion läuft.
     */
    public static final class Hits {
        /**
         * secondary is null for areas added without one.
         */
        private record Area(int x, int y, int w, int h, Runnable primary, Runnable secondary) {}

        private final List<Area> areas = new ArrayList<>();

        public void clear() {
            areas.clear();
        }

        public void add(int x, int y, int w, int h, Runnable action) {
            add(x, y, w, h, action, null);
        }

        /** Fläche mit Haupt- und Zweitaktion (andere Maustaste). */
        public void add(int x, int y, int w, int h, Runnable primary, Runnable secondary) {
            areas.add(new Area(x, y, w, h, primary, secondary));
        }

        public boolean click(double x, double y) {
            return click(x, y, false);
        }

        /** Führt die Aktion der obersten Fläche unter (x, y) aus; true, wenn eine lief. */
        public boolean click(double x, double y, boolean secondary) {
            Runnable action = null;
            // The search runs from the end so the last-added area, drawn on top, wins.
            for (int i = areas.size() - 1; i >= 0; i--) {
                Area a = areas.get(i);
                if (x >= a.x && x < a.x + a.w && y >= a.y && y < a.y + a.h) {
                    action = secondary ? a.secondary : a.primary;
                    // The search stops at the first hit even if that area has no action for this
                    // button. Areas underneath are not tried, and false is returned.
                    break;
                }
            }
            if (action == null) return false;
            action.run();
            return true;
        }
    }
}
