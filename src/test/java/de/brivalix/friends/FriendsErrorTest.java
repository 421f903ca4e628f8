/*
 * Runs the friends tab through its failure paths in a fixed order: the system switched off, an
 * action before sign-in, a token the service has dropped, an unknown player name, and the service
 * stopped. Each case is judged by the text the tab shows, with until waiting for the sign-in state
 * to recover between cases.
 */
package de.brivalix.friends;

import static de.brivalix.friends.Ui.*;
import static org.junit.jupiter.api.Assertions.*;

import de.brivalix.TestHost;
import de.brivalix.gclient.friends.Friends;
import de.brivalix.gclient.module.ModuleManager;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Ohne Token, 401, Fehlerantwort und keine Verbindung – im Reiter „Freunde“ gegen den Ersatz-Dienst. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class FriendsErrorTest {

    /**
     * Boots only when no player exists yet, so the ordered tests share one session; returns once
     * signed in.
     */
    static void open() throws Exception {
        if (MC.player == null) TestHost.boot();
        freunde();
        until("angemeldet", Friends::connected);
    }

    @Test
    @Order(1)
    void actionWithoutTokenAsksToWait() throws Exception {
        TestHost.boot();
        ModuleManager.client().s("Freunde-System").next();   // aus: das Menü öffnet ohne Anmeldung
        freunde();
        assertTrue(shows("Das Freunde-System ist ausgeschaltet."));
        // The system is back on, but with no tick yet the tab shows that it is connecting, and an
        // attempt to add a friend gets the hint to wait.
        ModuleManager.client().s("Freunde-System").next();   // wieder an, noch kein Tick
        frame(mx, my);
        assertTrue(shows("Verbinde mit chat.example"));
        type("Freund", "Xo");
        assertTrue(shows("Noch nicht verbunden – eine"), text());
        until("angemeldet", () -> Friends.connected() && Friends.ready);
    }

    @Test
    @Order(2)
    void unauthorizedSyncSignsInAgain() throws Exception {
        open();
        String old = Friends.sessionToken();
        TestHost.friends.forgetTokens();
        // Dropping the tokens first shows up as disconnected; a fresh sign-in then yields a
        // different token, and Vera's request appears only through a sync made with that new
        // token.
        until("Token verworfen", () -> !Friends.connected());
        until("neu angemeldet", Friends::connected);
        assertNotEquals(old, Friends.sessionToken());
        Peer vera = Peer.join("Vera");
        vera.post("friends/request", "name", "Spieler");
        until("Abgleich mit neuem Token", () -> shows("Vera"));
    }

    @Test
    @Order(3)
    void errorsShowAsStatus() throws Exception {
        open();
        type("Freund", "Xo");
        until("Fehlertext", () -> shows("Spieler „Xo“ nicht gefunden"));

        String old = Friends.sessionToken();
        TestHost.friends.forgetTokens();
        type("Freund", "Vera");
        until("401", () -> shows("Bitte erneut versuchen"));
        until("neu angemeldet", () -> Friends.connected() && !old.equals(Friends.sessionToken()));

        TestHost.friends.stop();
        type("Freund", "Vera");
        until("keine Verbindung", () -> shows("Keine Verbindung zu friends"));
    }
}
