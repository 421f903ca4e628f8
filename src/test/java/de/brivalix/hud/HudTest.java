/*
 * Checks the HUD by drawing real frames: world() builds one fixed scene whose values reappear in
 * the expected strings, and each test picks modules with only() or set() and compares text() or
 * recorded positions. Besides each module's own text it covers the shared rules (global HUD
 * switch, clamping to the window edge, scaling, a module that throws), the crosshair module
 * replacing the vanilla crosshair, hudtweaks reposing vanilla elements, and the sprint and
 * toggle-sneak status lines. Settings changed by one test stay for the next unless reset.
 */
package de.brivalix.hud;

import static de.brivalix.hud.H.*;
import static org.junit.jupiter.api.Assertions.*;

import de.brivalix.TestHost;
import de.brivalix.gclient.module.Module;
import de.brivalix.gclient.module.ModuleManager;
import net.fabricmc.fabric.api.client.rendering.v1.hud.*;
import net.minecraft.client.*;
import net.minecraft.client.multiplayer.*;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.world.effect.*;
import net.minecraft.world.entity.*;
import net.minecraft.world.item.*;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.EntityHitResult;
import org.joml.Matrix3x2f;
import org.joml.Vector2f;
import org.junit.jupiter.api.*;

/** Das HUD über brivalix:hud, den Crosshair-Platz und die Vanilla-Plätze. */
class HudTest {
    static LocalPlayer p;

    @BeforeAll
    static void world() {
        // Shows as X 100 Z -21, with one decimal as 100.4 / -20.6, and as chunk 6, -2 at (4, 11):
        // 100 >> 4 = 6, 100 & 15 = 4, -21 >> 4 = -2, -21 & 15 = 11.
        p = TestHost.boot(100.4, 70, -20.6).player;
        ClientLevel l = MC.level;
        MC.fps = 144;
        l.setBiome("minecraft:dark_forest");
        // One 24000-tick day plus 6000 ticks, which the day module is expected to show as "Tag 2
        // 12:00".
        l.setOverworldClockTime(30000);
        l.setBrightness(new BlockPos(100, 70, -21), 15, 7);
        l.setBlock(new BlockPos(100, 71, -18), Blocks.DIAMOND_ORE.defaultBlockState());
        p.getFoodData().setFoodLevel(17);
        p.getFoodData().setSaturation(3.5f);
        p.getInventory().setItem(0, new ItemStack(Items.ARROW, 16));
        p.getInventory().setItem(1, new ItemStack(Items.TOTEM_OF_UNDYING, 2));
        p.getInventory().setItem(2, new ItemStack(Items.ENDER_PEARL, 3));
        p.getInventory().setSelectedSlot(8);
        ItemStack helm = new ItemStack(Items.DIAMOND_HELMET);
        // Of a diamond helmet's 363 durability 300 remain, the armor value; 300 / 363 ≈ 0.826 is
        // its "83%".
        helm.setDamageValue(63);
        p.setItemSlot(EquipmentSlot.HEAD, helm);
        p.addEffect(new MobEffectInstance(MobEffects.SPEED, 1200, 1));
        MC.getConnection().getPlayerInfo(p.getUUID()).setLatency(42);
        MC.currentServer = new ServerData("Brivalix", "play.brivalix.de", ServerData.Type.OTHER);
        // Five blocks east: "Alex  5m" in the players module.
        alex(105.4, 70, -20.6);
        MC.hitResult = new EntityHitResult(mob(EntityType.ZOMBIE, 100.4, 70, -30));
        MC.resourcePackRepository.selected.add(new Pack("file/faithful", Component.literal("Faithful 32x")));
    }

    /** Modul allein zeichnen: sein Text, dann mit geänderter Einstellung (null = keine); "~" = Regex. */
    static void row(String id, String before, String setting, int v, String after) {
        only(id);
        for (String want : new String[] {before, after}) {
            String got = text();
            // String.matches needs the whole text to match.
            if (want.startsWith("~")) assertTrue(got.matches(want.substring(1)), id + ": " + got);
            else assertEquals(want, got, id);
            // Without a setting one frame is checked and resetAll is skipped, since nothing
            // changed.
            if (setting == null) return;
            set(id, setting, v);
        }
        // By now set has also run after the second check, a no-op as the value is already v;
        // resetting puts the next row, even for the same module, on defaults.
        m(id).resetAll();
    }

