// Stand-in für Minecraft 26.x (com.mojang.blaze3d.platform.Window): kein echtes Fenster; hält Größe,
// GUI-Skalierung, Fokus und Minimiert-Zustand als Felder, die Start oder Test setzen.
package com.mojang.blaze3d.platform;

public class Window {
    public int width = 854, height = 480;
    public int guiScaledWidth = 854, guiScaledHeight = 480;
    public boolean focused = true, iconified = false;

    public int getScreenWidth() { return width; }
    public int getScreenHeight() { return height; }
    public int getGuiScaledWidth() { return guiScaledWidth; }
    public int getGuiScaledHeight() { return guiScaledHeight; }
    public boolean isFocused() { return focused; }
    public boolean isIconified() { return iconified; }

    /** Host: GUI-skalierte Größe setzen. */
    public void setGuiScaledSize(int w, int h) { guiScaledWidth = w; guiScaledHeight = h; }
}
