package de.brivalix.gui;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.brivalix.TestHost;
import de.brivalix.gclient.module.ModuleManager;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.entity.state.EntityRenderState;

import org.joml.Quaternionfc;
import org.joml.Vector3fc;

import standin.Start;

/** Testhilfe wie der Host: Tasten, Bilder mit Mausposition, Klicks dorthin, wo ein Text gezeichnet wurde. */
final class Drive {
    /**
     * Only the last mouse position and the texts of the last frame are kept; every helper reads
     * this shared static state, so tests using it cannot run in parallel.
     */
    static final Minecraft MC = TestHost.MC;
    static int mx, my;
    /** Texte des letzten Bildes, in Bildschirmlage. */
    static final List<TestHost.Text> at = new ArrayList<>();
    /** Bekommt die Pose-Rotation jeder gezeichneten Figur-Vorschau. */
    static java.util.function.Consumer<Quaternionfc> onEntity = q -> {};

    /** Menü mit der Menütaste (Rechte Shift) und einem Tick öffnen, Einfliegen abwarten. */
    static Screen menu() throws InterruptedException {
        // The menu key is held for exactly one tick, then released, so the next tick sees no held
        // key.
        KeyMapping.set(229, true);
        TestHost.tick(1);
        KeyMapping.set(229, false);
        // The fly-in is waited out in wall-clock time, not in ticks, before the first frame is
        // drawn.
        Thread.sleep(170);
        return frame(0, 0);
    }

    static Screen screen() { return MC.gui.screen(); }

    /** Ein Bild (HUD, dann Bildschirm) mit der Maus bei (x, y). */
    static Screen frame(int x, int y) {
        mx = x; my = y;
        // The mouse handler gets the same position as Start.frame, so code that reads either one
        // agrees.
        MC.mouseHandler.xpos = x;
        MC.mouseHandler.ypos = y;
        // Cleared before each frame, so find, has and text only ever see the latest frame.
        at.clear();
        TestHost.bundled(Start.frame(MC, new TestHost.Placed(at) {
            @Override public void entity(EntityRenderState st, float sc, Vector3fc t, Quaternionfc r,
                                         Quaternionfc o, int x0, int y0, int x1, int y1) {
                // Only the pose rotation r is passed on; the other arguments are ignored.
                onEntity.accept(r);
            }
        }, x, y));
        return screen();
    }

    static Screen frame() { return frame(mx, my); }

    /** Maus über p: zwei Bilder (das zweite zeigt, was das erste gemerkt hat). */
    static void hover(int[] p) {
        frame(p[0], p[1]);
        frame();
    }

    /** Alle Texte des letzten Bildes, Einzelbuchstaben zusammengezogen. */
    static String text() {
        StringBuilder b = new StringBuilder();
        // Each text starts a new line, except single characters, which join the previous line. For
        // example "FPS", "x", "y" gives "\nFPSxy", and the result always starts with "\n".
        for (TestHost.Text t : at) b.append(t.s().length() == 1 && b.length() > 0 && b.charAt(b.length() - 1) != '\n' ? "" : "\n").append(t.s());
        return b.toString();
    }

    /** Das letzte Bild zeigt jeden Text; mit "!" davor: zeigt ihn nicht. */
    static void has(String... parts) {
        String t = text();
        // A part with a leading "!" must be absent (the "!" is stripped before searching); any
        // other part must be present.
        for (String p : parts)
            if (p.startsWith("!") == t.contains(p.startsWith("!") ? p.substring(1) : p)) throw new AssertionError(p + " in:" + t);
    }

    /** Mitte des ersten gezeichneten label (auch als Einzelbuchstaben). */
    static int[] find(String label) {
        for (int i = 0; i < at.size(); i++) {
            // An exact match on one whole text wins before glyph spelling is tried.
            if (at.get(i).s().equals(label)) return mid(at.get(i));
            int k = 0;
            // Counts how many consecutive one-character texts from i spell the label; this applies
            // only to labels longer than one character.
            while (label.length() > 1 && k < label.length() && i + k < at.size()
                    && at.get(i + k).s().equals(String.valueOf(label.charAt(k)))) k++;
            // Returns the middle glyph: a five-letter label spelled at i..i+4 gives the text at
            // i+2.
            if (k == label.length()) return mid(at.get(i + k / 2));
        }
        throw new AssertionError("nicht gezeichnet: " + label + "\n" + text());
    }