    @Test
    void jedesModulZeichnetSeinenTextUndEinstellungenAendernIhn() {
        only("cps", "keystrokes");
        // Alternating down and up over four frames, with a frame between each change, gives two
        // presses: the 2 in "2 | 0 CPS" and the "2 CPS" of keystrokes.
        for (int i = 0; i < 4; i++) {
            frame();
            KeyMapping.setMouse(1, i % 2 == 0);
        }
        row("cps", "2 | 0 CPS", "Anzeige", 1, "2 CPS");
        row("keystrokes", "W|A|S|D|2 CPS|RMB", "CPS in Maustasten", 0, "W|A|S|D|LMB|RMB");
        row("fps", "144 FPS", "Bezeichnung", 1, "FPS 144");
        row("coords", "X 100  Y 70  Z -21  S", "Nachkommastellen", 1, "X 100.4  Y 70.0  Z -20.6  S");
        // Nether values are divided by 8: 100.4 / 8 = 12.55 shows as 13, -20.6 / 8 = -2.575 as -3.
        row("coords", "X 100  Y 70  Z -21  S", "Nether-Koordinaten", 1, "X 100  Y 70  Z -21  S|Nether 13 / -3");
        row("armor", "300", "Anzeige", 1, "83%");
        row("potions", "Speed II|1:00", "Stufe anzeigen", 0, "Speed|1:00");
        row("itemcount", "16", "Item", 1, "3");
        row("ping", "42 ms", "Bezeichnung", 1, "Ping: 42");
        row("clock", "~\\d\\d:\\d\\d", "Format", 1, "~\\d\\d:\\d\\d [AP]M");
        row("direction", "SO|S|SW", "Grad anzeigen", 1, "SO|S|SW|180°");
        row("speed", "0.00 B/s", "Einheit", 1, "0.0 km/h");
        row("combo", "Keine Combo", "Ohne Combo ausblenden", 1, "");
        row("saturation", "Hunger 17  Sättigung 3.5", "Anzeige", 1, "Sättigung 3.5");
        row("target", "Zombie|Leben 20 / 20", "Leben anzeigen", 0, "Zombie");
        row("biome", "Dark Forest", null, 0, null);
        row("day", "Tag 2", "Uhrzeit im Spiel", 1, "Tag 2  12:00");
        row("server", "play.brivalix.de", "Spieleranzahl", 1, "play.brivalix.de  (1 online)");
        row("memory", "~RAM \\d+% \\(\\d+/\\d+ MB\\)", "Anzeige", 1, "~RAM \\d+/\\d+ MB");
        row("playtime", "~Spielzeit 0:\\d\\d:\\d\\d", "Format", 1, "~Spielzeit \\d+ Min");
        row("minimap", "N|O|S|W", "Spielernamen", 1, "Alex|N|O|S|W");
        row("players", "Alex  5m  10♥", "Leben anzeigen", 0, "Alex  5m");
        row("packs", "Faithful 32x", null, 0, null);
        row("lookat", "Diamond Ore", "Block-Koordinaten", 1, "Diamond Ore  (100, 71, -18)");
        row("lightlevel", "Licht: 7", "Himmelslicht zeigen", 1, "Licht: 7  Himmel: 15");
        row("chunk", "Chunk 6, -2  (4, 11)", "Position im Chunk", 0, "Chunk 6, -2");
        // The waypoint lies at the player, 0 m away; the "." in the pattern accepts any arrow.
        m("waypoints").s("Wegpunkt hier setzen").action.run();
        row("waypoints", "~. Wegpunkt 1  0m", "Höhe anzeigen", 1, "~. Wegpunkt 1  0m  Y 70");
        row("totem", "2", null, 0, null);
        p.getInventory().setItem(1, ItemStack.EMPTY);
        row("totem", "0", "Bei 0 ausblenden", 1, "");
        // Fails when a HUD module is added or removed without a row above.
        assertEquals(28, ModuleManager.all().stream().filter(Module::isHud).count());
    }

