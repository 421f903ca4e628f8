/*
 * Draws a live terrain minimap around the player with markers on top. tick throttles scan, which
 * samples the surface block colour of every column in a square around the player into the shared
 * grid. draw turns the grid into texture pixels, but only when a key built from position, view,
 * grid and style has changed. It then blits the texture and draws the overlay every frame: border,
 * entities, waypoints, player heading and compass letters. Until the first scan the grid is empty
 * and the map shows only EMPTY.
 */
package de.brivalix.gclient.module;

import com.mojang.blaze3d.platform.NativeImage;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.MapColor;

/**
 * Kartenbild für die Minimap. Die Map wird in ein DynamicTexture
 * gemalt und als blit-Quadrat gezeichnet.
 *
 * Optional rotiert die Map mit der Spielersicht, die Himmelsrichtungen
 * wandern mit. Terrain kommt live aus dem Client-Level (Heightmap + Map-Farben).
 */
public final class Minimap {
    private Minimap() {
    }

    private static final Identifier TEX_ID = Identifier.fromNamespaceAndPath("brivalix", "minimap");
    /**
     * Opaque dark fill for columns with no coloured block and for map pixels outside the scanned
     * grid.
     */
    private static final int EMPTY = 0xFF101018;

    /**
     * Recreated only when the map size changes; tex and texSize are managed together by
     * ensureTexture.
     */
    private static DynamicTexture tex;
    private static int texSize;
    /**
     * Row-major by z then x, with side 2*gridR+1, centred on the block (gridCx, gridCz) where the
     * last scan ran. It is replaced as a whole, never edited in place.
     */
    private static int[] grid = new int[0];
    private static int gridR, gridCx, gridCz;
    private static int ticks;

    public static void tick(Minecraft mc) {
        Module m = ModuleManager.get("minimap");
        if (m != null && m.enabled && mc.level != null && mc.player != null) {
            // The option index sets the scan interval in ticks; index 1 or any unknown value gives
            // every 10th tick.
            int every = switch (m.v("Aktualisierung")) {
                case 0 -> 5;
                case 2 -> 20;
                default -> 10;
            };
            // Post-increment makes the very first call (ticks 0) scan at once.
            if (ticks++ % every != 0) return;
            scan(mc, radius(m), m.on("Höhen-Schatten"));
        }
    }

    /** Kartenhalbmesser in Blöcken (Einstellung zoomt das Terrain, nicht die Box). */
    static int radius(Module m) {
        // The option index sets the half-width in blocks; for example 48 gives n = 97 and 9409
        // sampled columns per scan.
        return switch (m.v("Reichweite")) {
            case 0 -> 32;
            case 2 -> 64;
            case 3 -> 96;
            default -> 48;
        };
    }

