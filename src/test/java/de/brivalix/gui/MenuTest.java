/*
 * Covers the GlowScreen menu: tab switching, the Mods tab's filters, search and tile switches, one
 * module's settings page and actions, the Options tab with its links to vanilla screens, and
 * closing. After each action it checks the static module state and brivalix.json. Text checks go
 * through Drive.has, where surrounding "\n" marks whole labels, so "\nFunktion\n" does not match
 * inside "Funktionen".
 */
package de.brivalix.gui;

import static de.brivalix.gui.Drive.*;
import static org.junit.jupiter.api.Assertions.*;

import de.brivalix.TestHost;
import de.brivalix.gclient.gui.GlowScreen;
import de.brivalix.gclient.gui.UI;
import de.brivalix.gclient.module.Module;
import de.brivalix.gclient.module.ModuleManager;
import de.brivalix.gclient.module.Waypoints;

import java.nio.file.Files;

import net.minecraft.client.gui.screens.Screen;

import org.junit.jupiter.api.Test;

/** Das Menü (GlowScreen): Reiter, Mods-Reiter, Modulseite, Optionen-Reiter, Schließen. */
class MenuTest {

    /**
     * Reads modules.<module>.settings.<key>; switches and steppers are stored as ints, e.g. 0 for
     * a switched-off row, and the saved key "Groesse" differs from the shown label Größe.
     */
    private static int saved(String module, String key) throws Exception {
        return json().getAsJsonObject("modules").getAsJsonObject(module).getAsJsonObject("settings").get(key).getAsInt();
    }

    private static boolean savedOn(String module) throws Exception {
        return json().getAsJsonObject("modules").getAsJsonObject(module).get("enabled").getAsBoolean();
    }

    /** Filter „Alle“, dann ins Suchfeld daneben tippen. */
    private static void search(String q) {
        // The search field is taken to be 440 px right of the "Alle" filter on the same row; type
        // clears it with backspaces so queries don't stack.
        click("Alle");
        type(new int[] {find("Alle")[0] + 440, find("Alle")[1]}, q);
    }

    @Test
    void tabsSwitchLastTabStaysAndCloseSaves() throws Exception {
        TestHost.boot();
        Screen menu = menu();
        // Pairs of tab label and a text only that tab draws; each click must show its partner.
        String[] tabs = {"Cosmetics", "Alle ablegen", "Emotes", "Emote-Rad:", "Freunde", "Spielername",
                "Optionen", "MINECRAFT", "Mods", "⚙ Optionen"};
        for (int i = 0; i < tabs.length; i += 2) {
            click(tabs[i]);
            has(tabs[i + 1]);
        }
        // Emotes stays selected so the reopened menu, a new instance, proves the last tab is kept;
        // deleting the config first proves Esc and × each write it.
        click("Emotes");
        Files.deleteIfExists(config());
        press(41); // Esc
        assertNull(screen());
        assertTrue(Files.exists(config()));
        assertNotSame(menu, menu());
        has("Emote-Rad:");
        Files.deleteIfExists(config());
        click("×");
        assertNull(screen());
        assertTrue(Files.exists(config()));
    }

    @Test
    void modsTabFiltersSearchesTogglesAndOpensPages() throws Exception {
        TestHost.boot();
        menu();
        click("Mods");
        // Each filter changes which tiles are drawn; the "\n…\n" framing checks category labels
        // and the label before "⚙".
        click("HUD");
        has("!\nFunktion\n");
        click("Funktionen");
        has("\nFunktion\n", "!\nHUD\n⚙");
        click("FPS");
        has("\nFPS\n⚙", "!\nFunktion\n");
        click("Aktiv");
        has("Koordinaten", "!Totem-Zähler");

        // Search matches descriptions too: "himmelsrichtung" finds Kompass by its text, "totem" by
        // name.
        search("himmelsrichtung"); // Beschreibung des Kompasses
        has("Kompass", "!Koordinaten");
        search("totem"); // Name
        has("Totem-Zähler", "!Kompass");

        // Schalter auf der Kachel
        Module totem = ModuleManager.get("totem");
        // The tile's switch sits 61 px right of its "⚙ Optionen" label; each click flips enabled
        // and saves, and && / || make field and config agree.
        int[] o = find("⚙ Optionen");
        click(o[0] + 61, o[1], 1);
        assertTrue(totem.enabled && savedOn("totem"));
        click(o[0] + 61, o[1], 1);
        assertFalse(totem.enabled || savedOn("totem"));

        // The gear opens the module page with name, description and the state button; "< Zurück"
        // returns to the tab.
        click("⚙ Optionen");
        has("Totem-Zähler\nWie viele Totems", "Deaktiviert");
        click("< Zurück");
        has("Funktionen");
    }