    @Test
    void gemeinsameRegeln() {
        only("fps");
        Module fps = m("fps");
        set("client", "HUD anzeigen", 0);
        assertEquals("", text());
        set("client", "HUD anzeigen", 1);
        assertEquals("[144 FPS@11,10]", frame().at.toString());
        fps.x = fps.y = 9999; // an den Fensterrand geholt (Breite 7*6+10, Höhe 16)
        // The window is 854 x 480 and text sits 5, 4 inside the box: 854 - 52 + 5 = 807 and 480 -
        // 16 + 4 = 468.
        assertEquals("[144 FPS@807,468]", frame().at.toString());
        fps.x = -50;
        fps.y = 6;
        set("fps", "Größe", 6); // 200 %: Text bei 2 * (5, 4), die doppelte Breite zählt am Rand
        // x = -50 is clamped to 0, so the text lands at 2 * 5 = 10 and 6 + 2 * 4 = 14.
        assertEquals("[144 FPS@10,14]", frame().at.toString());
        fps.x = 9999;
        // Doubled width 104 at the right edge: 854 - 104 + 10 = 760.
        assertEquals("[144 FPS@760,14]", frame().at.toString());
        fps.resetAll();
        only("biome");
        ClientLevel l = MC.level;
        MC.level = null; // biome wirft
        // A throwing module draws "Biom: -" instead of breaking the frame.
        assertEquals("Biom: -", text());
        MC.level = l;
        assertEquals("Dark Forest", text());
    }

    static boolean vanilla(Identifier id) {
        // VANILLA_DRAWN accumulates, so it is cleared to see only this frame.
        HudElementRegistry.VANILLA_DRAWN.clear();
        frame();
        return HudElementRegistry.VANILLA_DRAWN.contains(id);
    }

    @Test
    void crosshairPlatzUndVanillaHud() {
        set("client", "HUD anzeigen", 0);
        HudElementRegistry.VANILLA_DRAWN.clear();
        assertEquals(0, frame().fills);
        assertEquals(VanillaHudElements.ALL, HudElementRegistry.VANILLA_DRAWN);
        m("crosshair").enabled = true;
        assertFalse(vanilla(VanillaHudElements.CROSSHAIR));
        assertTrue(frame().areas.contains("#FFFFFFFF@421,240")); // linker Strich um die Mitte 427,240
        m("crosshair").enabled = false;
        assertTrue(vanilla(VanillaHudElements.CROSSHAIR));

        set("hudtweaks", "Hotbar: anzeigen", 0);
        set("hudtweaks", "Herzen: Größe", 10); // 200 %
        set("hudtweaks", "Herzen: nach rechts", 22); // +10
        assertFalse(vanilla(VanillaHudElements.HOTBAR));
        Matrix3x2f hearts = HudElementRegistry.VANILLA_POSE.get(VanillaHudElements.HEALTH_BAR);
        // Scale 2 about the bottom-centre anchor keeps 427, 480 in place; only the +10 shift moves
        // it to 437.
        assertEquals(new Vector2f(437, 480), hearts.transformPosition(427, 480, new Vector2f())); // Anker Mitte unten
        assertEquals(2f, hearts.m00);
        assertEquals(new Matrix3x2f(), HudElementRegistry.VANILLA_POSE.get(VanillaHudElements.FOOD_BAR));
        set("client", "HUD anzeigen", 1);
    }

    @Test
    void statuszeilen() {
        only();
        m("togglesneak").enabled = m("sprint").enabled = true;
        p.setShiftKeyDown(true);
        p.setSprinting(true);
        // Without the sprint status setting only the sneak line shows, bottom left.
        assertEquals("[Schleichen (umgeschaltet)@4,467]", frame().at.toString());
        set("sprint", "Status anzeigen", 1);
        set("togglesneak", "Position", 3);
        assertEquals("[Schleichen (umgeschaltet)@700,4, Sprinten (automatisch)@4,456]", frame().at.toString());
        p.setShiftKeyDown(false);
        assertEquals("Sprinten (automatisch)", text());
        m("togglesneak").enabled = m("sprint").enabled = false;
    }
}
