/*
 * Each bridge menu is opened by feeding rx messages, buttons are pressed by label or index, and
 * the test checks what goes to the server through sent() and what runs as a chat command through
 * commands(). The consecutive exact-match checks rely on sent() and commands() returning only what
 * was recorded since the previous call, so each press is judged on its own.
 */
package de.brivalix.client;

import static de.brivalix.client.Bridge.*;
import static org.junit.jupiter.api.Assertions.*;

import de.brivalix.TestHost;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.server.level.ParticleStatus;

import org.junit.jupiter.api.Test;

/** Menüseiten der Server-Bridge und was ihre Knöpfe an den Server senden oder als Befehl ausführen. */
class BridgeMenuTest {

    /**
     * Exact and ordered: with no expected values this asserts that the press sent nothing, as for
     * the locked money toggle.
     */
    private static void sends(String label, String... expected) {
        press(label);
        assertEquals(List.of(expected), sent(), label);
    }

    @Test
    void homesEditAndDelete() throws Exception {
        welcome();
        // The first home carries icon 1, GOLD, PRIVATE and a base64 description; the second has
        // only name, world and coordinates, and is shown as public.
        rx("HOMES_BEGIN:2", "HOME:Basis|world|10|64|-5|1|GOLD|PRIVATE|" + b64("Mein Haus"), "HOME:Farm|world_nether|1|2|3",
                "HOMES_END", "OPEN:HOMES");
        String t = text();
        assertTrue(t.contains("Basis\nworld\nPRIVAT") && t.contains("Farm\nworld_nether\nÖFFENTLICH") && t.contains("SEITE 1 / 1"), t);
        press("HOME_CARD_TP:Basis");
        assertEquals(List.of("HOME_ACTION:TELEPORT:Basis"), sent());
        // Teleporting from a card closes the menu.
        assertNull(screen());

        rx("OPEN:HOMES");
        press("HOME_CARD_EDIT:Basis");
        assertEquals("BRIVALIX HOME_EDIT", title());
        assertTrue(text().contains("HOME BEARBEITEN\n"));
        press("ICON_NEXT");
        press("COLOR:CYAN");
        press("VISIBILITY");
        type(0, 5, "Basis2");
        // The rename is sent before the style, so the style message already uses the new name; the
        // icon goes from 1 to 2 with the one ICON_NEXT press, and PRIVATE flips to PUBLIC.
        sends("HOME_SAVE", "RENAME_HOME:Basis:Basis2", "HOME_STYLE:Basis2:2:CYAN:PUBLIC:" + b64("Mein Haus"), "HOMES");
        assertEquals("BRIVALIX HOMES", title());
        Properties icons = new Properties();
        // The icon choice is also kept in a local properties file, keyed by the lower-cased new
        // name.
        try (var in = Files.newInputStream(TestHost.configDir.resolve("brivalix-home-icons.properties"))) { icons.load(in); }
        assertEquals("2", icons.getProperty("basis2"));

        press("HOME_CARD_DEL:Farm");
        assertTrue(text().contains("HOME LÖSCHEN?\nFarm"));
        sends("HOME_DELETE_CANCEL", "HOMES");
        assertEquals("BRIVALIX HOMES", title());
        press("HOME_CARD_EDIT:Farm");
        press("HOME_EDIT_DELETE");
        // Cancelling a delete only reloads the list, while confirming sends the delete action
        // before the reload.
        sends("HOME_DELETE_CONFIRM", "HOME_ACTION:DELETE:Farm", "HOMES");

        press("HOME_CREATE");
        assertTrue(text().contains("HOME ERSTELLEN"));
        type(0, "Neu");
        type(1, "Am See");
        // A newly created home gets icon 0, GREEN and PUBLIC, and field 1 becomes its base64
        // description.
        sends("HOME_SAVE", "HOME_ACTION:CREATE:Neu", "HOME_STYLE:Neu:0:GREEN:PUBLIC:" + b64("Am See"), "HOMES");

        // Server ohne Bridge, Bearbeiten noch offen: Umbenennen als Befehl, kein Teleport
        press("HOME_CARD_EDIT:Basis");
        var edit = screen();
        // Switching to a server without the bridge while keeping the open edit screen makes saving
        // fall back to a rename chat command, with no teleport or bridge message.
        join(false);
        MC.gui.setScreen(edit);
        type(0, 5, "Haus");
        press("HOME_SAVE");
        assertEquals(List.of("renamehome Basis Haus"), commands());
    }

