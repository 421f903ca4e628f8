/*
 * Drives the key-bound features and per-tick modules: keys are set with KeyMapping.set,
 * TestHost.tick runs the tick work, and the test then reads the screen, options, player or drawn
 * text. Each test starts with TestHost.boot; module settings carry over between tests unless
 * reset.
 */
package de.brivalix.hud;

import static de.brivalix.hud.H.*;
import static org.junit.jupiter.api.Assertions.*;

import de.brivalix.TestHost;
import de.brivalix.gclient.emote.EmoteWheelScreen;
import de.brivalix.gclient.gui.GlowScreen;
import de.brivalix.gclient.module.*;
import java.nio.file.Files;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.minecraft.client.*;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.*;
import net.minecraft.world.phys.EntityHitResult;
import org.junit.jupiter.api.Test;

/** Die fünf Tasten und die Module, die ModuleManager.tick jeden Tick bedient. */
class KeysModulesTest {

    @Test
    void menueEmoteUndWegpunktTaste() throws Exception {
        TestHost.boot(100.5, 70, -20.5);
        // Key 229 opens the menu screen.
        press(229);
        assertInstanceOf(GlowScreen.class, MC.gui.screen());
        press(5); // bei offenem Bildschirm kein Emote-Rad
        assertInstanceOf(GlowScreen.class, MC.gui.screen());
        MC.gui.setScreen(null);
        press(5);
        assertInstanceOf(EmoteWheelScreen.class, MC.gui.screen());
        MC.gui.setScreen(null);
        press(17);
        MC.player.setPos(3.2, 64, 8.9);
        press(17);
        // Positions are floored: 100.5/70/-20.5 gives 100/70/-21 and 3.2/64/8.9 gives 3/64/8; the
        // second one must already be saved in brivalix.json.
        assertEquals("Wegpunkt 1 100/70/-21 minecraft:overworld, Wegpunkt 2 3/64/8 minecraft:overworld", list());
        assertTrue(Files.readString(TestHost.configDir.resolve("brivalix.json")).contains("\"Wegpunkt 2\""));
    }

    /**
     * Unlike press, the key stays in the given state after its tick.
     */
    static void hold(int code, boolean down) {
        KeyMapping.set(code, down);
        TestHost.tick(1);
    }

    @Test
    void zoomTasteHaltenUndUmschalten() {
        TestHost.boot();
        set("zoom", "Zoomstufe", 5);
        set("zoom", "Sanfte Kamera", 1);
        hold(6, true);
        // Zoomstufe 5 gives factor 10 while held; Zoomstufe 0 below gives 2.
        assertEquals(10f, ModuleManager.zoomTarget());
        assertTrue(MC.options.smoothCamera);
        hold(6, false);
        assertEquals(1f, ModuleManager.zoomTarget());
        assertFalse(MC.options.smoothCamera);
        set("zoom", "Modus", 1); // Umschalten
        set("zoom", "Zoomstufe", 0);
        press(6);
        // press has already released the key; this tick shows the toggled zoom staying on without
        // it.
        TestHost.tick(1);
        assertEquals(2f, ModuleManager.zoomTarget());
        assertTrue(MC.options.smoothCamera);
        press(6);
        assertEquals(1f, ModuleManager.zoomTarget());
        assertFalse(MC.options.smoothCamera);
        m("zoom").resetAll();
    }

    @Test
    void freelookTasteSchaltetKameraUndStelltSieWiederHer() {
        TestHost.boot();
        Options o = MC.options;
        m("freelook").enabled = true;
        CameraType[] want = {CameraType.THIRD_PERSON_BACK, CameraType.THIRD_PERSON_FRONT, CameraType.FIRST_PERSON};
        for (int k = 0; k < 3; k++) {
            set("freelook", "Kamera", k);
            hold(226, true);
            assertTrue(Freelook.active);
            assertEquals(want[k], o.getCameraType());
            hold(226, false);
            assertFalse(Freelook.active);
            // In each of the three cases releasing returns to first person, whatever Kamera chose.
            assertEquals(CameraType.FIRST_PERSON, o.getCameraType());
        }
        set("freelook", "Kamera", 0);
        set("freelook", "Modus", 1); // Umschalten, aus F5 von vorne: danach wieder F5 von vorne
        o.setCameraType(CameraType.THIRD_PERSON_FRONT);
        press(226);
        TestHost.tick(1);
        assertTrue(Freelook.active);
        assertEquals(CameraType.THIRD_PERSON_BACK, o.getCameraType());
        press(226);
        assertFalse(Freelook.active);
        // Toggle mode restores the view from before activation, not first person.
        assertEquals(CameraType.THIRD_PERSON_FRONT, o.getCameraType());
        m("freelook").enabled = false;
        o.setCameraType(CameraType.FIRST_PERSON);
    }

