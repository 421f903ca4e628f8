// Stand-in für Minecraft 26.x (net.minecraft.client.KeyMapping): Tastenbelegung mit isDown und
// Klickzähler. Host: KeyMapping.set(code, down) / setMouse(button, down) drücken Tasten.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import net.minecraft.resources.Identifier;

public class KeyMapping {
    /** Alle angelegten Belegungen (Vanilla-Optionen und Mods). */
    public static final List<KeyMapping> ALL = new CopyOnWriteArrayList<>();

    public record Category(Identifier id) {
        public static final List<Category> CATEGORIES = new CopyOnWriteArrayList<>();
        public static final Category MOVEMENT = register(Identifier.fromNamespaceAndPath("minecraft", "movement"));
        public static final Category GAMEPLAY = register(Identifier.fromNamespaceAndPath("minecraft", "gameplay"));

        public static Category register(Identifier id) {
            Category c = new Category(id);
            CATEGORIES.add(c);
            return c;
        }
    }

    private final String name;
    private final Category category;
    /**
     * Final here, so a mapping keeps its key; vanilla's setKey rebinds a mapping.
     */
    private final InputConstants.Key key;
    private boolean isDown;
    private int clickCount;

    public KeyMapping(String name, int keyCode, Category category) {
        this(name, InputConstants.Type.KEYSYM, keyCode, category);
    }

    public KeyMapping(String name, InputConstants.Type type, int keyCode, Category category) {
        this.name = name;
        this.category = category;
        this.key = new InputConstants.Key(type, keyCode);
        ALL.add(this);
    }

    public String getName() { return name; }
    public InputConstants.Key getKey() { return key; }

    public boolean isDown() { return isDown; }
    public void setDown(boolean down) { this.isDown = down; }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    /** Host: Tastatur-Taste (Scancode) drücken/loslassen; jedes Drücken zählt einen Klick. */
    public static void set(int code, boolean down) {
        if (down) InputConstants.HELD.add(code); else InputConstants.HELD.remove(code);
        press(InputConstants.Type.KEYSYM, code, down);
    }

    /** Host: Maustaste (1 = links, 3 = rechts) drücken/loslassen. */
    public static void setMouse(int button, boolean down) {
        press(InputConstants.Type.MOUSE, button, down);
    }

    private static void press(InputConstants.Type type, int code, boolean down) {
        for (KeyMapping k : ALL) {
            if (k.key.type() != type || k.key.value() != code) continue;
            k.isDown = down;
            if (down) k.clickCount++;
        }
    }
}