    @Test
    void settingsTogglesAndShortcuts() {
        welcome();
        rx("SETTINGS_BEGIN:17");
        // The canToggleMoney and tpaFriends entries are flipped from true to false before sending,
        // which makes the money display show as locked and the TPA friends toggle start off.
        rx(Arrays.stream(SETTINGS).map(s -> s.matches(".*(canToggleMoney|tpaFriends).*") ? s.replace("true", "false") : s).toArray(String[]::new));
        rx("SETTINGS_END", "MONEY_COLOR:GOLD", "OPEN:SETTINGS");
        sends("SPIELERCHAT [AN]", "TOGGLE:chatVisible");
        sends("STATUS AKTUALISIEREN", "SETTINGS");
        press("Privatsphäre");
        sends("TPA: FREUNDE [AUS]", "TOGGLE:tpaFriendsOnly");
        press("FREUNDE VERWALTEN");
        assertEquals(List.of("friend"), commands());
        assertNull(screen());

        rx("OPEN:SETTINGS");
        press("Geld & Handel");
        // The locked toggle sends nothing.
        sends("MONEY DISPLAY (GESPERRT) [AN]");
        sends("GELDFARBE: GOLD", "MONEY_COLOR_NEXT");
        press("Leistung");
        // This toggle changes the game's own particle option locally, and its label then shows the
        // new state.
        press("PARTIKEL REDUZIERT [AUS]");
        assertEquals(ParticleStatus.MINIMAL, MC.options.particles().get());
        assertTrue(labels().contains("PARTIKEL REDUZIERT [AN]"));
        press("Schnellzugriff");
        // Shortcut buttons run chat commands instead of bridge messages.
        press("CHUNK PERKS");
        assertEquals(List.of("chunkperk"), commands());

        // Clan data is loaded first so the settings page offers a Clan section whose button opens
        // the clan menu.
        rx("CLAN_BEGIN:" + b64("Nordlicht") + ":MEMBER:GOLD:1:0:0:1:0:0:0:0:false:false", "CLAN_END", "OPEN:SETTINGS");
        press("Clan");
        sends("CLAN-NACHRICHT SCHREIBEN", "CLAN");
        assertTrue(text().contains("CLAN-NACHRICHTEN"));
        rx("OPEN:SETTINGS");
        // ZURÜCK on the settings root closes the screen.
        press("ZURÜCK");
        assertNull(screen());
    }

    /** RTP-Knöpfe ohne Beschriftung: 0-3 Karten, 4 TELEPORTIEREN, 5 DUEL QUEUE, 6 WECHSELN; Queue: 4 VERLASSEN, 5 ZURÜCK. */
    @Test
    void rtpAndDuelQueue() {
        welcome();
        rx("OPEN:RTP");
        // Button 1 is the second target card, which per the assertion is the Nether.
        click(button(1));
        assertTrue(text().contains("ZIEL: NETHER"));
        // WECHSELN cycles the target, here from Nether to End.
        click(button(6));
        assertTrue(text().contains("TELEPORTIEREN") && text().contains("ZIEL: END"));
        click(button(4));
        assertEquals(List.of("rtp end"), commands());
        assertNull(screen());
        rx("OPEN:RTP");
        click(button(3));
        click(button(4));
        // Here any one of the three dimension commands is accepted instead of a fixed target.
        assertTrue(List.of("rtp overworld", "rtp nether", "rtp end").containsAll(commands()));
        rx("OPEN:RTP");
        click(button(5));
        assertTrue(text().contains("DUEL-WARTESCHLANGE"));
        // Inside the duel queue, button 2 queues for the End directly.
        click(button(2));
        assertEquals(List.of("rtp duel end"), commands());
        rx("OPEN:RTP");
        click(button(5));
        // The first press of button 5 enters the queue screen and the second goes back to the RTP
        // page.
        click(button(5));
        assertEquals("BRIVALIX RTP", title());
        click(button(5));
        click(button(4));
        assertEquals(List.of("rtp duel leave"), commands());
        // The whole RTP flow runs as chat commands; no bridge message is sent.
        assertEquals(List.of(), sent());
    }

