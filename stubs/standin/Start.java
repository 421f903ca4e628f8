// Start des Stand-in-Hosts: tut, was Fabric Loader und Minecraft für eine Client-Mod tun, und nicht mehr.
// Liest fabric.mod.json vom Klassenpfad, erzeugt jeden "client"-Einstiegspunkt und ruft onInitializeClient(),
// legt eine Stand-in-Welt mit dem lokalen Spieler an (oder wartet mit --title auf dem Titelbildschirm),
// lässt Client-Ticks (END_CLIENT_TICK) und Bilder (HUD-Elemente, dann der offene Bildschirm) laufen und
// gibt den gezeichneten Text des letzten Bildes aus. Endet nach der angegebenen Zahl Ticks oder bei
// Minecraft.stop().
//
// Aufruf: Start [TICKS] [--pos X Y Z] [--title] [--ms N] [--services]
//   --title     ohne Welt auf dem Titelbildschirm beginnen
//   --ms N      N Millisekunden Pause je Tick (Standard 0: so schnell wie möglich)
//   --services  die Ersatz-Server (Freunde, Cosmetics) auf 127.0.0.1 starten und die Mod darauf zeigen
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.worldselection.WorldOpenFlows;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class Start {
    private Start() {}

    public static void main(String[] args) throws Exception {
        int ticks = 40;
        double[] pos = {0.5, 64, 0.5};
        boolean title = false, services = false;
        long ms = 0;
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--pos" -> { for (int k = 0; k < 3; k++) pos[k] = Double.parseDouble(args[++i]); }
                case "--title" -> title = true;
                case "--ms" -> ms = Long.parseLong(args[++i]);
                case "--services" -> services = true;
                default -> ticks = Integer.parseInt(args[i]);
            }
        }
        FriendsServer friends = null;
        CosmeticsServer cosmetics = null;
        if (services) {
            friends = FriendsServer.start(0);
            cosmetics = CosmeticsServer.start(0, friends);
            System.setProperty("brivalix.friendsApi", friends.api());
            System.setProperty("brivalix.cosmeticsApi", cosmetics.api());
            System.out.println("[Host] Freunde-API " + friends.api() + ", Cosmetics-API " + cosmetics.api());
        }

        Minecraft mc = Minecraft.getInstance();
        mc.clientThread = Thread.currentThread();
        // Only "client" entrypoints are created and run here, while Fabric Loader runs the "main"
        // entrypoints before them.
        for (ClientModInitializer init : clientEntrypoints()) init.onInitializeClient();

        if (title) {
            mc.gui.setScreen(new TitleScreen());
        } else {
            world(mc, pos[0], pos[1], pos[2]);
            // Etwas Ausrüstung und ein Effekt, damit Rüstungs- und Trank-Anzeige etwas zu zeigen haben.
            mc.player.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.DIAMOND_HELMET));
            mc.player.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.DIAMOND_SWORD));
            mc.player.addEffect(new MobEffectInstance(MobEffects.SPEED, 1200, 1));
        }

        GuiGraphicsExtractor last = null;
        int t = 0;
        for (; t < ticks && mc.running; t++) {
            mc.runTasks();
            ClientTickEvents.fireEndTick(mc);
            last = frame(mc);
            if (ms > 0) Thread.sleep(ms);
        }
        System.out.println("[Host] " + t + " Ticks" + (mc.running ? "" : ", Minecraft.stop()") + ". Letztes Bild:");
        if (last != null) for (String s : last.drawn) System.out.println("  " + s);
        if (cosmetics != null) cosmetics.stop();
        if (friends != null) friends.stop();
    }

    /** Die "client"-Einstiegspunkte aus fabric.mod.json, in ihrer Reihenfolge erzeugt. */
    public static List<ClientModInitializer> clientEntrypoints() throws Exception {
        List<ClientModInitializer> out = new ArrayList<>();
        try (Reader r = new InputStreamReader(Start.class.getClassLoader().getResourceAsStream("fabric.mod.json"),
                StandardCharsets.UTF_8)) {
            JsonObject mod = JsonParser.parseReader(r).getAsJsonObject();
            // Each entry is read as a plain class name, so an object entry with "value" and
            // "adapter", which Fabric Loader accepts, fails here at getAsString().
            for (JsonElement e : mod.getAsJsonObject("entrypoints").getAsJsonArray("client")) {
                out.add((ClientModInitializer) Class.forName(e.getAsString()).getDeclaredConstructor().newInstance());
            }
        }
        return out;
    }

    /** Stand-in-Welt mit dem lokalen Spieler an der gegebenen Stelle (über den Welt-Erstellungsablauf). */
    public static void world(Minecraft mc, double x, double y, double z) {
        new WorldOpenFlows(mc).createFreshLevel("Host", null, null, null, null);
        mc.player.setPos(x, y, z);
    }

    /** Ein Bild: erst die HUD-Elemente, dann der offene Bildschirm. */
    public static GuiGraphicsExtractor frame(Minecraft mc) {
        return frame(mc, new GuiGraphicsExtractor(), 0, 0);
    }

    /** Ein Bild auf g, mit der Maus bei (mouseX, mouseY). */
    public static <G extends GuiGraphicsExtractor> G frame(Minecraft mc, G g, int mouseX, int mouseY) {
        HudElementRegistry.extractAll(g, mc.getDeltaTracker());
        Screen s = mc.gui.screen();
        if (s != null) s.extractRenderState(g, mouseX, mouseY, 0f);
        return g;
    }
}
