// Stand-in für Minecraft 26.x (com.mojang.blaze3d.platform.InputConstants): Tastencodes sind
// SDL/USB-HID-Scancodes; isKeyDown liest eine statische Menge gehaltener Tasten, die KeyMapping.set pflegt.
package com.mojang.blaze3d.platform;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class InputConstants {
    private InputConstants() {}

    /** Gehaltene Tastatur-Codes (Host-Zustand). */
    public static final Set<Integer> HELD = ConcurrentHashMap.newKeySet();

    public static boolean isKeyDown(int key) {
        return HELD.contains(key);
    }

    public enum Type { KEYSYM, SCANCODE, MOUSE }

    /** Eine Taste oder Maustaste. */
    public record Key(Type type, int value) {
        public int getValue() { return value; }
        public Type getType() { return type; }
    }

    public static Key key(int code) { return new Key(Type.KEYSYM, code); }
    public static Key mouse(int button) { return new Key(Type.MOUSE, button); }
}