    /** Einmal alle Säulen scannen. Je Stelle die oberste Fläche mit Map-Farbe,
     *  mit optionalem Höhen-Schatten gegenüber dem nördlichen Nachbarn. */
    private static void scan(Minecraft mc, int r, boolean shade) {
        ClientLevel level = mc.level;
        int cx = mc.player.getBlockX(), cz = mc.player.getBlockZ();
        int n = r * 2 + 1;
        int[] newGrid = new int[n * n];
        // Heights are kept only so shading can compare with the previous row, which lies one block
        // further toward -Z (north).
        int[] heights = new int[n * n];
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int iz = 0; iz < n; ++iz) {
            for (int ix = 0; ix < n; ++ix) {
                int x = cx - r + ix, z = cz - r + iz;
                // WORLD_SURFACE gives the first free y above the top block, so subtracting 1 lands
                // on the top block itself.
                int y = level.getHeight(Heightmap.Types.WORLD_SURFACE, x, z) - 1;
                heights[iz * n + ix] = y;
                int col = EMPTY;
                // ab der Heightmap-Höhe nach unten gucken: Blätter, Glas & Co.
                for (int k = 0; k < 4; ++k) {
                    pos.set(x, y - k, z);
                    BlockState state = level.getBlockState(pos);
                    if (state.isAir()) continue;
                    MapColor mapColor = state.getMapColor(level, pos);
                    if (mapColor == MapColor.NONE) continue;
                    MapColor.Brightness b = MapColor.Brightness.NORMAL;
                    if (mapColor == MapColor.WATER) {
                        // Wassertiefe grob über den Ozean-Boden bestimmen
                        int floor = level.getHeight(Heightmap.Types.OCEAN_FLOOR, x, z);
                        // For example y = 62 with an ocean floor at 50 gives depth 12, which is
                        // over 8, so the water is drawn LOWEST (darkest).
                        int depth = y - floor;
                        b = depth > 8 ? MapColor.Brightness.LOWEST
                                : depth > 4 ? MapColor.Brightness.LOW
                                : depth > 1 ? MapColor.Brightness.NORMAL : MapColor.Brightness.HIGH;
                    } else if (shade && iz > 0) {
                        int north = heights[(iz - 1) * n + ix];
                        b = y > north ? MapColor.Brightness.HIGH
                                : y < north ? MapColor.Brightness.LOW : MapColor.Brightness.NORMAL;
                    }
                    col = mapColor.calculateARGBColor(b);
                    break;
                }
                // Forces full alpha so every scanned column is opaque.
                newGrid[iz * n + ix] = 0xFF000000 | col;
            }
        }
        // The finished array is swapped in only after it is complete, so draw never reads a
        // half-filled grid; the new identity also changes draw's cache key.
        grid = newGrid; gridR = r; gridCx = cx; gridCz = cz;
    }

    public static void draw(GuiGraphicsExtractor g, Minecraft mc, Module m, boolean preview) {
        Font f = mc.font;
        int size = switch (m.v("Kartengröße")) {
            case 0 -> 64; case 2 -> 128; case 3 -> 160; default -> 96;
        };
        boolean round = m.v("Form") == 1;
        LocalPlayer p = mc.player;

        // Norden oben = Blick nach -Z → yaw 180. Aktiv: dem Blick folgen.
        float yaw = m.on("Mit Blick drehen") ? p.getYRot() : 180f;
        double rad = Math.toRadians(yaw);
        double fx = -Math.sin(rad), fz = Math.cos(rad);   // Blickrichtung → Bild-oben
        double rx = -Math.cos(rad), rz = -Math.sin(rad);  // Rechts (+bildX)
        // Taken from the current setting, so it can differ from gridR until the next scan. r sets
        // the scale, while n from gridR indexes the grid.
        int r = radius(m);
        double half = size / 2.0;

        // Rahmenfarbe und -stärke
        int border = ModuleManager.colorOf(m.v("Rahmen-Farbe"));
        int thick = m.v("Kartenrahmen");

        ensureTexture(mc, size);
        NativeImage img = tex.getPixels();

        double px0 = p.getX(), pz0 = p.getZ();
        int n = gridR * 2 + 1;

        // Neu zeichnen wenn Spielerposition (in 1/8 Block), Grid, Blickrichtung
        // (in 1/4 Grad) oder Optik sich geändert hat — nicht jeden Frame
        long key = Math.round(px0 * 8) * 31L + Math.round(pz0 * 8) * 1000003L
                + Math.round(yaw * 4) * 7919L + System.identityHashCode(grid) * 131L
                + size * 17L + (round ? 1 : 0) + border * 3L + thick * 977L;
        // lastKey starts at Long.MIN_VALUE and is reset to it by ensureTexture, which forces a
        // redraw into a new texture.
        if (key != lastKey) {
            lastKey = key;
            redraw(img, size, half, round, border, thick, rx, rz, fx, fz, r, px0, pz0, n);
            // Sends the changed pixels to the GPU; without it the blit would show stale content.
            tex.upload();
        }

        // Terrain als bildschirm-achsen-ausgerichtetes Quadrat aus der Textur
        g.blit(RenderPipelines.GUI_TEXTURED, TEX_ID, 0, 0, 0, 0, size, size, size, size, size, size);

        // The overlay is not cached; it is drawn fresh over the texture on every call.
        drawOverlay(g, mc, m, f, p, size, half, round, border, thick, rx, rz, fx, fz, r, px0, pz0);
    }

    private static long lastKey = Long.MIN_VALUE;

    private static void redraw(NativeImage img, int size, double half, boolean round,
                               int border, int thick, double rx, double rz,
                               double fx, double fz, int r, double px0, double pz0, int n) {
        for (int j = 0; j < size; ++j) {
            for (int i = 0; i < size; ++i) {
                // Pixel centre in normalised units; for size 96, i = 0 gives (0.5 - 48) / 48 ≈
                // -0.99.
                double sx = (i + 0.5 - half) / half;   // -1..1, rechts+
                double sy = (j + 0.5 - half) / half;   // -1..1, unten+
                double dist = Math.sqrt(sx * sx + sy * sy);

                if (round && dist > 1.0) {
                    img.setPixel(i, j, 0);              // außerhalb rund: transparent
                    continue;
                }
                // The ring width is thick/half in normalised units; size 96 with thick 2 paints
                // the border where dist > 0.958.
                if (round && thick > 0 && dist > 1.0 - thick / half) {
                    img.setPixel(i, j, border);         // runder Kartenrahmen
                    continue;
                }

                // Inverse of toScreen: screen-right runs along (rx, rz) and screen-up along (fx,
                // fz). Because sy grows downward it is subtracted, and r blocks span half the
                // image.
                double wx = px0 + (rx * sx - fx * sy) * r;
                double wz = pz0 + (rz * sx - fz * sy) * r;
                // The grid's first cell is world block (gridCx - gridR, gridCz - gridR).
                int gx = (int) Math.floor(wx) - (gridCx - gridR);
                int gz = (int) Math.floor(wz) - (gridCz - gridR);
                // The length check covers the empty grid before any scan (n = 1, length 0), which
                // yields EMPTY.
                int col = (gx >= 0 && gz >= 0 && gx < n && gz < n && grid.length == n * n)
                        ? grid[gz * n + gx] : EMPTY;
                img.setPixel(i, j, col);
            }
        }
    }

    /** Legt die Textur in Kartengröße (neu) an, wenn sich die Größe geändert hat. */
    private static void ensureTexture(Minecraft mc, int size) {
        if (tex != null && texSize == size) return;
        // The old texture is released before a new one is registered under the same id.
        if (tex != null) mc.getTextureManager().release(TEX_ID);
        tex = new DynamicTexture(() -> "brivalix_minimap", size, size, false);
        mc.getTextureManager().register(TEX_ID, tex);
        texSize = size;
        lastKey = Long.MIN_VALUE;
    }

    private static void drawOverlay(GuiGraphicsExtractor g, Minecraft mc, Module m, Font f, Player p,
                                    int size, double half, boolean round, int border, int thick,
                                    double rx, double rz, double fx, double fz, int r, double px0, double pz0) {
        // Square border from four fills: the top and bottom run the full width, and the sides fill
        // only the span between them.
        if (!round && thick > 0) {
            g.fill(0, 0, size, thick, border);
            g.fill(0, size - thick, size, size, border);
            g.fill(0, thick, thick, size - thick, border);
            g.fill(size - thick, thick, size, size - thick, border);
        }

        // Entitäten (weiß = Spieler, rot = feindlich, grün = Tiere)
        if (mc.level != null) {
            for (Entity e : mc.level.entitiesForRendering()) {
                if (e == p || !e.isAlive()) continue;
                int col; String label = null;
                if (e instanceof Player) {
                    if (!m.on("Spieler")) continue;
                    col = 0xFFFFFFFF; label = e.getName().getString();
                } else {
                    MobCategory cat = e.getType().getCategory();
                    if (cat == MobCategory.MONSTER) {
                        if (!m.on("Monster")) continue;
                        col = 0xFFFF4040;      // Rot
                    } else if (cat == MobCategory.CREATURE || cat == MobCategory.WATER_CREATURE
                            || cat == MobCategory.AXOLOTLS || cat == MobCategory.AMBIENT
                            || cat == MobCategory.WATER_AMBIENT || cat == MobCategory.UNDERGROUND_WATER_CREATURE) {
                        if (!m.on("Tiere")) continue;
                        col = 0xFF60FF60;      // Grün
                    } else continue;
                }
                // With clamp false, entities beyond the edge come back null and are skipped.
                int[] s = toScreen(e.getX() - px0, e.getZ() - pz0, rx, rz, fx, fz, r, half, round, false);
                if (s == null) continue;
                // A 3x3 black backing, then a single pixel in the category colour.
                g.fill(s[0] - 1, s[1] - 1, s[0] + 2, s[1] + 2, 0xFF000000);
                g.fill(s[0], s[1], s[0] + 1, s[1] + 1, col);
                if (label != null && m.on("Spielernamen")) {
                    g.text(f, label, s[0] - f.width(label) / 2, s[1] - 10, 0xFFFFFFFF, true);
                }
            }
        }

        // Wegpunkte
        if (m.on("Wegpunkte")) {
            for (Waypoints.Waypoint w : Waypoints.nearby(mc)) {
                // With clamp true, a far waypoint is pinned to the edge along its direction, so s
                // is never null here.
                int[] s = toScreen(w.x + 0.5 - px0, w.z + 0.5 - pz0, rx, rz, fx, fz, r, half, round, true);
                g.fill(s[0] - 2, s[1] - 2, s[0] + 3, s[1] + 3, 0xFF000000);
                g.fill(s[0] - 1, s[1] - 1, s[0] + 2, s[1] + 2, w.color);
            }
        }

        // Spielerpunkt (weiß) und Blickrichtungs-Punkte in Akzentfarbe
        int c = size / 2;
        // On a rotating map the heading always points straight up. Otherwise the player's look
        // direction is projected onto the map axes below, replacing these starting values.
        double ax = m.on("Mit Blick drehen") ? 0 : fx * rx + fz * rz;
        double ay = m.on("Mit Blick drehen") ? -1 : 0;
        if (!m.on("Mit Blick drehen")) {
            double prad = Math.toRadians(p.getYRot());
            double pfx = -Math.sin(prad), pfz = Math.cos(prad);
            // For example, a north-up map with the player at yaw 90: pfx = -1, pfz = 0, giving ax
            // = -1 and ay = 0, so the dots point left (west).
            ax = pfx * rx + pfz * rz; ay = -(pfx * fx + pfz * fz);
        }
        g.fill(c - 2, c - 2, c + 2, c + 2, 0xFF000000);
        g.fill(c - 1, c - 1, c + 1, c + 1, 0xFFFFFFFF);
        // Three heading dots at 2, 3 and 4 pixels from the centre.
        for (int k = 2; k <= 4; ++k) {
            int ex = c + (int) Math.round(ax * k), ey = c + (int) Math.round(ay * k);
            g.fill(ex - 1, ey - 1, ex + 1, ey + 1, ModuleManager.accent());
        }

        // Himmelsrichtungen am Rand
        if (m.on("Himmelsrichtungen")) {
            String[] names = {"N", "O", "S", "W"};
            // World offsets for north (-Z), east (+X), south (+Z) and west (-X), matching the
            // letters above.
            double[][] dirs = {{0, -1}, {1, 0}, {0, 1}, {-1, 0}};
            for (int k = 0; k < 4; ++k) {
                double sx = dirs[k][0] * rx + dirs[k][1] * rz;
                double sy = -(dirs[k][0] * fx + dirs[k][1] * fz);
                // Dividing by the max component puts the letter on the square's edge; the round
                // map uses Euclidean length instead. Both are inset 6 pixels.
                double len = Math.max(Math.abs(sx), Math.abs(sy));
                if (round) len = Math.sqrt(sx * sx + sy * sy);
                int tx = (int) (half + sx / len * (half - 6));
                int ty = (int) (half + sy / len * (half - 6));
                g.text(f, names[k], tx - f.width(names[k]) / 2, ty - 4, k == 0 ? 0xFFFF5555 : 0xFFFFFFFF, true);
            }
        }

        // w and h take the drawn size, so callers that lay out the module by w/h see the current
        // map size.
        m.w = size; m.h = size;
    }

    /** Welt → Kartenpixel; außerhalb des Radius: verwerfen oder auf Rand clampen. */
    private static int[] toScreen(double dx, double dz, double rx, double rz, double fx, double fz,
                                  int r, double half, boolean round, boolean clamp) {
        // Projects the offset onto the right and up axes and divides by r, so a point r blocks
        // away has length 1.
        double sx = (dx * rx + dz * rz) / r;
        double sy = -(dx * fx + dz * fz) / r;
        double len = round ? Math.sqrt(sx * sx + sy * sy) : Math.max(Math.abs(sx), Math.abs(sy));
        // Keeps markers 4 pixels inside the edge; half 48 gives a limit of about 0.917.
        double lim = 1 - 4.0 / half;                // 4px Rand
        if (len > lim) {
            if (!clamp) return null;
            sx = sx / len * lim; sy = sy / len * lim;
        }
        // Maps normalised -1..1 onto pixel 0..size around the centre half.
        return new int[] {(int) Math.round(half + sx * half), (int) Math.round(half + sy * half)};
    }
}