    @Test
    void adminShopProductsAndConfirmIncludingSmpCategories() {
        welcome();
        rx("SERVER_BRAND:SMP", "OPEN:ADMINSHOP");
        // The brand decides the shop categories: SMP here, while CHUNKSMP further down swaps in
        // claims and chest shop.
        assertEquals(List.of("SPAWNER", "HOME-UPGRADES", "ORDER-PLÄTZE", "AUKTIONSHAUS", "ZURÜCK"), labels());
        sends("AUKTIONSHAUS", "SHOP_LIST:AUCTION");
        // Five products fill two pages: the +10 item is button 3 on page 1, and the +20 item lands
        // on page 2.
        rx("SHOP_BEGIN:AUCTION:300:5", "SHOP_ITEM:AUCTION:A1:1:100", "SHOP_ITEM:AUCTION:A3:3:250", "SHOP_ITEM:AUCTION:A5:5:400",
                "SHOP_ITEM:AUCTION:A10:10:700", "SHOP_ITEM:AUCTION:A20:20:900", "SHOP_END");
        String t = text();
        assertTrue(t.contains("AUKTIONSHAUS\nGUTHABEN: 300 SHARDS\nSEITE 1 / 2") && t.contains("+1 AUKTIONSPLÄTZE\n100 SHARDS"), t);
        press(">");
        // Labels that are too long are cut off with an ellipsis.
        assertTrue(text().contains("SEITE 2 / 2") && text().contains("+20 AUKTIONSPLÄT…"));
        press("<");
        click(button(1));
        assertTrue(text().contains("+3 AUKTIONSPLÄTZE\nPREIS: 250 SHARDS\nBEREIT ZUM KAUF"));
        press("KAUFEN");
        assertTrue(text().contains("KAUF BESTÄTIGEN\n+3 AUKTIONSPLÄTZE\nPREIS: 250 SHARDS"));
        // Cancelling the confirm step returns to the product list; the exact check further down
        // shows it sent nothing.
        press("ABBRECHEN");
        assertEquals("BRIVALIX SHOP_PRODUCTS", title());
        click(button(3));
        press("KAUFEN");
        // A confirmed purchase sends the buy and then reloads the same category.
        sends("KAUF BESTÄTIGEN", "SHOP_BUY:AUCTION:A10", "SHOP_LIST:AUCTION");
        assertEquals("BRIVALIX SHOP_PRODUCTS", title());

        press("ZURÜCK ZUM SHOP");
        rx("SERVER_BRAND:CHUNKSMP");
        assertEquals(List.of("SPAWNER", "HOME-UPGRADES", "CLAIMS", "CHESTSHOP", "ZURÜCK"), labels());
        sends("CLAIMS", "SHOP_LIST:CLAIM");
    }

