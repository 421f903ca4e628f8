package de.brivalix;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

import org.joml.Vector2f;

import standin.CosmeticsServer;
import standin.FriendsServer;
import standin.Start;

/**
 * Testhilfe: startet die Mod einmal je JVM so, wie der Stand-in-Host es tut (Einstiegspunkte aus
 * fabric.mod.json), mit Konfiguration in einem Temp-Ordner und den Ersatz-Servern auf 127.0.0.1.
 * Surefire startet jede Testklasse in einer eigenen JVM.
 */
public final class TestHost {
    public static final Minecraft MC = Minecraft.getInstance();
    public static Path configDir;
    public static FriendsServer friends;
    public static CosmeticsServer cosmetics;
    /**
     * State in this class lasts for the whole JVM, so all tests in one class share one booted mod.
     */
    private static boolean booted;

    private TestHost() {}

    /** Mod starten (einmal) und eine frische Welt mit dem Spieler an (x, y, z) anlegen. */
    public static Minecraft boot(double x, double y, double z) {
        if (!booted) {
            // Set before setup runs, so a failed setup is not retried; later calls go straight to
            // building the world.
            booted = true;
            try {
                configDir = Files.createTempDirectory("brivalix-test");
                // The properties must be set before the initializers run, or the mod will not see
                // them.
                System.setProperty("fabric.configDir", configDir.toString());
                // Port 0 lets the system pick a free port; api() reports the address that came of
                // it.
                friends = FriendsServer.start(0);
                cosmetics = CosmeticsServer.start(0, friends);
                System.setProperty("brivalix.friendsApi", friends.api());
                System.setProperty("brivalix.cosmeticsApi", cosmetics.api());
                // The test thread acts as the client thread from here on.
                MC.clientThread = Thread.currentThread();
                for (ClientModInitializer init : Start.clientEntrypoints()) init.onInitializeClient();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        // Runs on every call, so each test gets a fresh world even after the first boot.
        Start.world(MC, x, y, z);
        return MC;
    }

    public static Minecraft boot() {
        return boot(0.5, 64, 0.5);
    }

    /** n Client-Ticks wie der Host: erst aufgeschobene Aufgaben, dann END_CLIENT_TICK. */
    public static void tick(int n) {
        for (int i = 0; i < n; i++) {
            // Queued tasks run before the end-tick listeners, so a task queued by a listener runs
            // on the next tick.
            MC.runTasks();
            ClientTickEvents.fireEndTick(MC);
        }
    }

    /** Ein Bild (HUD, dann offener Bildschirm) zeichnen. */
    public static GuiGraphicsExtractor frame() {
        return bundled(Start.frame(MC));
    }

    /** Jede gezeichnete Textur liegt vor: registriert oder als Mod-Ressource (sonst zeigt das Spiel die Fehltextur). */
    public static <G extends GuiGraphicsExtractor> G bundled(G g) {
        // Fails on the first drawn texture that is neither registered nor a resource.
        for (Identifier t : g.textures) bundled(t);
        return g;
    }

    public static void bundled(Identifier t) {
        if (MC.getTextureManager().getTexture(t) == null && MC.getResourceManager().getResource(t).isEmpty())
            throw new AssertionError("Textur fehlt: " + t);
    }

    /** Der Text eines Bildes, Zeile für Zeile. */
    public static String text() {
        return String.join("\n", frame().drawn);
    }

    /** Ein gezeichneter Text in Bildschirmlage (nach der Pose). */
    public record Text(String s, int x, int y) {}

    /** Zeichenfläche, die jeden Text mit seiner Bildschirmlage in at einträgt. */
    public static class Placed extends GuiGraphicsExtractor {
        private final List<Text> at;

        public Placed(List<Text> at) {
            this.at = at;
        }

        @Override public void text(Font f, String s, int x, int y, int c, boolean shadow) {
            super.text(f, s, x, y, c, shadow);
            // Records the position after the pose transform, cut to int, so moved or scaled text
            // is logged where it appears.
            Vector2f p = pose().transformPosition(x, y, new Vector2f());
            at.add(new Text(s, (int) p.x, (int) p.y));
        }

        @Override public void text(Font f, Component s, int x, int y, int c, boolean shadow) {
            // Routes through the String overload, so each text is recorded once, as plain string
            // content.
            text(f, s.getString(), x, y, c, shadow);
        }
    }
}
