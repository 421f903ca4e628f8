// Stand-in für Minecraft 26.x (net.minecraft.client.gui.Font): feste Breite von 6 px je Zeichen
// (§-Formatcodes zählen nicht), Zeilenhöhe 9.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public class Font {
    public final int lineHeight = 9;

    public int width(String s) {
        if (s == null) return 0;
        int w = 0;
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) == '§') { i++; continue; }
            w += 6;
        }
        return w;
    }

    public int width(Component c) { return c == null ? 0 : width(c.getString()); }

    public String plainSubstrByWidth(String s, int maxWidth) {
        int w = 0;
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) == '§') { i++; continue; }
            w += 6;
            if (w > maxWidth) return s.substring(0, i);
        }
        return s;
    }
}