    @Test
    void claimsAndClaimFlags() {
        welcome();
        rx("OPEN:CLAIMS");
        assertTrue(text().contains("CHUNK CLAIMS"));
        press("CHUNK CLAIMEN");
        assertEquals(List.of("chunk claim"), commands());
        rx("OPEN:CLAIMS");
        // Text field 2 holds the teleport name that SPEICHERN turns into a command.
        type(2, "Eck");
        press("SPEICHERN");
        assertEquals(List.of("chunk tpname Eck"), commands());
        rx("OPEN:CLAIMS");
        press("GEBIET BENENNEN");
        // This button opens the chat box prefilled with the command instead of running it.
        assertEquals("/chunk name ", ((ChatScreen) screen()).initial);
        rx("OPEN:CLAIMS");
        sends("FLAGS / SCHUTZ", "CLAIM_FLAGS");
        // A loading text shows until the flag state arrives.
        assertTrue(text().contains("Claim-Einstellungen werden geladen …"));
        // The two booleans come before a key=value list of flag tiles; going from true:true to
        // true:false swaps the hint text for the read-only note.
        rx("CLAIM_FLAGS_STATE:true:true:PLAYER_ENTRY=1,PVP=0,REDSTONE=1,PUBLIC_INTERACT=0,PUBLIC_CONTAINERS=0,"
                + "MOB_SPAWNING=1,FIRE_SPREAD=0,TNT=0,EXPLOSIONS=0,ENDER_PEARLS=1");
        String t = text();
        assertTrue(t.contains("Klicke eine Kachel zum Umschalten.") && t.contains("Spielerzutritt\nAN") && t.contains("PvP\nAUS"), t);
        // Tiles send their flag key, and the new state only shows after the next
        // CLAIM_FLAGS_STATE.
        sends("CLAIM_FLAG:PVP", "CLAIM_FLAG:PVP");
        rx("CLAIM_FLAGS_STATE:true:false:PLAYER_ENTRY=1,PVP=1,REDSTONE=1,PUBLIC_INTERACT=0,PUBLIC_CONTAINERS=0,"
                + "MOB_SPAWNING=1,FIRE_SPREAD=0,TNT=0,EXPLOSIONS=0,ENDER_PEARLS=1");
        assertTrue(text().contains("Nur Besitzer oder Flag-Admins können ändern.") && text().contains("PvP\nAN"));
        // Even under the read-only note, pressing a tile still sends the toggle.
        sends("CLAIM_FLAG:PVP");
        sends("FLAGS AKTUALISIEREN", "CLAIM_FLAGS");
        press("ZURÜCK ZU CLAIMS");
        assertEquals("BRIVALIX CLAIMS", title());
    }