    @Test
    void modulePageTogglesStepsSettingsAndRunsActions() throws Exception {
        // Booting at x 20.5 makes a waypoint set here record x 20.
        TestHost.boot(20.5, 70, -3.5);
        Module fps = ModuleManager.get("fps");
        menu();
        click("Mods");
        click("Alle");
        // The state button shows the current state, so clicking "Aktiviert" turns the module off
        // and "Deaktiviert" back on.
        click("⚙ Optionen"); // erste Kachel: FPS
        has("Zeigt deine Bilder pro Sekunde");
        click("Aktiviert");
        assertFalse(fps.enabled || savedOn("fps"));
        click("Deaktiviert");
        assertTrue(fps.enabled);

        // Größe: linke Hälfte zurück, rechte weiter, Rechtsklick zurück; onChange setzt die Skalierung
        int[] l = findAfter("Größe", "‹"), r = findAfter("Größe", "›");
        // Größe steps by 0.25 around index 2 = 1.0: one step left gives index 1 and 0.75, two
        // right give index 3 and 1.25, and a right-click returns to index 2.
        click(l);
        assertEquals(0.75f, fps.scale);
        assertEquals(1, saved("fps", "Groesse"));
        click(r);
        click(r);
        assertEquals(1.25f, fps.scale);
        assertEquals(3, saved("fps", "Groesse"));
        click(r[0], r[1], 3);
        assertEquals(1.0f, fps.scale);
        assertEquals(2, saved("fps", "Groesse"));
        // Clicking the "An" following Hintergrund switches it off and saves 0.
        click(findAfter("Hintergrund", "An")); // Schalter-Zeile
        assertEquals(0, saved("fps", "Hintergrund"));

        // Aktionen unten in der Liste
        fps.x = 300;
        // One step down beforehand proves "Position zurücksetzen" restores only x (6) and keeps
        // 0.75, while "Auf Standard zurücksetzen" restores scale and settings; scroll(-20) reaches
        // the actions at the list's end.
        click(l);
        scroll(-20);
        click("Position zurücksetzen");
        assertEquals(6, fps.x);
        assertEquals(0.75f, fps.scale);
        click("Auf Standard zurücksetzen");
        assertEquals(1f, fps.scale);
        assertEquals(1, fps.s("Hintergrund").value);
        assertEquals(2, saved("fps", "Groesse"));
        click("< Zurück");

        // The query finds the waypoints module by its description; adding saves at once,
        // delete-last removes one, delete-all empties the saved array.
        search("taste n setzt"); // Wegpunkte
        click("⚙ Optionen");
        scroll(-20);
        int before = Waypoints.list.size();
        click("Wegpunkt hier setzen");
        click("Wegpunkt hier setzen");
        assertEquals(before + 2, Waypoints.list.size());
        assertEquals(20, Waypoints.list.get(before).x);
        assertEquals(before + 2, json().getAsJsonArray("waypoints").size());
        click("Letzten Wegpunkt löschen");
        assertEquals(before + 1, Waypoints.list.size());
        click("Alle Wegpunkte löschen");
        assertEquals(0, json().getAsJsonArray("waypoints").size());
        click("< Zurück");
    }

    @Test
    void optionsTabRowsScreensAndResetAll() throws Exception {
        TestHost.boot();
        Screen menu = menu();
        click("Optionen");
        has("60 FPS");
        // Switching "HUD anzeigen" off hides the "60 FPS" HUD text on the next frame and saves 0
        // under client; the second click restores it.
        int[] hud = findAfter("HUD anzeigen", "An"); // Zeile schaltet das eigene HUD
        click(hud);
        assertFalse(ModuleManager.clientOn("HUD anzeigen"));
        has("!60 FPS");
        assertEquals(0, saved("client", "HUD anzeigen"));
        click(hud);
        int[] acc = findAfter("Akzentfarbe", "›");
        // One step on Akzentfarbe sets UI.ACCENT to purple; the right-click resets it for later
        // checks.
        click(acc);
        assertEquals(0xFF9A5CFF, UI.ACCENT); // Lila
        click(acc[0], acc[1], 3);

        String[] screens = {"Alle Optionen", "OptionsScreen", "Video / Grafik", "VideoSettingsScreen",
                "Musik & Sound", "SoundOptionsScreen", "Steuerung", "ControlsScreen", "Tastenbelegung", "KeyBindsScreen",
                "Skin-Anpassung", "SkinCustomizationScreen", "Chat", "ChatOptionsScreen",
                "Barrierefreiheit", "AccessibilityOptionsScreen", "Sprache", "LanguageSelectScreen"};
        // Esc must return to the same menu instance as parent; the frame redraws so the next find
        // sees current labels.
        for (int i = 0; i < screens.length; i += 2) {
            click(screens[i]);
            assertEquals(screens[i + 1], screen().getClass().getSimpleName());
            press(41); // zurück zum Elternbildschirm
            assertSame(menu, screen());
            frame();
        }

        // Alles zurücksetzen: erst der zweite Klick binnen 3 s
        Module fps = ModuleManager.get("fps"), totem = ModuleManager.get("totem");
        // The first click only relabels to "Wirklich? Nochmal"; after 3.1 s that lapses, so
        // clicking again re-arms, and only a click on the prompt resets scale and disables totem.
        fps.setScale(2f);
        totem.enabled = true;
        click("Alles zurücksetzen");
        assertEquals(2f, fps.scale);
        has("Wirklich? Nochmal");
        Thread.sleep(3100);
        frame();
        click("Alles zurücksetzen");
        assertEquals(2f, fps.scale);
        click("Wirklich? Nochmal");
        assertEquals(1f, fps.scale);
        assertFalse(totem.enabled || savedOn("totem"));
        has("Alles zurücksetzen");
    }
}
