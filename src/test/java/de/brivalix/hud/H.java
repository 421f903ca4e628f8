/*
 * Test helpers shared by the HUD tests: they step settings as the menu does, simulate one-tick key
 * presses, place entities in the client level and render every HUD element into a recording G.
 * frame() is the common path: HudElementRegistry.extractAll draws into a fresh G, which notes each
 * text and fill at its posed screen position, and text() joins the drawn strings with "|".
 */
package de.brivalix.hud;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.authlib.GameProfile;
import de.brivalix.TestHost;
import de.brivalix.gclient.module.Module;
import de.brivalix.gclient.module.ModuleManager;
import de.brivalix.gclient.module.Waypoints;
import java.util.*;
import java.util.stream.Collectors;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import org.joml.Vector2f;

/** Testhilfe: Einstellungen klicken, Tasten drücken, Bilder mit Lage von Text und Flächen. */
final class H {
    static final Minecraft MC = TestHost.MC;

    static {
        Locale.setDefault(Locale.ROOT); // Zahlenformat unabhängig vom Rechner
    }

    static Module m(String id) {
        return ModuleManager.get(id);
    }

    /** Einstellung wie im Menü (next) weiterklicken, bis der Wert erreicht ist. */
    static void set(String id, String setting, int v) {
        // v must be a value that repeated next() reaches, since the loop has no other exit.
        Module.Setting s = m(id).s(setting);
        assertNotNull(s, id + "/" + setting);
        while (s.value != v) s.next();
    }

    /** Nur diese HUD-Module einschalten. */
    static void only(String... ids) {
        // Every HUD module is set: named ones on, all others off, non-HUD modules untouched;
        // only() with no ids hides the whole HUD.
        for (Module x : ModuleManager.all()) if (x.isHud()) x.enabled = List.of(ids).contains(x.id);
    }

    /** Taste (Scancode) drücken, ein Tick, loslassen. */
    static void press(int code) {
        // Holding the key across exactly one tick lets tick handlers see one press.
        KeyMapping.set(code, true);
        TestHost.tick(1);
        KeyMapping.set(code, false);
    }

    static <T extends Entity> T add(T e, double x, double y, double z) {
        e.setPos(x, y, z);
        MC.level.addEntity(e);
        return e;
    }

    static Mob mob(EntityType<?> t, double x, double y, double z) {
        return add(new Mob(t, MC.level), x, y, z);
    }

    static AbstractClientPlayer alex(double x, double y, double z) {
        // A random UUID per call makes each Alex a separate player.
        return add(new AbstractClientPlayer(MC.level, new GameProfile(UUID.randomUUID(), "Alex")), x, y, z);
    }

    static String list() {
        // Yields entries like "Wegpunkt 1 0/64/0 minecraft:overworld", joined with ", ".
        return Waypoints.list.stream().map(w -> w.name + " " + w.x + "/" + w.y + "/" + w.z + " " + w.dim)
                .collect(Collectors.joining(", "));
    }

    static String text() {
        return String.join("|", frame().drawn);
    }

    static G frame() {
        G g = new G();
        HudElementRegistry.extractAll(g, MC.getDeltaTracker());
        return TestHost.bundled(g);
    }

    /** Hält zusätzlich "Text@x,y" und "#AARRGGBB@x,y" (Flächen, linke obere Ecke) nach der Pose. */
    static final class G extends GuiGraphicsExtractor {
        final List<String> at = new ArrayList<>(), areas = new ArrayList<>();

        private String pos(int x, int y) {
            // Maps the point through the current pose and rounds it, so scaled or moved elements
            // are recorded where they appear on screen.
            Vector2f v = pose().transformPosition(x, y, new Vector2f());
            return "@" + Math.round(v.x) + "," + Math.round(v.y);
        }

        @Override public void text(Font f, String s, int x, int y, int c, boolean sh) {
            super.text(f, s, x, y, c, sh);
            at.add(s + pos(x, y));
        }

        @Override public void fill(int x0, int y0, int x1, int y1, int c) {
            super.fill(x0, y0, x1, y1, c);
            // 0xFFFF4040, for example, is recorded as "#FFFF4040@" plus the top-left corner.
            areas.add(String.format("#%08X", c) + pos(x0, y0));
        }

        boolean hasColor(int c) {
            // Matches on the colour prefix only, so a fill of that colour anywhere counts.
            return areas.stream().anyMatch(s -> s.startsWith(String.format("#%08X@", c)));
        }
    }
}