    @Test
    void clanNineTabs() {
        welcome();
        // With no clan (name "-") and one invite, the page offers creating a clan and accepting
        // that invite.
        rx("CLAN_BEGIN:-:NEWCOMER:WHITE:0:0:0:0:0:1:0:0:false:false", "CLAN_INVITE:" + b64("Sturm"), "CLAN_END", "OPEN:CLAN");
        press("CLAN ERSTELLEN");
        type(0, "Nordlicht");
        // Text prompts send their input in base64 and then reload the clan page.
        sends("CLAN_PROMPT_SEND", "CLAN_ACTION:TEXT:CREATE:" + b64("Nordlicht"), "CLAN");
        press("MITGLIEDER");
        sends("BEITRETEN: Sturm", "CLAN_ACTION:ACCEPT:" + b64("Sturm"), "CLAN");

        // A leader with members and one clan home makes the remaining tabs usable.
        rx("CLAN_BEGIN:" + b64("Nordlicht") + ":LEADER:GOLD:3:0:0:2:2:0:1:0:true:true",
                "CLAN_MEMBER:" + b64("Anna") + ":LEADER:true:true", "CLAN_MEMBER:" + b64("Bob") + ":MEMBER:true:false",
                "CLAN_HOME_ROW:" + b64("Basis") + ":" + b64("world") + ":1:2:3", "CLAN_END");
        press("ÜBERSICHT");
        sends("AKTUALISIEREN", "CLAN");
        press("SPIELER EINLADEN");
        type(0, "Carl");
        sends("CLAN_PROMPT_SEND", "CLAN_ACTION:TEXT:INVITE:" + b64("Carl"), "CLAN");
        press("CLANBANK BEFEHLE");
        // Cancelling a prompt sends only the cancel message.
        sends("CLAN_PROMPT_CANCEL");
        assertTrue(labels().contains("CLAN-HOMES ANSEHEN"));

        press("NEUIGKEITEN");
        type(0, "Treffen um 8");
        sends("ANKÜNDIGUNG SENDEN", "CLAN_ANNOUNCE_SEND:" + b64("Treffen um 8"));

        press("AUSSEHEN");
        // Colour buttons are labeled with their message, so label and expected message are the
        // same.
        sends("CLAN_COLOR:AQUA", "CLAN_COLOR:AQUA");
        press("CLAN_COLOR_TARGET");
        // After CLAN_COLOR_TARGET the same swatch sets the secondary colour instead.
        sends("CLAN_COLOR:RED", "CLAN_STYLE_SECONDARY:RED");
        sends("CLAN_STYLE_TOGGLE:BOLD", "CLAN_STYLE_TOGGLE:BOLD");

        press("CLAN-CHAT");
        type(0, "hallo ihr");
        sends("NACHRICHT SENDEN", "CLAN_CHAT_SEND:" + b64("hallo ihr"));

        press("MITGLIEDER");
        press("CLAN_MEMBER:Bob");
        // Member actions name the member in base64 and then reload the page.
        sends("ASSASSIN", "CLAN_ACTION:RANK_NAME:" + b64("Bob") + ":ASSASSIN", "CLAN");
        sends("ENTFERNEN", "CLAN_ACTION:KICK_NAME:" + b64("Bob"), "CLAN");

        press("CLAN-DUELL");
        sends("TEAMS VERWALTEN (1v1 / 2v2 / 3v3)", "CLAN_ACTION:DUEL_TEAMS_OPEN");
        sends("CLAN-TEAM 1 IN QUEUE", "CLAN_ACTION:DUEL_TEAMS_QUEUE:1");
        sends("CLAN-TEAM 2 IN QUEUE", "CLAN_ACTION:DUEL_TEAMS_QUEUE:2");
        sends("CLAN-DUELL QUEUE VERLASSEN", "CLAN_ACTION:DUEL_LEAVE");

        press("CLAN-HOME");
        sends("CLAN_HOME:Basis", "CLAN_ACTION:HOME_TELEPORT:" + b64("Basis"), "CLAN");
        sends("CLAN_HOME_DELETE:Basis", "CLAN_ACTION:TEXT:HOME_DELETE:" + b64("Basis"), "CLAN");
        press("CLAN-HOME ERSTELLEN");
        type(0, "Turm");
        sends("CLAN_PROMPT_SEND", "CLAN_ACTION:TEXT:HOME_SET:" + b64("Turm"), "CLAN");

        press("ALLE CLANS");
        sends("RANGLISTE AKTUALISIEREN", "CLAN");

        sends("EINSTELLUNGEN", "SETTINGS");
        sends("CLAN-CHAT [?]", "TOGGLE:clanChatVisible");
        sends("CLAN VERLASSEN / AUFLÖSEN", "CLAN_ACTION:DISBAND", "CLAN");
        sends("ZUR EINSTELLUNGEN-SEITE", "SETTINGS");
        assertTrue(labels().contains("CLAN-MENÜ ÖFFNEN"));
        // Every clan action here goes out as a bridge message; none runs as a chat command.
        assertEquals(List.of(), commands());
    }

    @Test
    void guiScaleHeldAtTwoWhileCustomScreenOpen() {
        // While a custom bridge screen is open the GUI scale is held at 2 on every tick, even
        // after the option is changed; closing the screen restores the player's value of 3.
        welcome();
        MC.options.guiScale().set(3);
        rx("OPEN:HOMES");
        assertEquals(2, MC.options.guiScale().get());
        press("HOME_CREATE");
        TestHost.tick(1);
        assertEquals(2, MC.options.guiScale().get());
        MC.options.guiScale().set(4);
        TestHost.tick(1);
        // The value 4 set by hand is overwritten back to 2 within one tick.
        assertEquals(2, MC.options.guiScale().get());
        MC.gui.setScreen(null);
        TestHost.tick(1);
        // The restored value is the 3 set before the screen opened, not the 4 set while it was
        // open.
        assertEquals(3, MC.options.guiScale().get());
    }
}