    /**
     * Counts 6 pixels per character and 3 down; "Aus" at (100, 50) gives (109, 53).
     */
    private static int[] mid(TestHost.Text t) { return new int[] {t.x() + t.s().length() * 3, t.y() + 3}; }

    /** Mitte des ersten label, das nach dem ersten anchor gezeichnet wurde. */
    static int[] findAfter(String anchor, String label) {
        // Neither loop is bounded, so a missing anchor or label ends in IndexOutOfBoundsException.
        // If anchor equals label, the anchor text itself is returned.
        int i = 0;
        while (!at.get(i).s().equals(anchor)) i++;
        while (!at.get(i).s().equals(label)) i++;
        return mid(at.get(i));
    }

    /** Ins Textfeld bei p klicken, leeren (Rücktaste), s tippen. */
    static void type(int[] p, String s) {
        click(p);
        // 20 backspaces clear at most 20 characters.
        for (int i = 0; i < 20; i++) press(42);
        // Characters go straight to charTyped with no modifiers and no key events.
        for (char c : s.toCharArray()) screen().charTyped(new net.minecraft.client.input.CharacterEvent(c, 0));
        frame();
    }

    /** Mausrad (sy < 0: nach unten), ein Bild. */
    static void scroll(double sy) {
        // Scrolls at the position of the last frame.
        screen().mouseScrolled(mx, my, 0, sy);
        frame();
    }

    static Path config() { return TestHost.configDir.resolve("brivalix.json"); }

    static JsonObject json() throws IOException {
        // Reads the file on every call, so it shows what was last written to disk.
        return JsonParser.parseString(Files.readString(config())).getAsJsonObject();
    }

    /** Maus hin (ein Bild), Klick mit Taste (1 links, 3 rechts), ein Bild. */
    static void click(int x, int y, int button) {
        frame(x, y);
        Screen s = screen();
        // Press and release happen at the same point; the frame before sets hover state there.
        s.mouseClicked(new MouseButtonEvent(x, y, button), false);
        s.mouseReleased(new MouseButtonEvent(x, y, button));
        frame();
    }

    static void click(int[] p) { click(p[0], p[1], 1); }

    static void click(String label) { click(find(label)); }

    /** Mit der linken Taste von (x0, y0) nach (x1, y1) ziehen, dann loslassen. */
    static void drag(int x0, int y0, int x1, int y1) {
        frame(x0, y0);
        Screen s = screen();
        s.mouseClicked(new MouseButtonEvent(x0, y0, 1), false);
        // One drag event carries the whole delta, with no intermediate steps.
        s.mouseDragged(new MouseButtonEvent(x1, y1, 1), x1 - x0, y1 - y0);
        s.mouseReleased(new MouseButtonEvent(x1, y1, 1));
        frame(x1, y1);
    }

    /** Eine An/Aus-Einstellung im Optionen-Reiter umschalten; danach Esc. */
    static void toggleOption(String name) throws Exception {
        menu();
        click("Optionen");
        // Scrolls down at most 20 times until the name is drawn above y 340; if it never appears,
        // find throws.
        for (int i = 0; i < 20 && !(text().contains(name) && find(name)[1] < 340); i++) scroll(-1);
        // Clicks the button showing the current state, "An" when the option is on, then leaves
        // with Esc.
        click(findAfter(name, ModuleManager.clientOn(name) ? "An" : "Aus"));
        press(41);
    }

    /** Einen (privaten) Mixin-Handler von owner per Reflexion rufen. */
    static Object call(Class<?> owner, Object on, String name, Object... args) {
        try {
            // The first method with the same name and parameter count wins; overloads with equal
            // counts are not told apart.
            for (java.lang.reflect.Method m : owner.getDeclaredMethods())
                if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                    m.setAccessible(true);
                    return m.invoke(on, args);
                }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("kein Handler " + name);
    }

    static void press(int key) { screen().keyPressed(new KeyEvent(key)); }
}
