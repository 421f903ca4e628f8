/*
 * Bridge messages are fed through rx, and each drawn frame's text is checked: first the
 * server-defined HUD rows, then the lobby HUD and the timed announcement. The timing test uses
 * real sleeps against fixed offsets from one start time.
 */
package de.brivalix.client;

import static de.brivalix.client.Bridge.*;
import static org.junit.jupiter.api.Assertions.*;

import de.brivalix.TestHost;

import java.util.List;

import org.junit.jupiter.api.Test;

/** Server-HUD, Lobby-HUD (5,5 s frisch) und Eilmeldung (8 s). */
class BridgeHudTest {

    /**
     * Only the part of the frame from the first "BRIVALIX" header onward is kept; an empty list
     * means no branded HUD was drawn.
     */
    private static List<String> hud() {
        List<String> drawn = TestHost.frame().drawn;
        int at = drawn.indexOf("BRIVALIX");
        return at < 0 ? List.of() : drawn.subList(at, drawn.size());
    }

    @Test
    void serverHudDrawsCommittedRowsInBrandFrame() {
        welcome();
        rx("SERVER_BRAND:SMP", "HUD_BEGIN:2:4", "HUD_ROW:§6Geld: 1.250", "HUD_ROW:§7play.host-a.example",
                "HUD_ROW:Shards  40", "HUD_ROW:Homes - 2/5", "HUD_END");
        // Per this list, color codes and row labels are stripped so only the values remain, and
        // the row with no label is drawn last.
        assertEquals(List.of("BRIVALIX", "SMP", "1.250", "40", "2/5", "play.host-a.example"), hud());
        rx("HUD:1|Steve|ADMIN|5|20|34|12|3|4|4.00|2h|lobby.example.net");
        // A lobby HUD update displaces the server HUD and its rows.
        assertEquals("LOBBY", hud().get(1), "Lobby-HUD verdrängt das Server-HUD");
        assertFalse(hud().contains("1.250"));
        rx("HUD:OFF", "SERVER_BRAND:CHUNKSMP");
        // After HUD:OFF, the rows committed earlier return under the new brand name.
        assertEquals(List.of("BRIVALIX", "CHUNKSMP", "1.250"), hud().subList(0, 3));
        rx("HUD_BEGIN:2:0", "HUD_END");
        // An empty HUD_BEGIN/HUD_END block removes the server HUD entirely, header included.
        assertEquals(List.of(), hud());
    }

    /**
     * The sleep runs to an absolute offset from start, so time spent drawing frames does not push
     * the checked deadlines later.
     */
    private static void sleepUntil(long start, long ms) throws InterruptedException {
        long left = ms - (System.nanoTime() - start) / 1_000_000;
        if (left > 0) Thread.sleep(left);
    }

    @Test
    void lobbyHudStaysFreshFiveAndAHalfSecondsAnnouncementEight() throws Exception {
        join(true);
        rx("HUD:1|Steve|§cADMIN|5|20|34|12|3|4|4.00|2h|lobby.example.net");
        // Fields are rearranged and formatted for display, e.g. 5 and 20 become "5 / 20" and 34
        // becomes "34 ms".
        assertEquals(List.of("BRIVALIX", "LOBBY", "ADMIN", "5 / 20", "34 ms", "12", "3", "4.00", "4", "Steve", "2h",
                "lobby.example.net"), hud());
        rx("HUD:OFF");
        assertEquals(List.of(), hud());

        rx("HUD:1|Steve|ADMIN|5|20|34|12|3|4|4.00|2h|lobby.example.net", "WELCOME:1",
                "ANNOUNCE:" + b64("§cServer-Neustart §lin 5 Minuten"));
        long start = System.nanoTime();
        String t = text();
        // The announcement arrives base64-encoded and is drawn without its formatting codes.
        assertTrue(t.contains("LOBBY") && t.contains("EILMELDUNG\nServer-Neustart in 5 Minuten"), t);
        // 5.6 s lies just past the 5.5 s lobby window but still inside the 8 s announcement
        // window.
        sleepUntil(start, 5_600);
        t = text();
        assertTrue(!t.contains("LOBBY") && t.contains("EILMELDUNG"), t);
        // 8.1 s is past the announcement window, so it must be gone.
        sleepUntil(start, 8_100);
        assertFalse(text().contains("EILMELDUNG"));
    }
}
