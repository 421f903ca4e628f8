package de.brivalix.friends;

import de.brivalix.TestHost;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import standin.Start;

/** Testhilfe wie der Host: Ticks und Bilder mit Mausposition, Klicks dorthin, wo ein Text gezeichnet wurde. */
final class Ui {
    static final Minecraft MC = TestHost.MC;
    /** Texte des letzten Bildes, in Bildschirmlage. */
    static final List<TestHost.Text> at = new ArrayList<>();
    /**
     * Last mouse position; frames without their own position reuse it, so hovers stay in place.
     */
    static int mx, my;

    private Ui() {}

    static Screen frame(int x, int y) {
        mx = x;
        my = y;
        // Cleared each frame, so text() and find() see only the latest frame.
        at.clear();
        TestHost.bundled(Start.frame(MC, new TestHost.Placed(at), x, y));
        return MC.gui.screen();
    }

    /** Gezeichneter Text; gesperrte Einzelbuchstaben (Reiter) zusammengezogen. */
    static String text() {
        StringBuilder b = new StringBuilder();
        // One-character texts are appended without a line break, so spaced tab letters read as
        // words.
        for (TestHost.Text o : at) b.append(o.s().length() == 1 ? "" : "\n").append(o.s());
        return b.toString();
    }

    static boolean shows(String s) {
        return text().contains(s);
    }

    /** Beschriftung des Freunde-Reiters, z. B. "Freunde 3". */
    static String tab() {
        // The tab letters run together, so the friends tab is directly followed by the next tab,
        // "Optionen".
        Matcher m = Pattern.compile("(Freunde( \\d+)?)Optionen").matcher(text());
        if (!m.find()) throw new AssertionError(text());
        return m.group(1);
    }

    /** Chat-Zeilen des Spiels (Systemnachrichten der Mod). */
    static String chat() {
        StringBuilder b = new StringBuilder();
        for (Component c : MC.gui.hud.getChat().messages) b.append(c.getString()).append('\n');
        return b.toString();
    }

    /** Mitte des ersten label nach dem ersten anchor (null = von vorn); Einzelbuchstaben-Text über seine Buchstaben. */
    static int[] find(String anchor, String label) {
        int i = 0;
        // An anchor that never appears leaves i at the end, and the result is null.
        if (anchor != null) while (i < at.size() && !at.get(i).s().equals(anchor)) i++;
        for (; i < at.size(); i++) {
            boolean one = at.get(i).s().equals(label);
            if (one || spelled(i, label)) {
                // Whole text: centre at x + 3 per character, e.g. "Kai" at x+9. Spelled text:
                // centre of its middle letter.
                TestHost.Text o = at.get(one ? i : i + label.length() / 2);
                return new int[] {o.x() + (one ? label.length() * 3 : 3), o.y() + 3};
            }
        }
        return null;
    }

    private static boolean spelled(int i, String label) {
        if (i + label.length() > at.size()) return false;
        for (int k = 0; k < label.length(); k++)
            if (!at.get(i + k).s().equals(String.valueOf(label.charAt(k)))) return false;
        return true;
    }

    static void click(int x, int y) {
        frame(x, y);
        Screen s = MC.gui.screen();
        s.mouseClicked(new MouseButtonEvent(x, y, 1), false);
        s.mouseReleased(new MouseButtonEvent(x, y, 1));
        // Draws again after the release, so the result of the click is visible.
        frame(x, y);
    }

    static void click(String label) {
        frame(mx, my);
        int[] p = find(null, label);
        if (p == null) throw new AssertionError("nicht gezeichnet: " + label + "\n" + text());
        click(p[0], p[1]);
    }

    /** Eintrag der Freundesliste (label nach anchor): die Liste erst nach oben, dann bis zum Eintrag rollen. */
    static void clickRow(String anchor, String label) {
        Screen s = MC.gui.screen();
        // Scrolls to the top first, so the search always starts from the first row.
        s.mouseScrolled(mx, my, 0, 50);
        for (int i = 0; i < 20; i++) {
            frame(mx, my);
            int[] p = find(anchor, label);
            if (p == null) throw new AssertionError("nicht gezeichnet: " + label + "\n" + text());
            // Rows at or below y 360 may be cut by the edge at 365, so scroll one step and look
            // again, at most 20 times.
            if (p[1] < 360) { click(p[0], p[1]); return; } // Listenrand unten bei 365
            s.mouseScrolled(p[0], 300, 0, -1);
        }
        throw new AssertionError("nicht erreichbar: " + label);
    }

    static void clickRow(String name) {
        clickRow(null, name);
    }

    /** In das Textfeld mit dieser Beschriftung klicken, tippen, Enter. */
    static void type(String box, String s) {
        Screen sc = MC.gui.screen();
        for (Object o : sc.children()) {
            AbstractWidget w = (AbstractWidget) o;
            // The click focuses the field; if none matches, the characters go to whatever has
            // focus.
            if (w.getMessage().getString().equals(box) && w.visible) click(w.getX() + 2, w.getY() + 2);
        }
        for (char c : s.toCharArray()) sc.charTyped(new CharacterEvent(c));
        sc.keyPressed(new KeyEvent(40));
        frame(mx, my);
    }

    /** Ticks und Bilder (mit kurzer Pause), bis c gilt; höchstens 10 s. */
    static void until(String what, BooleanSupplier c) {
        // Each pass runs at least one tick and frame before checking, and fails after 10 s of wall
        // time.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            TestHost.tick(1);
            frame(mx, my);
            if (c.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("nicht erreicht: " + what + "\n" + text());
            try {
                // The pause lets replies from the service arrive between ticks.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Menü mit Rechter Shift öffnen und den Reiter Freunde wählen (sofern nicht schon offen). */
    static void freunde() throws InterruptedException {
        frame(mx, my);
        // Already open when the friends list or the disabled-system text is shown.
        if (shows("FREUNDE (") || shows("Freunde-System")) return;
        // 229 is the key bound to key.brivalix.menu; pressed for one tick, then released.
        KeyMapping.set(229, true);
        TestHost.tick(1);
        KeyMapping.set(229, false);
        Thread.sleep(170);
        click("Freunde");
    }
}