    @Test
    void sprintFullbrightToggleSneak() {
        LocalPlayer p = TestHost.boot().player;
        Options o = MC.options;
        m("sprint").enabled = true;
        hold(4, true); // nur A: "Nur vorwärts" sprintet nicht
        assertFalse(o.keySprint.isDown());
        hold(26, true); // W
        assertTrue(o.keySprint.isDown());
        KeyMapping.set(26, false);
        KeyMapping.set(224, false);
        set("sprint", "Modus", 1); // "Immer beim Laufen": auch nur mit A
        TestHost.tick(1);
        // A from hold(4, true) is still down, so mode 1 sprints with sideways movement alone.
        assertTrue(o.keySprint.isDown());
        m("sprint").enabled = false;

        m("fullbright").enabled = true;
        TestHost.tick(1);
        // The night vision fullbright adds is present but not visible; disabling removes it.
        assertFalse(p.getEffect(MobEffects.NIGHT_VISION).isVisible());
        m("fullbright").enabled = false;
        TestHost.tick(1);
        assertFalse(p.hasEffect(MobEffects.NIGHT_VISION));

        m("togglesneak").enabled = true;
        TestHost.tick(1);
        assertTrue(o.toggleCrouch().get());
        m("togglesneak").enabled = false;
        TestHost.tick(1);
        assertFalse(o.toggleCrouch().get());
        o.toggleCrouch().set(true); // vom Spieler selbst gesetzt: bleibt
        TestHost.tick(1);
        // togglesneak clears only the crouch toggle it set itself; one set while it is off
        // survives.
        assertTrue(o.toggleCrouch().get());
        o.toggleCrouch().set(false);
    }

    @Test
    void geschwindigkeitGeglaettet() {
        LocalPlayer p = TestHost.boot(0.5, 64, 0.5).player;
        only("speed");
        // Sixty still ticks settle the smoothed speed at zero.
        TestHost.tick(60); // in Ruhe
        p.setPos(1, 64, 0.5);
        TestHost.tick(1);
        p.setPos(1.5, 64, 0.5);
        TestHost.tick(1);
        // 0.5 blocks per tick is 10 B/s at 20 ticks/s; with v = 0.7 v + 0.3 * 10 the two ticks
        // give 3, then 0.7 * 3 + 3 = 5.1.
        assertEquals("5.10 B/s", text()); // 10 B/s * (1 - 0.7^2)
    }

    @Test
    void comboUndReichweiteAusAttackEntityCallback() throws Exception {
        LocalPlayer p = TestHost.boot(0.5, 64, 0.5).player;
        Mob zombie = mob(EntityType.ZOMBIE, 0.5, 64, 3.5);
        only("reach", "combo");
        // Calls every registered attack handler directly, as an attack on the zombie would.
        Runnable hit = () -> AttackEntityCallback.EVENT.handlers()
                .forEach(h -> h.interact(p, MC.level, InteractionHand.MAIN_HAND, zombie, new EntityHitResult(zombie)));
        hit.run();
        hit.run();
        TestHost.tick(1);
        // The zombie is 0.6 wide, so its near face is at z 3.5 - 0.3 = 3.2.
        assertEquals("2.70 Blöcke|2 Combo", text()); // Auge bis Box-Kante: 3.2 - 0.5
        set("reach", "Nachkommastellen", 0);
        p.hurtTime = 10; // getroffen
        TestHost.tick(1);
        // Being hurt ends the combo; reach keeps its last value, now with one decimal.
        assertEquals("2.7 Blöcke|Keine Combo", text());
        hit.run();
        set("combo", "Zeitlimit", 0); // 2 s
        TestHost.tick(1);
        assertEquals("2.7 Blöcke|1 Combo", text());
        // The combo limit runs on real time, so the test sleeps past 2 s before the tick that
        // clears it.
        Thread.sleep(2100);
        TestHost.tick(1);
        assertEquals("2.7 Blöcke|Keine Combo", text());
    }
}
