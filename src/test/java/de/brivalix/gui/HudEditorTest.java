/*
 * Exercises the HUD editor opened from the menu footer: moving the fps module by drag, snapping to
 * edges and centre lines, clamping to the screen, corner and wheel scaling, hiding, and the footer
 * buttons. After each step it checks both the module's fields and the block saved for it in the
 * config. Expected positions assume a screen 854 wide with its centre at 427,240.
 */
package de.brivalix.gui;

import static de.brivalix.gui.Drive.*;
import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonObject;

import de.brivalix.TestHost;
import de.brivalix.gclient.gui.HudEditorScreen;
import de.brivalix.gclient.module.Module;
import de.brivalix.gclient.module.ModuleManager;

import java.nio.file.Files;

import net.minecraft.client.gui.screens.Screen;

import org.junit.jupiter.api.Test;

/** HUD-Editor aus der Fußleiste des Menüs: ziehen, einrasten, Größe, ausblenden, Knöpfe. */
class HudEditorTest {

    /**
     * Reads one module's saved object under modules.<id> in brivalix.json.
     */
    private static JsonObject saved(String id) throws Exception {
        return json().getAsJsonObject("modules").getAsJsonObject(id);
    }

    /** Modul bei (2, 2) greifen; seine Ecke soll bei (x, y) landen. */
    private static void move(Module m, int x, int y) {
        // Grabbing 2 px inside the corner and dropping 2 px past the target keeps that offset, so
        // the corner lands on (x, y) unless snapping or clamping moves it.
        drag(m.x + 2, m.y + 2, x + 2, y + 2);
    }

    @Test
    void dragSnapResizeWheelHideAndButtons() throws Exception {
        TestHost.boot();
        Screen menu = menu();
        click("HUD bearbeiten");
        assertInstanceOf(HudEditorScreen.class, screen());
        Module fps = ModuleManager.get("fps");
        // A frame is drawn first so sw() and sh() reflect the module as drawn; w and h are kept
        // for the snap and clamp expectations.
        frame(0, 0);
        int w = fps.sw(), h = fps.sh();

        move(fps, 106, 56);
        assertEquals(106, fps.x);
        assertEquals(56, fps.y);
        assertEquals(106, saved("fps").get("x").getAsInt());
        // A drop at x 3 snaps to the edge 0; a drop 2 px right of and 3 px above the centred spot
        // snaps both axes to the centre lines, e.g. x = 427 - w/2.
        move(fps, 3, 56); // linker Rand
        assertEquals(0, fps.x);
        move(fps, 427 - w / 2 + 2, 240 - h / 2 - 3); // Mittelachsen
        assertEquals(427 - w / 2, fps.x);
        assertEquals(240 - h / 2, fps.y);
        // Dropping at 900,-50 is clamped inside the screen: x = 854 - w, y = 0.
        move(fps, 900, -50); // im Fenster halten
        assertEquals(854 - w, fps.x);
        assertEquals(0, fps.y);
        move(fps, 200, 100);

        // Ecke ziehen: eine Modulbreite nach rechts = doppelte Größe; höchstens 300 %
        drag(fps.x + w, fps.y + h, fps.x + w + fps.w, fps.y + h);
        // One module width to the right doubles the scale to 2 and saves it; dragging on to x 850
        // stops at 3, the 300 % cap.
        assertEquals(2f, fps.scale);
        assertEquals(2f, saved("fps").get("scale").getAsFloat());
        drag(fps.x + fps.sw(), fps.y + fps.sh(), 850, fps.y);
        assertEquals(3f, fps.scale);
        // Mausrad über dem Modul: je 10 %, nicht unter 50 %
        frame(fps.x + 4, fps.y + 4);
        // One notch down lowers 3.0 to 2.9; thirty more would go below zero but stop at 0.5, and
        // the Größe setting shows "50%", so setting, field and config agree.
        screen().mouseScrolled(mx, my, 0, -1);
        assertEquals(2.9f, fps.scale, 1e-4);
        for (int i = 0; i < 30; i++) screen().mouseScrolled(mx, my, 0, -1);
        assertEquals(0.5f, fps.scale);
        assertEquals("50%", fps.s("Größe").current());
        assertEquals(0.5f, saved("fps").get("scale").getAsFloat());

        // Button 3 hides the module and saves enabled false; it is re-enabled so the reset checks
        // still see it.
        click(fps.x + 2, fps.y + 2, 3); // Rechtsklick blendet aus
        assertFalse(fps.enabled || saved("fps").get("enabled").getAsBoolean());
        fps.enabled = true;

        // "Größen 100%" resets only the scale; "Zuruecksetzen" puts fps at 6,6 and stacks coords
        // below at 6 + max(18, fps.h + 4).
        click("Größen 100%");
        assertEquals(1f, fps.scale);
        assertEquals("100%", fps.s("Größe").current());
        click("Zuruecksetzen");
        Module coords = ModuleManager.get("coords");
        assertArrayEquals(new int[] {6, 6, 6, 6 + Math.max(18, fps.h + 4)}, new int[] {fps.x, fps.y, coords.x, coords.y});

        // Deleting the config before Fertig and again before Esc shows both exits save and return
        // to the same menu instance.
        move(fps, 300, 200);
        Files.delete(config());
        click("Fertig");
        assertSame(menu, screen());
        assertEquals(300, saved("fps").get("x").getAsInt());
        click("HUD bearbeiten");
        Files.delete(config());
        press(41);
        assertSame(menu, screen());
        assertTrue(Files.exists(config()));
    }
}
