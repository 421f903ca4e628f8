package de.brivalix.gclient.cosmetic;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;

/**
 * Färbt eine Cosmetic zur Laufzeit nach der gewählten Farbe: die Basistextur bleibt das Formteil,
 * ihre Helligkeit wird mit der Farbe multipliziert — so behält jedes Modell seine Struktur.
 */
public final class Colorizer {
    private Colorizer() {}

    /** Vorgegebene Farben (RGB) für die Farbwahl. */
    public static final int[] PALETTE = {
        0xE53935, 0xFF7043, 0xFFB300, 0xFDD835,
        0x7CB342, 0x2E7D32, 0x26C6DA, 0x1E88E5,
        0x3949AB, 0x8E24AA, 0xD81B60, 0xFF80AB,
        0xFFFFFF, 0x9E9E9E, 0x424242, 0x111111
    };

    private static final Map<String, Identifier> CACHE = new HashMap<>();
    private static final Identifier FAILED = Identifier.fromNamespaceAndPath("brivalix", "failed");

    /**
     * Liefert (und cached) eine eingefärbte Textur.
     * whole: Farbe monochrom über die ganze Textur; false: helligkeitsskaliert, bei Texturen
     * ab 64 px Höhe nur in den oberen 16 Zeilen.
     * Schlägt das Einfärben fehl, kommt unverändert die Basistextur zurück.
     */
    public static Identifier tinted(String cosmeticId, Identifier base, int rgb, boolean whole) {
        // Key is the base path plus the colour in hex without alpha and without padding: path
        // "a.png" with 0xFF1E88E5 gives "a.png#1e88e5", and 0x0000FF gives "a.png#ff".
        String key = base.getPath() + "#" + Integer.toHexString(rgb & 0xFFFFFF);
        Identifier have = CACHE.get(key);
        // FAILED marks a colour that could not be made, so it is not retried every frame and the
        // caller gets the untinted base.
        if (have != null) return have == FAILED ? base : have;
        // Past 400 entries the whole cache is dropped and its textures released, so that many
        // colours cannot pile up.
        if (CACHE.size() > 400) releaseAll(); // alte Farben säubern, damit nichts anwächst
        Identifier made = make(cosmeticId, base, rgb & 0xFFFFFF, whole);
        CACHE.put(key, made == null ? FAILED : made);
        return made == null ? base : made;
    }

    /**
     * Entfernt alle eingefärbten Dynamic-Texturen: das tatsächliche Freigeben
     * (release) passiert auf dem Client-Thread über mc.schedule, ausgenommen die bis dahin
     * neu eingefärbten (gleiche Id).
     */
    public static void releaseAll() {
        Minecraft mc = Minecraft.getInstance();
        // Copy the ids before clearing, because the release runs later on the client thread.
        List<Identifier> old = new ArrayList<>(CACHE.values());
        CACHE.clear();
        mc.schedule(() -> {
            for (Identifier id : old) {
                // make builds the same id for the same cosmetic, colour and base path, so an id
                // that is back in the cache by now is live again and must not be released.
                if (id == FAILED || CACHE.containsValue(id)) continue; // inzwischen neu eingefärbt
                try { mc.getTextureManager().release(id); } catch (Throwable ignored) {}
            }
        });
    }

    private static Identifier make(String cosmeticId, Identifier base, int rgb, boolean whole) {
        Minecraft mc = Minecraft.getInstance();
        try (InputStream in = mc.getResourceManager().open(base)) {
            NativeImage img = NativeImage.read(in);
            int w = img.getWidth(), h = img.getHeight();
            int rows = (!whole && h >= 64) ? 16 : h; // bei hohen Texturen nur die oberen 16 Zeilen
            int tr = (rgb >> 16) & 0xFF, tg = (rgb >> 8) & 0xFF, tb = rgb & 0xFF;

            if (whole) {
                // Monochrom einfärben: der hellste Kanal jedes Pixels skaliert die Zielfarbe.
                int tmax = Math.max(1, Math.max(tr, Math.max(tg, tb)));
                for (int y = 0; y < rows; y++) {
                    for (int x = 0; x < w; x++) {
                        int p = img.getPixel(x, y);
                        int alpha = (p >>> 24);
                        int l = Math.max((p >> 16) & 0xFF, Math.max((p >> 8) & 0xFF, p & 0xFF));
                        float f = (float) l / tmax;
                        img.setPixel(x, y, (alpha << 24)
                            | (clamp(tr * f) << 16) | (clamp(tg * f) << 8) | clamp(tb * f));
                    }
                }
            } else {
                // Helligkeitsskaliert: ein Pixel mit Durchschnittshelligkeit bekommt genau die Farbe,
                // hellere und dunklere Pixel entsprechend mehr oder weniger.
                double sum = 0; int n = 0;
                for (int y = 0; y < rows; y++) {
                    for (int x = 0; x < w; x++) {
                        int p = img.getPixel(x, y);
                        // Pixels below alpha 16 count as empty: they stay out of the average and
                        // are left unchanged below.
                        if ((p >>> 24) < 16) continue;
                        sum += lum(p); n++;
                    }
                }
                // With no visible pixels the fallback is 128 and the second loop changes nothing;
                // the floor of 8 keeps near-black textures from giving huge factors.
                double avg = n == 0 ? 128 : Math.max(8, sum / n);

                for (int y = 0; y < rows; y++) {
                    for (int x = 0; x < w; x++) {
                        int p = img.getPixel(x, y);
                        int alpha = (p >>> 24);
                        if (alpha < 16) continue;
                        // Example: avg 100 and luminance 150 give f 1.5, so a channel of 200
                        // becomes 300 and is clamped to 255.
                        double f = lum(p) / avg;
                        img.setPixel(x, y, (alpha << 24)
                            | (clamp(tr * f) << 16) | (clamp(tg * f) << 8) | clamp(tb * f));
                    }
                }
            }

            // Same cosmetic, colour and base path always give the same path, which releaseAll
            // depends on.
            String path = "dyn/" + cosmeticId + "_" + String.format(Locale.ROOT, "%06x", rgb)
                + "_" + Math.abs(base.getPath().hashCode());
            Identifier id = Identifier.fromNamespaceAndPath("brivalix", path);
            mc.getTextureManager().register(id, new DynamicTexture(() -> path, img));
            return id;
        } catch (Throwable t) {
            System.err.println("[BrivaLix] Farbe für " + cosmeticId + " nicht möglich: " + t);
            return null;
        }
    }

    /**
     * Luma weights summing to 1, so the result stays in 0..255.
     */
    private static double lum(int p) {
        return 0.299 * ((p >> 16) & 0xFF) + 0.587 * ((p >> 8) & 0xFF) + 0.114 * (p & 0xFF);
    }

    private static int clamp(double v) { return (int) Math.max(0, Math.min(255, Math.round(v))); }

    public static String hex(int rgb) {
        // Always six lower-case digits with alpha dropped, e.g. 0x0000FF gives "0000ff".
        return String.format(Locale.ROOT, "%06x", rgb & 0xFFFFFF);
    }

    public static int parse(String s) {
        // Only exactly six hex digits pass; everything else gives -1, which submit treats as no
        // colour. A valid result is never negative.
        if (s == null || !s.matches("[0-9a-fA-F]{6}")) return -1;
        return Integer.parseInt(s, 16);
    }
}
