/*
 * Exercises the friends feature end to end: peers seed the service over HTTP, the client signs in
 * through a session join and syncs, and the tests act through the Freunde tab. Each check covers
 * both the client's own lists and what peers see from the service. The tests run in order and
 * share one signed-in session. connect seeds the starting state only once, so later tests tolerate
 * friends, requests and unread counts left by earlier ones. Some tests toggle client settings and
 * restore them, and the last one leaves the world through a join.
 */
package de.brivalix.friends;

import static de.brivalix.friends.Ui.*;
import static org.junit.jupiter.api.Assertions.*;

import de.brivalix.TestHost;
import de.brivalix.gclient.friends.Friends;
import de.brivalix.gclient.module.ModuleManager;

import com.google.gson.JsonObject;
import com.mojang.authlib.minecraft.MinecraftSessionService;

import java.util.List;

import net.minecraft.client.gui.screens.ConnectScreen;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Freunde über Friends.tick gegen den Ersatz-Dienst, bedient im Reiter „Freunde“; die anderen Spieler per HTTP. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class FriendsTest {
    /** Vor der Anmeldung angelegt: Freundin mit altem Chat, Anfrage an uns, eigene Anfrage, Gesperrter. */
    static Peer alma, wim, zora, yuri;
    /**
     * Size of the session join log taken after seeding, -1 until connect has seeded; the first
     * test checks only the joins after it.
     */
    static int clientJoins = -1;

    /** Mod starten, Freunde-Reiter offen, angemeldet und erster Abgleich da. */
    static void connect() throws Exception {
        if (MC.player == null) TestHost.boot();
        // Seeds once for the whole class: Alma and we request each other and share an old message,
        // Zora holds our request, Yuri is blocked, and Wim's request to us stays open.
        if (alma == null) {
            Peer self = Peer.join("Spieler", MC.getUser().getProfileId());
            alma = Peer.join("Alma");
            wim = Peer.join("Wim");
            zora = Peer.join("Zora");
            yuri = Peer.join("Yuri");
            alma.post("friends/request", "name", "Spieler");
            self.post("friends/request", "name", "Alma");
            self.post("friends/message", "to", alma.uuid, "text", "Alte Nachricht");
            self.post("friends/request", "name", "Zora");
            self.post("friends/block", "uuid", yuri.uuid);
            wim.post("friends/request", "name", "Spieler");
            clientJoins = MinecraftSessionService.JOINS.size();
        }
        freunde();
        until("angemeldet", () -> Friends.connected() && Friends.ready);
    }

    /** Peer, mit dem wir befreundet sind (er fragt, wir fragen zurück), nie online gewesen. */
    static Peer friend(String name) {
        // Both sides request, the peer first and then the client, and the wait is on the client's
        // own friend list showing the peer.
        Peer p = Peer.join(name);
        p.post("friends/request", "name", "Spieler");
        Friends.request(name);
        until(name + " befreundet", () -> Friends.friend(p.uuid) != null);
        return p;
    }

    /**
     * A sync posted as p also reports p's server and the showServer flag; the notification test
     * relies on it to bring p online for the client.
     */
    static JsonObject sync(Peer p, String server, boolean show) {
        return p.post("friends/sync", "server", server, "showServer", show, "since", 0);
    }

    /** Der Server, den p bei uns sieht. */
    static String seenBy(Peer p) {
        // Reads the first friend in p's reply, so it assumes we are p's only friend; an empty
        // string means our server is hidden from p.
        return sync(p, "Einzelspieler", true).getAsJsonArray("friends").get(0).getAsJsonObject().get("server").getAsString();
    }

    @Test
    @Order(1)
    void signInGivesTokenAndNextSyncFillsLists() throws Exception {
        connect();
        // The join must carry both the own profile id and the session access token.
        assertTrue(MinecraftSessionService.JOINS.stream().skip(clientJoins).anyMatch(j ->
                j.profileId().equals(MC.getUser().getProfileId()) && j.accessToken().equals(MC.getUser().getAccessToken())));
        assertEquals(MC.getUser().getProfileId().toString(), Friends.myUuid);
        String t = text();
        // The expected texts come from the seeded state; Alma's old message is not yet in the
        // client's chat store, and Wim's request is not announced in game chat.
        for (String s : List.of("ANFRAGEN (1)", "Wim", "GESENDET", "Zora", "FREUNDE (0/1)", "Alma", "GESPERRT", "Yuri"))
            assertTrue(t.contains(s), s + "\n" + t);
        assertTrue(Friends.chat(alma.uuid).isEmpty());
        assertFalse(chat().contains("Wim"), chat());
    }

    @Test
    @Order(2)
    void requestThenAcceptOrDecline() throws Exception {
        connect();
        Peer bert = Peer.join("Bert"), cleo = Peer.join("Cleo"), dana = Peer.join("Dana"), emil = Peer.join("Emil");
        bert.post("friends/request", "name", "Spieler");
        cleo.post("friends/request", "name", "Spieler");
        type("Freund", "Dana");
        until("gesendet", () -> shows("Anfrage an Dana gesendet") && shows("Bert") && shows("Cleo") && shows("Dana"));
        // Dana's own sync must list exactly one incoming request, from us.
        assertEquals(List.of(Friends.myUuid), dana.post("friends/sync").getAsJsonArray("incoming").asList().stream()
                .map(e -> e.getAsJsonObject().get("uuid").getAsString()).toList());

        clickRow("Bert", "✔");
        until("angenommen", () -> shows("Freundschaft angenommen") && Friends.friend(bert.uuid) != null);
        clickRow("Cleo", "✖");
        until("abgelehnt", () -> shows("Anfrage abgelehnt") && !shows("Cleo"));
        // Declining leaves Cleo with neither a pending request nor a friendship.
        assertEquals(0, cleo.post("friends/sync").getAsJsonArray("outgoing").size());
        assertEquals(0, cleo.post("friends/sync").getAsJsonArray("friends").size());

        dana.post("friends/respond", "uuid", Friends.myUuid, "accept", true);
        // Dana's acceptance must also drop her from the client's outgoing list.
        until("Dana nimmt an", () -> Friends.friend(dana.uuid) != null && Friends.outgoing.stream().noneMatch(p -> p.name().equals("Dana")));

        emil.post("friends/request", "name", "Spieler");
        type("Freund", "Emil");
        // Because Emil has already asked, adding him makes a friendship at once instead of a
        // request.
        until("sofort befreundet", () -> shows("Ihr seid jetzt befreundet!") && Friends.friend(emil.uuid) != null);
    }

    @Test
    @Order(3)
    void withdrawSentRequest() throws Exception {
        connect();
        Peer gina = Peer.join("Gina");
        type("Freund", "Gina");
        // The wait is on the outgoing list itself, not on the status text.
        until("gesendet", () -> Friends.outgoing.stream().anyMatch(p -> p.uuid().equals(gina.uuid)));
        clickRow("Gina", "✖");
        until("zurückgezogen", () -> Friends.outgoing.stream().noneMatch(p -> p.uuid().equals(gina.uuid)) && !shows("Gina"));
        assertEquals(0, gina.post("friends/sync").getAsJsonArray("incoming").size());
    }

    @Test
    @Order(4)
    void removeFriendNeedsTwoClicks() throws Exception {
        connect();
        Peer rolf = friend("Rolf");
        clickRow("Rolf");
        click("Entfernen");
        // The first click only turns the button into a confirmation, so the service still lists
        // the friendship.
        assertTrue(shows("Wirklich?"));
        assertEquals(1, rolf.post("friends/sync").getAsJsonArray("friends").size());
        click("Wirklich?");
        // Removing the friend also closes the chat that the row click opened.
        until("entfernt", () -> Friends.friend(rolf.uuid) == null && Friends.openChat == null);
        assertEquals(0, rolf.post("friends/sync").getAsJsonArray("friends").size());
    }

    @Test
    @Order(5)
    void chatHistoryUnreadBadgeAndSend() throws Exception {
        connect();
        long since = alma.post("friends/sync").get("now").getAsLong();
        // Unread count from the tab label, which reads "Freunde" with no unread messages or
        // "Freunde N" otherwise; substring(8) skips "Freunde ", so "Freunde 3" gives 3, and the
        // two new messages must then make it 5.
        int base = tab().equals("Freunde") ? 0 : Integer.parseInt(tab().substring(8));
        alma.post("friends/message", "to", Friends.myUuid, "text", "Bist du da?");
        alma.post("friends/message", "to", Friends.myUuid, "text", "Hallo?");
        until("ungelesen", () -> tab().equals("Freunde " + (base + 2)));

        clickRow("Alma");
        until("Verlauf", () -> shows("Alte Nachricht") && shows("Bist du da?") && shows("Hallo?"));
        // Opening the chat reads Alma's messages, so the label returns to the earlier count and
        // Alma has no unread entry.
        assertEquals(base == 0 ? "Freunde" : "Freunde " + base, tab());
        assertNull(Friends.unread.get(alma.uuid));

        type("Nachricht", "Hallo Alma");
        until("gesendet", () -> shows("Hallo Alma"));
        // Only messages after the captured server time are requested, so the sent text must be
        // among the newest.
        JsonObject got = alma.post("friends/sync", "since", since);
        assertTrue(got.getAsJsonArray("messages").asList().stream().anyMatch(m ->
                m.getAsJsonObject().get("text").getAsString().equals("Hallo Alma")
                        && m.getAsJsonObject().get("from").getAsString().equals(Friends.myUuid)), got.toString());
    }

    @Test
    @Order(6)
    void blockAndUnblock() throws Exception {
        connect();
        Peer kai = friend("Kai");
        clickRow("Kai");
        click("⋯");
        click("Sperren");
        click("Wirklich sperren?");
        until("gesperrt", () -> shows("Spieler gesperrt") && Friends.friend(kai.uuid) == null
                && Friends.blocked.stream().anyMatch(p -> p.uuid().equals(kai.uuid)));
        kai.post("friends/request", "name", "Spieler");
        // While Kai is blocked, his request is refused with a non-200 status; after unblocking,
        // the same request is accepted.
        assertNotEquals(200, kai.code);
        // ganz nach unten gerollt, steht der letzte Eintrag am unteren Rand der Liste
        for (int i = 0; i < 30; i++) { MC.gui.screen().mouseScrolled(mx, my, 0, -1); frame(mx, my); }
        // After scrolling to the end, the blocked entry is found by its section and name, and
        // index 1 holds its y coordinate.
        int[] last = find("GESPERRT", "Kai");
        assertTrue(last[1] > 330 && last[1] < 365, last[1] + "\n" + text()); // Listenrand unten bei 365

        clickRow("Kai", "Entsperren");
        until("entsperrt", () -> shows("Sperre aufgehoben") && Friends.blocked.stream().noneMatch(p -> p.uuid().equals(kai.uuid)));
        kai.post("friends/request", "name", "Spieler");
        assertEquals(200, kai.code);
    }

    @Test
    @Order(7)
    void reportNeedsTwoClicks() throws Exception {
        connect();
        Peer pia = friend("Pia");
        clickRow("Pia");
        click("⋯");
        click("Melden");
        // The first click only asks for confirmation, so no report exists yet.
        assertTrue(TestHost.friends.reports().isEmpty());
        click("Wirklich melden?");
        until("gemeldet", () -> shows("Danke! Das Team"));
        // Exactly one report, from us about Pia, with the fixed reason text.
        assertEquals(List.of(Friends.myUuid + " " + pia.uuid + " Gemeldet aus dem Chat"), TestHost.friends.reports()
                .stream().map(r -> r.from() + " " + r.uuid() + " " + r.reason()).toList());
    }

    @Test
    @Order(8)
    void chatNotificationsFollowTheSettings() throws Exception {
        connect();
        Peer nora = friend("Nora"), nils = friend("Nils"), quin = Peer.join("Quin");
        sync(nora, "Einzelspieler", true);
        until("online", () -> chat().contains("Nora §7ist jetzt online §8(Einzelspieler)"));
        assertEquals("Einzelspieler", seenBy(nora));
        quin.post("friends/request", "name", "Spieler");
        until("Anfrage", () -> chat().contains("Quin §7möchte mit dir befreundet sein"));
        nora.post("friends/message", "to", Friends.myUuid, "text", "Laut");
        until("Nachricht", () -> chat().contains("§fNora§7: §fLaut"));

        // Turns off online notices, chat messages and showing our server; the finally block turns
        // each back with one more next().
        ModuleManager.client().s("Meldung, wenn Freunde online kommen").next();
        ModuleManager.client().s("Nachrichten im Chat anzeigen").next();
        ModuleManager.client().s("Freunden meinen Server zeigen").next();
        try {
            until("Server verborgen", () -> seenBy(nora).isEmpty());
            sync(nils, "Einzelspieler", false);
            nora.post("friends/message", "to", Friends.myUuid, "text", "Leise");
            // Waiting for Nils to be online and for Nora's message in the client store proves that
            // both events arrived, so their absence from game chat comes from the settings.
            until("still angekommen", () -> Friends.friend(nils.uuid).online()
                    && Friends.chat(nora.uuid).stream().anyMatch(m -> m.text().equals("Leise")));
            assertFalse(chat().contains("Nils §7ist jetzt online"), chat());
            assertFalse(chat().contains("Leise"), chat());
        } finally {
            ModuleManager.client().s("Freunden meinen Server zeigen").next();
            ModuleManager.client().s("Meldung, wenn Freunde online kommen").next();
            ModuleManager.client().s("Nachrichten im Chat anzeigen").next();
        }
    }

    @Test
    @Order(9)
    void joinConnectsToTheFriendsServer() throws Exception {
        connect();
        Peer jan = friend("Jan");
        sync(jan, "mc.example.net:25570", false);
        until("online", () -> Friends.friend(jan.uuid).online());
        clickRow("Jan");
        // With showServer false, Jan is online but no join button appears.
        assertFalse(shows("Beitreten"));
        sync(jan, "mc.example.net:25570", true);
        until("Beitreten", () -> shows("Beitreten"));
        click("Beitreten");
        // Joining opens a connect screen for the host and port split from the friend's server
        // string, and the world is left.
        ConnectScreen cs = assertInstanceOf(ConnectScreen.class, MC.gui.screen());
        assertEquals("mc.example.net", cs.address.getHost());
        assertEquals(25570, cs.address.getPort());
        assertNull(MC.level);
    }
}
