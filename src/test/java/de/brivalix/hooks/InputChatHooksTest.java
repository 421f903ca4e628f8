/*
 * Calls the mouse, camera and chat mixin handlers directly through Hooks on a booted host with key
 * states set by KeyMapping. It checks that freelook turns a separate camera, that scrolling zooms
 * and scales mouse sensitivity, and that chat lines gain a timestamp. Module settings are switched
 * by setting an option index on s(name).value.
 */
package de.brivalix.hooks;

import static org.junit.jupiter.api.Assertions.*;

import de.brivalix.TestHost;
import de.brivalix.gclient.mixin.ChatTimestampMixin;
import de.brivalix.gclient.mixin.GameRendererMixin;
import de.brivalix.gclient.mixin.MouseHandlerMixin;
import de.brivalix.gclient.module.Freelook;
import de.brivalix.gclient.module.Module;
import de.brivalix.gclient.module.ModuleManager;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import org.junit.jupiter.api.Test;

/** Maus (Freelook, Mausrad-Zoom, Zoom-Empfindlichkeit) und Chat-Zeitstempel über die neuen Mixin-Handler. */
class InputChatHooksTest {
    static final int LALT = 226, KEY_C = 6;

    static void turn(LocalPlayer p, double dx, double dy) {
        Hooks.call(MouseHandlerMixin.class, "brivalix$turn", p, dx, dy);
    }

    /**
     * True means the zoom handler cancelled the scroll, so the hotbar would not move.
     */
    static boolean scrollSwallowed(double dy) {
        CallbackInfo ci = new CallbackInfo("onScroll", true);
        Hooks.call(MouseHandlerMixin.class, "brivalix$zoomScroll", 1L, 0.0, dy, ci);
        return ci.isCancelled();
    }

    @Test
    void freelookTurnsCameraNotPlayer() {
        Minecraft mc = TestHost.boot();
        LocalPlayer p = mc.player;
        Module fl = ModuleManager.get("freelook");
        fl.enabled = true;
        KeyMapping.set(LALT, true);
        TestHost.tick(1);
        assertTrue(Freelook.active);
        // 0.15° per mouse unit: 100 gives yaw 15 and 20 gives pitch 3, stored in Freelook while
        // the player stays at 0; inverted, another 20 brings pitch back to 0.
        turn(p, 100, 20);
        assertEquals(0f, p.getYRot());
        assertEquals(0f, p.getXRot());
        assertEquals(15f, Freelook.yaw, 1e-4);
        assertEquals(3f, Freelook.pitch, 1e-4);
        fl.s("Invertieren").value = 1;
        turn(p, 0, 20);
        assertEquals(0f, Freelook.pitch, 1e-4);
        // Releasing the key ends freelook: the player now turns 15° while Freelook.yaw keeps its
        // last value.
        KeyMapping.set(LALT, false);
        TestHost.tick(1);
        turn(p, 100, 20);
        assertEquals(15f, p.getYRot(), 1e-4);
        assertEquals(15f, Freelook.yaw, 1e-4);
        // A disabled module ignores the held key after a tick, so the turn adds 15 to the player,
        // giving 30.
        KeyMapping.set(LALT, true);   // Modul aus: Taste wirkt nicht
        fl.enabled = false;
        TestHost.tick(1);
        turn(p, 100, 0);
        assertEquals(30f, p.getYRot(), 1e-4);
        assertFalse(Freelook.active);
        KeyMapping.set(LALT, false);
    }

    /** Ein Bild: Camera.calculateFov über den Zoom-Mixin (setzt die aktuelle Zoomstufe). */
    static float fov() {
        // The handler receives the vanilla fov 70 and writes the zoomed value back.
        CallbackInfoReturnable<Float> cir = new CallbackInfoReturnable<>("calculateFov", true, 70f);
        Hooks.call(GameRendererMixin.class, "brivalix$zoom", 1f, cir);
        return cir.getReturnValueF();
    }

    @Test
    void wheelZoomAndSensitivity() {
        Minecraft mc = TestHost.boot();
        LocalPlayer p = mc.player;
        Module z = ModuleManager.get("zoom");
        // Smoothing off makes each fov() show the target at once: 70/4 while held, then one scroll
        // raises the level from 4 to 4.8.
        z.s("Weich").value = 0;
        assertFalse(scrollSwallowed(1));             // kein Zoom: Hotbar scrollt
        KeyMapping.set(KEY_C, true);                  // Modus Halten, Stufe 4x
        assertEquals(70f / 4, fov(), 1e-3);
        assertTrue(scrollSwallowed(1));
        assertEquals(70f / 4.8f, fov(), 1e-3);
        // With sensitivity scaling 96 units give 96 · 0.15 / 4.8 = 3°; without it the full 14.4°
        // is added, 3 + 14.4 = 17.4.
        turn(p, 96, 0);
        assertEquals(3f, p.getYRot(), 1e-4);         // 96 · 0,15 / 4,8
        z.s("Empfindlichkeit anpassen").value = 0;
        turn(p, 96, 0);
        assertEquals(17.4f, p.getYRot(), 1e-4);
        // With Mausrad-Zoom off the scroll passes through and the level stays 4.8; with the key
        // released it passes too.
        z.s("Mausrad-Zoom").value = 0;
        assertFalse(scrollSwallowed(1));
        assertEquals(4.8f, ModuleManager.zoomLevel, 1e-4);
        z.s("Mausrad-Zoom").value = 1;
        KeyMapping.set(KEY_C, false);
        assertFalse(scrollSwallowed(-1));
        // Disabled: holding C neither zooms (fov 70) nor swallows scroll, and the stored level 4.8
        // is kept.
        z.enabled = false;
        KeyMapping.set(KEY_C, true);
        assertFalse(scrollSwallowed(-1));
        assertEquals(70f, fov(), 1e-3);
        assertEquals(4.8f, ModuleManager.zoomLevel, 1e-4);
        KeyMapping.set(KEY_C, false);
    }

    static Component stamp(String text) {
        return (Component) Hooks.call(ChatTimestampMixin.class, "brivalix$timestamp", Component.literal(text));
    }

    @Test
    void chatTimestamp() {
        TestHost.boot();
        Module c = ModuleManager.get("chat");
        Component plain = Component.literal("Hallo");
        // With the module off the handler returns the same object.
        assertSame(plain, Hooks.call(ChatTimestampMixin.class, "brivalix$timestamp", plain)); // Modul aus
        c.enabled = true;
        // Reading the clock before and after lets a minute change during the call still pass; the
        // stamp is the first sibling, gray by default.
        String before = LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm"));
        Component line = stamp("Hallo");
        String after = LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm"));
        String s = line.getString();
        assertTrue(s.equals("[" + before + "] Hallo") || s.equals("[" + after + "] Hallo"), s);
        assertEquals(0xAAAAAA, line.getSiblings().get(0).getStyle().getColor().getValue()); // Grau
        // Format 1 adds seconds and Farbe 9 gives 0xFF5555; with Zeitstempel 0 the line is
        // returned unchanged.
        c.s("Format").value = 1;
        c.s("Farbe").value = 9;  // Rot
        line = stamp("Hallo");
        assertTrue(line.getString().matches("\\[\\d\\d:\\d\\d:\\d\\d\\] Hallo"), line.getString());
        assertEquals(0xFF5555, line.getSiblings().get(0).getStyle().getColor().getValue());
        c.s("Zeitstempel").value = 0;
        assertSame(plain, Hooks.call(ChatTimestampMixin.class, "brivalix$timestamp", plain));
    }
}
